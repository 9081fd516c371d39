/*
 * Keeps one shared IncomingSms and registers or unregisters it on Unity's current activity for the
 * SMS-received action. Both calls must run against the same activity.
 */
package me.nordelio.sms;

import android.content.IntentFilter;
import android.provider.Telephony;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PagaSMSReceiver{
	 
    public static IncomingSms broadCastReceiver;
 
    public static void registerBroadcastReceiver(){
 
    	// The instance is reused, but registerReceiver still runs on every call.
    	if(broadCastReceiver == null)
    	broadCastReceiver = new IncomingSms();	
    	
    	Log.i("Paga SMS Receiver","broadcast receiver activated");
        UnityPlayer.currentActivity.registerReceiver(broadCastReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

 
    }
    
    public static void unregisterBroadcastReceiver(){
    	 if(broadCastReceiver != null){
    		 Log.i("Paga SMS Receiver","broadcast receiver deactivated");
		     UnityPlayer.currentActivity.unregisterReceiver(broadCastReceiver);
		     // Clearing the field makes a later register create a fresh receiver and makes a
		     // repeated unregister do nothing.
		     broadCastReceiver = null;
		 }
    }
}
