/*
 * Reports whether the device has a connected network right now by asking the system connectivity
 * service on every call, with nothing cached between calls.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LLConnectivity {
	// ------------------------------------------------------------------------
	// --- debug ---
	private static final boolean debugClass = false;
	private static final String TAG = "cocos2dj::LLConnectivity";
	// ------------------------------------------------------------------------


	/**
	 * True when the active network is connected; no active network counts as offline.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
