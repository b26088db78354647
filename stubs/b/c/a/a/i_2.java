package b.c.a.a;

import java.util.List;

/** Stand-in for a two-argument listener of the Play Billing library: told of completed purchases. */
public interface i_2 {
    void a(g_2 billingResult, List<j_2> purchases);
}
