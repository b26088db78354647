package com.heinrichreimersoftware.materialintro.slide;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for material-intro's Slide (not served by any registry here): one page of an
 * {@link com.heinrichreimersoftware.materialintro.app.IntroActivity}.
 */
public interface Slide {
    /** The background colour resource of the page. */
    int getBackground();

    /** Whether the user may go on past this page. */
    boolean canGoForward();

    /** The page's fragment. */
    Fragment getFragment();

    /** Whether the user may go back from this page. */
    boolean canGoBackward();
}
