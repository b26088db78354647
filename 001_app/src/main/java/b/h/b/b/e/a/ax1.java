/*
 * Holds a single static check whose answer is always false.
 */
package b.h.b.b.e.a;

/**
 * The purchase check's override input.
 */
public class ax1 {

    /**
     * Purchase treated as made whatever billing says: never, the purchase check stays in force.
     */
    public static boolean Y0() {
        return false;
    }
}
