/*
 * Stand-in for the Ping class of the AndroidNetworkTools library (com.stealthcopter.networktools),
 * which no registry serves: times one reachability check of the address. An unknown or
 * unreachable address throws, which the callers catch as "unreachable".
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping {
    private final String address;
    private int timeOutMillis = 1000;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public PingResult doPing() throws UnknownHostException, IOException {
        InetAddress ia = InetAddress.getByName(address);
        long start = System.nanoTime();
        if (!ia.isReachable(timeOutMillis))
            throw new IOException(address + " is unreachable");
        return new PingResult((System.nanoTime() - start) / 1e6f);
    }
}
