// Stand-in for the Unity engine, which is not rebuilt: what the plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	// Logs what the game object would receive.
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unity would invoke that object's method, but this stub only logs.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
