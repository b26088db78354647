/*
 * Carries only a response code, without the debug message that the library's BillingResult also
 * holds.
 */
package b.c.a.a;

/**
 * Stand-in for the Play Billing library's BillingResult (a billing service: not served here).
 * Response codes as the library's: 0 OK, 1 user cancelled, 3 billing unavailable, -1 disconnected.
 */
public class g_2 {
    /** the response code */
    public final int a;

    public g_2(int responseCode) {
        a = responseCode;
    }
}
