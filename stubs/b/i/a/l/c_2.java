package b.i.a.l;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the intro/slides library's SimpleSlide (material-intro, not served by any registry
 * here): a page with a title, a description, an image and an optional call-to-action button, shown
 * by {@link c_3} in the given layout. The layout names its views with the framework ids
 * {@code @android:id/title}, {@code @android:id/summary} and {@code @android:id/icon}.
 * Member names are the obfuscated ones this app calls.
 */
public class c_2 implements e_2 {
    /** canGoForward. */
    public boolean k = true;
    /** Permissions still to be granted on this page, or null when none are pending. */
    public String[] m;
    /** The page's fragment. */
    public c_3 a_4;

    public final int background, backgroundDark, buttonCtaLabel;
    public final boolean backward;
    public final View.OnClickListener buttonCtaClickListener;

    public c_2(b_2 builder) {
        background = builder.a;
        backgroundDark = builder.c;
        backward = builder.k;
        buttonCtaLabel = builder.buttonCtaLabel;
        buttonCtaClickListener = builder.o;
        Bundle arguments = new Bundle();
        arguments.putCharSequence("title", builder.title);
        arguments.putInt("titleRes", builder.titleRes);
        arguments.putCharSequence("description", builder.description);
        arguments.putInt("descriptionRes", builder.descriptionRes);
        arguments.putInt("image", builder.h);
        arguments.putInt("layout", builder.i);
        a_4 = new c_3();
        a_4.setArguments(arguments);
    }

    @Override
    public int a() {
        return background;
    }

    @Override
    public boolean b() {
        j();
        return k && m == null;
    }

    @Override
    public Fragment e() {
        return a_4;
    }

    @Override
    public boolean canGoBackward() {
        return backward;
    }

    /** Drops the permissions that have been granted meanwhile. */
    public void j() {
        if (m == null || a_4.getContext() == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : m) {
            if (ContextCompat.checkSelfPermission(a_4.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        m = missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    /** SimpleSlide.Builder. */
    public static class b_2 {
        /** Background colour resource. */
        public int a;
        /** Dark background colour resource. */
        public int c;
        /** Image resource. */
        public int h;
        /** Layout resource. */
        public int i;
        /** canGoBackward. */
        public boolean k = true;
        /** Click listener of the call-to-action button. */
        public View.OnClickListener o;

        CharSequence title, description;
        int titleRes, descriptionRes, buttonCtaLabel;

        public c_2 a() {
            return new c_2(this);
        }

        /** The call-to-action button's label. */
        public b_2 b(int label) {
            buttonCtaLabel = label;
            return this;
        }

        public b_2 c(int descriptionRes) {
            this.descriptionRes = descriptionRes;
            return this;
        }

        public b_2 d(CharSequence description) {
            this.description = description;
            return this;
        }

        public b_2 e(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public b_2 f(CharSequence title) {
            this.title = title;
            return this;
        }
    }

    /** SimpleSlideFragment. */
    public static class c_3 extends Fragment {
        /** The title view. */
        public TextView d0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle arguments = requireArguments();
            View view = inflater.inflate(arguments.getInt("layout"), container, false);
            d0 = view.findViewById(android.R.id.title);
            setText(d0, arguments.getCharSequence("title"), arguments.getInt("titleRes"));
            setText(view.findViewById(android.R.id.summary), arguments.getCharSequence("description"), arguments.getInt("descriptionRes"));
            ImageView image = view.findViewById(android.R.id.icon);
            if (image != null && arguments.getInt("image") != 0) {
                image.setImageResource(arguments.getInt("image"));
            }
            return view;
        }

        private static void setText(TextView view, CharSequence text, int textRes) {
            if (view == null) {
                return;
            }
            if (text != null) {
                view.setText(text);
            } else if (textRes != 0) {
                view.setText(textRes);
            }
        }
    }
}
