/*
 * Reports the current loader target, which getCurrentTarget always returns as the fixed string
 * "fabric".
 */
package architectury_inject_quantumshards_common_349251d5ea12478b832f6ee01a033e8d_c389774518e470fd2c8880d10f3d6c7f803b59ec5d621a3a7a34f7d3d43dab85quantumshardscommon010devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
