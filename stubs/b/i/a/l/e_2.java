package b.i.a.l;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the intro/slides library's Slide (material-intro, not served by any registry here):
 * one page of an {@link b.i.a.k.a}. Member names are the obfuscated ones this app calls.
 */
public interface e_2 {
    /** The background colour resource of the page. */
    int a();

    /** Whether the user may go on past this page. */
    boolean b();

    /** The page's fragment. */
    Fragment e();

    /** Whether the user may go back from this page. */
    boolean canGoBackward();
}
