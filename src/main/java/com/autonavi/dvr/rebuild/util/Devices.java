package com.autonavi.dvr.rebuild.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device identity read from the network interfaces.
 */
public class Devices {

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff" (wlan0 first, else the first interface that
     * has one), or "" when none can be read.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            String mac = format(wlan);
            if (!mac.isEmpty()) {
                return mac;
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                mac = format(ni);
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String format(NetworkInterface ni) throws SocketException {
        byte[] address = ni == null ? null : ni.getHardwareAddress();
        if (address == null || address.length != 6) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
