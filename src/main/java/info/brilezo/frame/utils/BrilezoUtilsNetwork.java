package info.brilezo.frame.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * 网络工具类
 */
public class BrilezoUtilsNetwork {

	// 本机地址
	public static String getLocalHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	// 局域网地址（第一个局域网IPv4地址），没有时为本机地址
	public static String getAreaIp() {
		try {
			// Interface order comes from the operating system, so with several networks the first
			// match wins.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Down and loopback interfaces are skipped so that a real network address is
				// preferred over the loopback one.
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// Only private-range IPv4 addresses qualify; public and IPv6 addresses are
					// passed over.
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return getLocalHostAddress();
	}
}
