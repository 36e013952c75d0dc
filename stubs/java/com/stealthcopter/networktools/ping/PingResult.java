/*
 * Stand-in for the ping result of the AndroidNetworkTools library
 * (com.stealthcopter.networktools.ping.PingResult), which no registry serves.
 */
package com.stealthcopter.networktools.ping;

public class PingResult {
    private final float timeTaken;

    public PingResult(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    /** Round trip in milliseconds. */
    public float getTimeTaken() {
        return timeTaken;
    }
}
