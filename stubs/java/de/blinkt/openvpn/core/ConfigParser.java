/*
 * Stand-in for the ics-openvpn engine's config parser (de.blinkt.openvpn.core.ConfigParser), which
 * no registry serves: reads the "remote" hosts of an .ovpn text into a VpnProfile; every other
 * option is ignored, as the stand-in engine opens no tunnel.
 */
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    public static final String CONVERTED_PROFILE = "converted Profile";

    private final ArrayList<String> remotes = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            String[] args = line.trim().split("\\s+");
            if (args[0].equals("remote")) {
                if (args.length < 2)
                    throw new ConfigParseError("remote needs a host");
                remotes.add(args[1]);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        if (remotes.isEmpty())
            throw new ConfigParseError("No remote in the config");
        VpnProfile np = new VpnProfile(CONVERTED_PROFILE);
        np.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            np.mConnections[i] = new Connection();
            np.mConnections[i].mServerName = remotes.get(i);
        }
        return np;
    }

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }
}
