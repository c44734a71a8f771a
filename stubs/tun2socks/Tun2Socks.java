/*
 * Stand-in for the native tun2socks forwarder (libtun2socks.so, run as a process that takes the
 * TUN descriptor and forwards its packets to the core's SOCKS port). It cannot run on the JVM: the
 * stand-in holds the descriptor and stays alive until stopped, like the process would.
 */
package tun2socks;

import android.os.ParcelFileDescriptor;

public final class Tun2Socks {
    private final Thread thread;
    private volatile boolean stopped;

    private Tun2Socks(ParcelFileDescriptor tun, String socksServer, int mtu) {
        thread = new Thread(() -> {
            while (!stopped && tun.getFileDescriptor().valid()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "tun2socks " + socksServer + " mtu " + mtu);
        thread.setDaemon(true);
    }

    /** Starts forwarding tun to the SOCKS server ("host:port"); null when the descriptor is unusable. */
    public static Tun2Socks start(ParcelFileDescriptor tun, String socksServer, int mtu) {
        if (tun == null || !tun.getFileDescriptor().valid()) {
            return null;
        }
        Tun2Socks forwarder = new Tun2Socks(tun, socksServer, mtu);
        forwarder.thread.start();
        return forwarder;
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    public void stop() {
        stopped = true;
        thread.interrupt();
    }
}
