package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Stand-in for SmoothCheckBox (cn.refactor.library, not served by any registry here): a round
 * check box. A click toggles it unless another click listener replaces that; a change of state is
 * reported to the {@link OnCheckedChangeListener}. Drawn as a grey ring, or a green disc with a
 * white tick when checked; nothing is animated.
 */
public class SmoothCheckBox extends View implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle());
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the duration. The library's box animates its state changes over this duration.
     */
    public void setAnimDuration(int duration) {
        // nothing is animated
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** Sets the state; {@code animate} would choose the animated change. */
    public void setChecked(boolean checked, boolean animate) {
        // Ignores animate and always changes at once. The library's box animates the change when
        // animate is true.
        setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius / 6;
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x9E, 0x9E, 0x9E));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, paint);
        if (checked) {
            Path tick = new Path();
            tick.moveTo(getWidth() * 0.28f, getHeight() * 0.52f);
            tick.lineTo(getWidth() * 0.44f, getHeight() * 0.68f);
            tick.lineTo(getWidth() * 0.72f, getHeight() * 0.36f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
