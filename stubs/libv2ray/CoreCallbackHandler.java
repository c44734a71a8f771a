/*
 * Stand-in for the native core library's callback interface (libv2ray.aar, gomobile).
 */
package libv2ray;

public interface CoreCallbackHandler {
    long onEmitStatus(long code, String status);

    long shutdown();

    long startup();
}
