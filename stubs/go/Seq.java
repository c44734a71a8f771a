/*
 * Stand-in for gomobile's go.Seq (the bridge of the native core library): the core stand-in needs
 * no Android context, so setContext only keeps it.
 */
package go;

public final class Seq {
    private static Object context;

    private Seq() {
    }

    public static void setContext(Object ctx) {
        context = ctx;
    }
}
