/*
 * Stand-in for the ics-openvpn engine's config parser (de.blinkt.openvpn.core.ConfigParser), which
 * no registry serves: reads the "remote", "port" and "proto" lines of an .ovpn text into a
 * VpnProfile; every other option is ignored, as the stand-in engine opens no tunnel.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    public static final String CONVERTED_PROFILE = "converted Profile";

    private final ArrayList<String[]> remotes = new ArrayList<>();
    private String port = "1194";
    private String proto = "udp";

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            String[] args = line.trim().split("\\s+");
            if (args[0].equals("remote")) {
                if (args.length < 2)
                    throw new ConfigParseError("remote needs a host");
                remotes.add(args);
            } else if (args[0].equals("port") && args.length > 1) {
                port = args[1];
            } else if (args[0].equals("proto") && args.length > 1) {
                proto = args[1];
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        if (remotes.isEmpty())
            throw new ConfigParseError("No remote in the config");
        VpnProfile np = new VpnProfile(CONVERTED_PROFILE);
        np.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            String[] remote = remotes.get(i);
            Connection conn = new Connection();
            conn.mServerName = remote[1];
            conn.mServerPort = remote.length > 2 ? remote[2] : port;
            conn.mUseUdp = !(remote.length > 3 ? remote[3] : proto).startsWith("tcp");
            np.mConnections[i] = conn;
        }
        return np;
    }

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }
}
