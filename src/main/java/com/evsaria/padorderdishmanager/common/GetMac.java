/*
 * Finds the device's network identity: a Wi-Fi MAC, the Wi-Fi IPv4 address as dotted text, and a
 * MAC from an interface that holds a usable IPv4 address. getLMacOrIp can reuse a MAC cached in
 * the "configuration.xml" preferences. Otherwise it scans the interfaces, falls back to getMac,
 * and caches what it finds; the failure text is never cached.
 */
package com.evsaria.padorderdishmanager.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.stat.StatService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 获取IP和mac
 */
public class GetMac {


    /**
     * 获取设备的mac地址。注：需要权限<uses-permission
     * android:name="android.permission.ACCESS_NETWORK_STATE"></uses-permission>
     * <uses-permission
     * android:name="android.permission.ACCESS_WIFI_STATE"></uses-permission>
     *
     * @param context
     * @return 获取不到则返回""
     */
    public static String getMac(Context context) {
        String macStr = "";

        WifiManager wifiMgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager or connection info leaves the result as the empty string.
        WifiInfo wi = wifiMgr == null ? null : wifiMgr.getConnectionInfo();

        if (wi != null) {

            String macAddress = wi.getMacAddress();
            if (macAddress != null) {
                // Separators are dropped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                macStr = macAddress.replace(":", "").trim();

            } else {
                macStr = "";
            }
        }
        return macStr;
    }

    /**
     * 获取wifi IP
     *
     * @param context
     * @return
     */
    public static String getWifiIP(Context context) {
        String ipAddress = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipaddress = wifiInfo.getIpAddress();
        ipAddress = intToIp(ipaddress);

        return ipAddress;
    }

    /**
     * 获取有线网络mac地址，失败则返回wifi mac
     *
     * @param isSave 为true时优先返回已存储的mac
     * @param context
     * @return 获取不到则返回 "获取mac失败"
     */
    public static final String getLMacOrIp(boolean isSave, Context context) {
        if (isSave) {
            String mac = getMacXml(context);
            // A cached value is used only when it is non-empty; a missing key gives null here.
            if (mac != null && !mac.equals("")) {

                return mac;
            }
        }
        byte[] mac = null;// 获取mac地址
        StringBuffer buf = new StringBuffer();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {// 遍历所有接口
                NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
                        .hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();

                    // Only IPv4 addresses that are neither the wildcard nor loopback are
                    // considered.
                    if (!ip.isAnyLocalAddress() && ip instanceof Inet4Address && !ip.isLoopbackAddress()) {
                        String ip_str;
                        // There is no break here, so a later matching address or interface can
                        // replace this MAC.
                        if (ip.isSiteLocalAddress()) {// 获取site本地地址
                            // getHardwareAddress can return null, which leads to the Wi-Fi
                            // fallback below unless a later match sets mac again.
                            mac = nif.getHardwareAddress();
                            ip_str = ip.toString().substring(1);// 获取IP
                            Log.i("isSiteLocalAddress ", mac + "     " + ip_str);
                        } else if (!ip.isLinkLocalAddress()) {// 非localLink本地地址
                            mac = nif.getHardwareAddress();
                            ip_str = ip.toString().substring(1);// 获取IP
                            Log.i("isLinkLocalAddress  ", mac + "     " + ip_str);
                            // This break ends only the address loop; the interface loop goes on
                            // and may still overwrite mac, so the result comes from the last match
                            // found.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            StatService.reportException(context, e);
        }
        String mStr = null;
        if (mac != null) {

            for (int i = 0; i < mac.length; i++) {
                buf.append(byteToMacStr(mac[i]));
            }

            // Each byte adds two hex digits and a colon, so the last colon is cut and the rest are
            // removed; bytes 0x0A and 0xFF give "0a:ff:", then "0a:ff", then "0aff".
            mStr = buf.substring(0, buf.length() - 1);
            mStr = mStr.replace(":", "");
            saveMacXml(context, mStr);
            Toast.makeText(context, "mac:" + mStr, Toast.LENGTH_LONG).show();

        } else {
            mStr = getMac(context);
            if (mStr == null || mStr.equals("")) {
                // The failure text is returned but not saved, so a later cached lookup scans
                // again.
                mStr = "获取mac失败";
            } else {
                saveMacXml(context, mStr);
            }

        }

        return mStr;
    }

    /**
     * 字节转成mac地址串
     *
     * @param b
     * @return
     */
    private static String byteToMacStr(byte b) {
        // Prefixing "00" and keeping the last three chars pads to two digits: 0x0A gives "00a:"
        // then "0a:"; the negative byte 0xFF gives "ffffffff" from toHexString, and the cut keeps
        // "ff:".
        String str = "00" + Integer.toHexString(b) + ":";

        return str.substring(str.length() - 3);
    }

    /**
     * IP转换为字符串
     *
     * @param i
     * @return
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 存储mac进configuration.xml
     *
     * @param context
     * @param mac
     */
    private static void saveMacXml(Context context, String mac) {
        SharedPreferences sp = context.getSharedPreferences("configuration.xml",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Mac", mac);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();

    }

    /**
     * 读取存入configuration.xml中的mac
     *
     * @param context
     * @return
     */
    private static String getMacXml(Context context) {
        SharedPreferences sp = context.getSharedPreferences("configuration.xml",
                Context.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return sp.getString("Mac", null);
    }

}
