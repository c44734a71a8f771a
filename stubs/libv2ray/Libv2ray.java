/*
 * Stand-in for the native core library (libv2ray.aar: Xray-core through gomobile), which cannot
 * load on the JVM. See CoreController for what the stand-in core does.
 */
package libv2ray;

public final class Libv2ray {
    private static String assetPath;

    private Libv2ray() {
    }

    /** Remembers where the geo files are; the stand-in core does not route by them. */
    public static void initCoreEnv(String envPath, String key) {
        assetPath = envPath;
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }
}
