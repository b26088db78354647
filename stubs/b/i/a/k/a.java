package b.i.a.k;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import b.i.a.l.c_2;
import b.i.a.l.e_2;

/**
 * Stand-in for the intro/slides library's IntroActivity (material-intro, not served by any registry
 * here): a pager of slide fragments with back, next/done and call-to-action buttons. Going on past
 * a slide that can't go forward (by button or swipe) is refused and reported to the listeners in
 * {@link #Q}; "done" on the last slide finishes with RESULT_OK, "back" on the first with
 * RESULT_CANCELED. Member names are the obfuscated ones this app calls.
 */
public class a extends AppCompatActivity {
    public static final int DIRECTION_FORWARD = 1, DIRECTION_BACKWARD = -1;

    /** The pager. */
    public Pager A;
    /** The next/done button. */
    public Button E;
    /** The slides' adapter. */
    public Adapter G;
    /** Listeners told when going on or back was refused. */
    public final List<NavigationBlockedListener> Q = new ArrayList<>();

    private LinearLayout root;
    private Button back, cta;
    private boolean backVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        G = new Adapter(getSupportFragmentManager());
        A = new Pager(this);
        A.setId(android.R.id.tabcontent);
        A.setAdapter(G);
        A.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        back = button("Back", v -> onBackPressed());
        E = button("Next", v -> P());
        cta = button("", null);
        cta.setVisibility(View.GONE);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(E);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(A, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(cta, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) cta.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
        root.addView(bar);
        setContentView(root);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setOnClickListener(listener);
        return button;
    }

    /** addSlide. */
    public boolean C(e_2 slide) {
        boolean added = G.h.add(slide);
        G.notifyDataSetChanged();
        update();
        return added;
    }

    /** The current slide's position. */
    public int K() {
        return A.getCurrentItem();
    }

    /** getSlide. */
    public e_2 L(int position) {
        return G.h.get(position);
    }

    /** indexOfSlide. */
    public int N(Object slide) {
        return G.h.indexOf(slide);
    }

    /** nextSlide: the next slide, or on the last one the end (RESULT_OK), unless the slide forbids it. */
    public boolean P() {
        int position = K();
        if (!canGo(position, DIRECTION_FORWARD)) {
            blocked(position, DIRECTION_FORWARD);
            return false;
        }
        if (position + 1 < G.h.size()) {
            A.setCurrentItem(position + 1, true);
        } else {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    /** previousSlide, unless the current slide forbids going back. */
    public boolean R() {
        int position = K();
        if (position == 0) {
            return false;
        }
        if (!canGo(position, DIRECTION_BACKWARD)) {
            blocked(position, DIRECTION_BACKWARD);
            return false;
        }
        A.setCurrentItem(position - 1, true);
        return true;
    }

    /** setButtonBackVisible. */
    public void S(boolean visible) {
        backVisible = visible;
        update();
    }

    @Override
    public void onBackPressed() {
        if (K() == 0) {
            super.onBackPressed();
        } else {
            R();
        }
    }

    boolean canGo(int position, int direction) {
        if (position >= G.h.size()) {
            return true;
        }
        e_2 slide = G.h.get(position);
        return direction == DIRECTION_FORWARD ? slide.b() : slide.canGoBackward();
    }

    void blocked(int position, int direction) {
        for (NavigationBlockedListener listener : new ArrayList<>(Q)) {
            listener.onNavigationBlocked(position, direction);
        }
    }

    private void update() {
        if (G.h.isEmpty()) {
            return;
        }
        int position = K();
        e_2 slide = G.h.get(position);
        if (slide.a() != 0) {
            root.setBackgroundColor(ContextCompat.getColor(this, slide.a()));
        }
        back.setVisibility(backVisible && position > 0 && slide.canGoBackward() ? View.VISIBLE : View.INVISIBLE);
        E.setText(position + 1 < G.h.size() ? "Next" : "Done");
        c_2 simple = slide instanceof c_2 ? (c_2) slide : null;
        if (simple != null && simple.backgroundDark != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, simple.backgroundDark));
        }
        if (simple != null && simple.buttonCtaLabel != 0) {
            cta.setText(simple.buttonCtaLabel);
            cta.setOnClickListener(simple.buttonCtaClickListener);
            cta.setVisibility(View.VISIBLE);
        } else {
            cta.setVisibility(View.GONE);
        }
    }

    public interface NavigationBlockedListener {
        void onNavigationBlocked(int position, int direction);
    }

    /** The slides' fragments; only the current one is resumed. */
    public static class Adapter extends FragmentPagerAdapter {
        /** The slides. */
        public final List<e_2> h = new ArrayList<>();

        Adapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return h.get(position).e();
        }

        @Override
        public int getCount() {
            return h.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // after a restart the fragment manager hands back the restored fragment
            if (h.get(position) instanceof c_2 && fragment instanceof c_2.c_3) {
                ((c_2) h.get(position)).a_4 = (c_2.c_3) fragment;
            }
            return fragment;
        }
    }

    /** The pager: refuses a swipe the current slide forbids. */
    public static class Pager extends ViewPager {
        private final a host;
        private float downX;
        private boolean reported;

        Pager(a host) {
            super(host);
            this.host = host;
        }

        /** addOnPageChangeListener. */
        public void b(OnPageChangeListener listener) {
            addOnPageChangeListener(listener);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return allowed(event) && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (allowed(event)) {
                return super.onTouchEvent(event);
            }
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return false;
        }

        private boolean allowed(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                reported = false;
            }
            float dx = event.getX() - downX;
            if (event.getActionMasked() != MotionEvent.ACTION_MOVE || dx == 0) {
                return true;
            }
            int direction = dx < 0 ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
            if (host.canGo(getCurrentItem(), direction)) {
                return true;
            }
            if (!reported) {
                reported = true;
                host.blocked(getCurrentItem(), direction);
            }
            return false;
        }
    }
}
