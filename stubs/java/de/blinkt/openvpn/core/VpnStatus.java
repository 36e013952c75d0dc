/*
 * Stand-in for the ics-openvpn engine's status hub (de.blinkt.openvpn.core.VpnStatus), which no
 * registry serves: keeps the last state and tells the state and byte-count listeners. The stand-in
 * moves no traffic, so byte counts stay zero.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;

public class VpnStatus {
    private static final LinkedList<StateListener> stateListener = new LinkedList<>();
    private static final LinkedList<ByteCountListener> byteCountListener = new LinkedList<>();

    private static String mLaststate = "NOPROCESS";
    private static String mLaststatemsg = "";
    private static int mLastStateresid = 0;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static Intent mLastIntent = null;

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /** Connecting counts as active, as in the real library. */
    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static synchronized void addStateListener(StateListener sl) {
        if (!stateListener.contains(sl)) {
            stateListener.add(sl);
            sl.updateState(mLaststate, mLaststatemsg, mLastStateresid, mLastLevel, mLastIntent);
        }
    }

    public static synchronized void removeStateListener(StateListener sl) {
        stateListener.remove(sl);
    }

    public static synchronized void addByteCountListener(ByteCountListener bcl) {
        // Always passes zeros, whereas the real library passes its last recorded traffic counts.
        bcl.updateByteCount(0, 0, 0, 0);
        byteCountListener.add(bcl);
    }

    public static synchronized void removeByteCountListener(ByteCountListener bcl) {
        byteCountListener.remove(bcl);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        updateStateString(state, msg, resid, level, null);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level, Intent intent) {
        mLaststate = state;
        mLaststatemsg = msg;
        mLastStateresid = resid;
        mLastLevel = level;
        mLastIntent = intent;
        for (StateListener sl : new LinkedList<>(stateListener)) {
            sl.updateState(state, msg, resid, level, intent);
        }
    }

    public static synchronized void setConnectedVPNProfile(String uuid) {
        for (StateListener sl : new LinkedList<>(stateListener)) {
            sl.setConnectedVPN(uuid);
        }
    }

    public static void logException(Throwable e) {
        // Only writes to the Android log; the real library also keeps the exception in its own log
        // and passes it on to its log listeners.
        Log.e("VpnStatus", "Exception", e);
    }
}
