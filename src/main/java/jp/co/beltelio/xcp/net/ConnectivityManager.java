/*
 * Gets the network state from a native call, so the native library must load when the class
 * initializes, before any status is requested.
 */
package jp.co.beltelio.xcp.net;

/**
 * ネットワーク状態をネイティブライブラリから取得する。
 */
public class ConnectivityManager {
	static {
		System.loadLibrary("ConnectivityManager");
	}

	private native static NetworkStatus getNetworkStatusNative();

	public final static NetworkStatus getNetworkStatus() {
		return ConnectivityManager.getNetworkStatusNative();
	}

}
