/*
 * Holds the host name the receiver publishes under, and finds the box's IPv4 address and MAC:
 * the first interface that is up and not loopback, else loopback (whose MAC reads as zeros).
 */
package com.cyratra.music.airplay.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    private static final NetworkUtils instance = new NetworkUtils();

    private String hostName;

    private NetworkUtils(){}

    public static NetworkUtils getInstance(){
        return instance;
    }

    public void setHostName(String hostName){
        this.hostName = hostName;
    }

    public String getHostName(){
        return hostName;
    }

    /** IPv4 address of the publishing interface */
    public InetAddress getLocalAddress() throws SocketException {
        return firstAddress(getInterface());
    }

    /** MAC of the publishing interface as 12 hex digits */
    public String getHardwareAddress() throws SocketException {
        byte[] mac = getInterface().getHardwareAddress();
        byte[] bytes = mac != null && mac.length == 6 ? mac : new byte[6];
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private NetworkInterface getInterface() throws SocketException {
        NetworkInterface loopback = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || firstAddress(ni) == null) {
                continue;
            }
            if (!ni.isLoopback()) {
                return ni;
            }
            loopback = ni;
        }
        if (loopback == null) {
            throw new SocketException("no IPv4 interface is up");
        }
        return loopback;
    }

    private static InetAddress firstAddress(NetworkInterface ni){
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return address;
            }
        }
        return null;
    }
}
