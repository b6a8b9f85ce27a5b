/*
 * Reports the user name, the host name and a host ID as strings, each read fresh on every call.
 * Each getter returns null instead of throwing when the value can't be found.
 */
package jalvazo.com.license;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What a licence request needs to know of this machine.
 */
public final class HostData {

    private static final HostData instance = new HostData();

    public static HostData getInstance() {
        return instance;
    }

    private HostData() {
        // not used
    }

    public String getUser() {
        return System.getProperty("user.name");
    }

    public String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The host ID: the hardware address of the first network interface that has one, in hex.
     */
    public String getHostCode() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback interfaces are skipped and the first non-empty address wins, so the
                // result follows the order in which the system lists its interfaces.
                byte[] address = network.isLoopback() ? null : network.getHardwareAddress();
                if (address != null && address.length > 0) {
                    StringBuilder code = new StringBuilder();
                    for (byte value : address) {
                        // %02x prints a byte as two lower-case hex digits of its unsigned value,
                        // so the bytes 0x0a and 0xff give "0aff".
                        code.append(String.format("%02x", value));
                    }
                    return code.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
