// Stand-in for the tunnel engine. In a real build this is the native tun2socks program, which
// reads the VPN interface's packets and carries them through the SOCKS proxy; it can't run here,
// so this stand-in only takes the interface and the proxy and lets them go again.
package tun2socks;

import android.os.ParcelFileDescriptor;

public final class Tun2Socks {
    private static ParcelFileDescriptor tunInterface;
    private static String socksServer;

    private Tun2Socks() {
    }

    public static synchronized void start(ParcelFileDescriptor tun, String server, int port,
            String username, String password) {
        tunInterface = tun;
        socksServer = (username.isEmpty() ? "" : username + "@") + server + ":" + port;
    }

    public static synchronized void stop() {
        tunInterface = null;
        socksServer = null;
    }
}
