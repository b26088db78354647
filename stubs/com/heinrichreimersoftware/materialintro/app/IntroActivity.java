package com.heinrichreimersoftware.materialintro.app;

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

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;

/**
 * Stand-in for material-intro's IntroActivity (not served by any registry here): a pager of slide
 * fragments with back, next/done and call-to-action buttons. Going on past a slide that can't go
 * forward (by button or swipe) is refused and reported to the listeners in
 * {@link #navigationBlockedListeners}; "done" on the last slide finishes with RESULT_OK, "back" on
 * the first with RESULT_CANCELED.
 */
public class IntroActivity extends AppCompatActivity {
    public static final int DIRECTION_FORWARD = 1, DIRECTION_BACKWARD = -1;

    public Pager pager;
    /** The next/done button. */
    public Button buttonNext;
    public Adapter adapter;
    /** Listeners told when going on or back was refused. */
    public final List<OnNavigationBlockedListener> navigationBlockedListeners = new ArrayList<>();

    private LinearLayout root;
    private Button back, cta;
    private boolean backVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new Adapter(getSupportFragmentManager());
        pager = new Pager(this);
        pager.setId(android.R.id.tabcontent);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        back = button("Back", v -> onBackPressed());
        buttonNext = button("Next", v -> nextSlide());
        cta = button("", null);
        cta.setVisibility(View.GONE);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(buttonNext);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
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

    public boolean addSlide(Slide slide) {
        boolean added = adapter.slides.add(slide);
        adapter.notifyDataSetChanged();
        update();
        return added;
    }

    public int getCurrentSlidePosition() {
        return pager.getCurrentItem();
    }

    public Slide getSlide(int position) {
        return adapter.slides.get(position);
    }

    public int indexOfSlide(Object slide) {
        return adapter.slides.indexOf(slide);
    }

    /** The next slide, or on the last one the end (RESULT_OK), unless the slide forbids it. */
    public boolean nextSlide() {
        int position = getCurrentSlidePosition();
        if (!canGo(position, DIRECTION_FORWARD)) {
            blocked(position, DIRECTION_FORWARD);
            return false;
        }
        if (position + 1 < adapter.slides.size()) {
            pager.setCurrentItem(position + 1, true);
        } else {
            setResult(RESULT_OK);
            finish();
        }
        return true;
    }

    /** The previous slide, unless the current slide forbids going back. */
    public boolean previousSlide() {
        int position = getCurrentSlidePosition();
        if (position == 0) {
            return false;
        }
        if (!canGo(position, DIRECTION_BACKWARD)) {
            blocked(position, DIRECTION_BACKWARD);
            return false;
        }
        pager.setCurrentItem(position - 1, true);
        return true;
    }

    public void setButtonBackVisible(boolean visible) {
        backVisible = visible;
        update();
    }

    @Override
    public void onBackPressed() {
        if (getCurrentSlidePosition() == 0) {
            super.onBackPressed();
        } else {
            previousSlide();
        }
    }

    boolean canGo(int position, int direction) {
        if (position >= adapter.slides.size()) {
            return true;
        }
        Slide slide = adapter.slides.get(position);
        return direction == DIRECTION_FORWARD ? slide.canGoForward() : slide.canGoBackward();
    }

    void blocked(int position, int direction) {
        for (OnNavigationBlockedListener listener : new ArrayList<>(navigationBlockedListeners)) {
            listener.onNavigationBlocked(position, direction);
        }
    }

    private void update() {
        if (adapter.slides.isEmpty()) {
            return;
        }
        int position = getCurrentSlidePosition();
        Slide slide = adapter.slides.get(position);
        if (slide.getBackground() != 0) {
            // The colour switches at once when a page is selected, unlike material-intro, which
            // blends the colours while the user swipes.
            root.setBackgroundColor(ContextCompat.getColor(this, slide.getBackground()));
        }
        back.setVisibility(backVisible && position > 0 && slide.canGoBackward() ? View.VISIBLE : View.INVISIBLE);
        buttonNext.setText(position + 1 < adapter.slides.size() ? "Next" : "Done");
        SimpleSlide simple = slide instanceof SimpleSlide ? (SimpleSlide) slide : null;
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

    /**
     * Listeners are added straight to navigationBlockedListeners; material-intro registers them
     * through addOnNavigationBlockedListener, which this class lacks.
     */
    public interface OnNavigationBlockedListener {
        void onNavigationBlocked(int position, int direction);
    }

    /** The slides' fragments; only the current one is resumed. */
    public static class Adapter extends FragmentPagerAdapter {
        public final List<Slide> slides = new ArrayList<>();

        Adapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // after a restart the fragment manager hands back the restored fragment
            if (slides.get(position) instanceof SimpleSlide && fragment instanceof SimpleSlide.SimpleSlideFragment) {
                ((SimpleSlide) slides.get(position)).fragment = (SimpleSlide.SimpleSlideFragment) fragment;
            }
            return fragment;
        }
    }

    /** The pager: refuses a swipe the current slide forbids. */
    public static class Pager extends ViewPager {
        private final IntroActivity host;
        private float downX;
        private boolean reported;

        Pager(IntroActivity host) {
            super(host);
            this.host = host;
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
