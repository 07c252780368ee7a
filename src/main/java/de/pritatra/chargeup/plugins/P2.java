package de.pritatra.chargeup.plugins;

/**
 * Holds a constant used by the payment plugin.
 */
public class P2 {
    /**
     * A static final String set from a literal is a compile-time constant, so callers get its
     * value inlined.
     */
    public static final String H = "QC_T7MD5*";
}
