package com.heinrichreimersoftware.materialintro.slide;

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
 * Stand-in for material-intro's SimpleSlide (not served by any registry here): a page with a title,
 * a description, an image and an optional call-to-action button, shown by
 * {@link SimpleSlideFragment} in the given layout. The layout names its views with the framework
 * ids {@code @android:id/title}, {@code @android:id/summary} and {@code @android:id/icon}.
 */
public class SimpleSlide implements Slide {
    public boolean canGoForward = true;
    /** Permissions still to be granted on this page, or null when none are pending. */
    public String[] permissions;
    public SimpleSlideFragment fragment;

    public final int background, backgroundDark, buttonCtaLabel;
    public final boolean canGoBackward;
    public final View.OnClickListener buttonCtaClickListener;

    public SimpleSlide(Builder builder) {
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        canGoBackward = builder.canGoBackward;
        buttonCtaLabel = builder.buttonCtaLabel;
        buttonCtaClickListener = builder.buttonCtaClickListener;
        Bundle arguments = new Bundle();
        arguments.putCharSequence("title", builder.title);
        arguments.putInt("titleRes", builder.titleRes);
        arguments.putCharSequence("description", builder.description);
        arguments.putInt("descriptionRes", builder.descriptionRes);
        arguments.putInt("image", builder.image);
        arguments.putInt("layout", builder.layout);
        fragment = new SimpleSlideFragment();
        fragment.setArguments(arguments);
    }

    @Override
    public int getBackground() {
        return background;
    }

    @Override
    public boolean canGoForward() {
        updatePermissions();
        return canGoForward && permissions == null;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public boolean canGoBackward() {
        return canGoBackward;
    }

    /** Drops the permissions that have been granted meanwhile. */
    public void updatePermissions() {
        // This only drops granted entries and nothing here asks for the permissions, while
        // material-intro's SimpleSlide requests the pending ones from a button on its page.
        if (permissions == null || fragment.getContext() == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        permissions = missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    /**
     * SimpleSlide.Builder: the app sets the resources and the listener as fields, the texts through
     * the setters.
     */
    public static class Builder {
        /** Colour resources. */
        public int background, backgroundDark;
        /** Drawable resource. */
        public int image;
        /** Layout resource. */
        public int layout;
        /**
         * These are plain fields here; material-intro's builder sets them through methods such as
         * background(int), image(int), layout(int) and canGoBackward(boolean).
         */
        public boolean canGoBackward = true;
        /** Click listener of the call-to-action button. */
        public View.OnClickListener buttonCtaClickListener;

        CharSequence title, description;
        int titleRes, descriptionRes, buttonCtaLabel;

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }

        public Builder buttonCtaLabel(int label) {
            buttonCtaLabel = label;
            return this;
        }

        public Builder description(int descriptionRes) {
            this.descriptionRes = descriptionRes;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }
    }

    public static class SimpleSlideFragment extends Fragment {
        public TextView titleView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle arguments = requireArguments();
            // A layout of 0 fails to inflate here, while material-intro's builder defaults to its
            // own simple-slide layout.
            View view = inflater.inflate(arguments.getInt("layout"), container, false);
            titleView = view.findViewById(android.R.id.title);
            setText(titleView, arguments.getCharSequence("title"), arguments.getInt("titleRes"));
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
