/*
 * Stand-in for the TUN device under Robolectric, whose VpnService.Builder cannot run on the JVM
 * (it parses addresses with Android-only InetAddress methods and asks the system for the
 * interface). This Robolectric shadow takes the builder's settings and establish() hands out a
 * file descriptor in place of the TUN interface. It keeps the last tunnel's settings so a test can
 * read what the service asked for. Registered in src/test/resources/robolectric.properties.
 */
package device;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The settings of the last established tunnel. */
    public static final List<String> addresses = new ArrayList<>();
    public static final List<String> routes = new ArrayList<>();
    public static final List<String> dnsServers = new ArrayList<>();
    public static final List<String> allowedApplications = new ArrayList<>();
    public static final List<String> disallowedApplications = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    private final List<String> pendingAddresses = new ArrayList<>();
    private final List<String> pendingRoutes = new ArrayList<>();
    private final List<String> pendingDns = new ArrayList<>();
    private final List<String> pendingAllowed = new ArrayList<>();
    private final List<String> pendingDisallowed = new ArrayList<>();

    @Implementation
    protected VpnService.Builder setSession(String session) {
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any address is recorded; Android's builder rejects an invalid one.
        pendingAddresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        pendingRoutes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        pendingDns.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        if (!pendingDisallowed.isEmpty()) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        pendingAllowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        if (!pendingAllowed.isEmpty()) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        pendingDisallowed.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            // Always returns a descriptor, even for an unprepared service, where Android returns
            // null.
            ParcelFileDescriptor tun = ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
            replace(addresses, pendingAddresses);
            replace(routes, pendingRoutes);
            replace(dnsServers, pendingDns);
            replace(allowedApplications, pendingAllowed);
            replace(disallowedApplications, pendingDisallowed);
            return tun;
        } catch (IOException e) {
            return null;
        }
    }

    private static void replace(List<String> target, List<String> values) {
        target.clear();
        target.addAll(values);
    }
}
