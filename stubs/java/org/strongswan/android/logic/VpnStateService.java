/*
 * Stand-in for strongSwan's state service (org.strongswan.android.logic.VpnStateService), which no
 * registry serves. The real one hands the profile to the charon daemon; this one opens no tunnel:
 * connect() looks the profile up by its UUID, keeps it (getProfile()) and goes to CONNECTING at
 * once, then to CONNECTED on the main Looper (unless disconnected or reconnected meanwhile);
 * disconnect() goes to DISABLED. Listeners are told on every change.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.UUID;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnProfileSource;

public class VpnStateService extends Service {
    private final ArrayList<VpnStateListener> mListeners = new ArrayList<>();
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.DISABLED;
    private VpnProfile mProfile;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    public State getState() {
        return mState;
    }

    /** The profile last connected, with its gateway, user and bypassing apps. */
    public VpnProfile getProfile() {
        return mProfile;
    }

    public void disconnect() {
        setState(State.DISABLED);
    }

    /**
     * @param profileInfo holds the profile's UUID under VpnProfileDataSource.KEY_UUID; null
     *                    reconnects the kept profile
     * @param fromScratch true for a new connection (the stand-in treats both alike)
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        if (profileInfo != null) {
            VpnProfileSource source = new VpnProfileSource(this);
            source.open();
            mProfile = source.getVpnProfile(UUID.fromString(profileInfo.getString(VpnProfileDataSource.KEY_UUID)));
            source.close();
        }
        if (mProfile == null)
            return;
        final VpnProfile profile = mProfile;
        setState(State.CONNECTING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == State.CONNECTING && mProfile == profile)
                    setState(State.CONNECTED);
            }
        });
    }

    private void setState(State state) {
        mState = state;
        for (VpnStateListener listener : new ArrayList<>(mListeners)) {
            listener.stateChanged();
        }
    }
}
