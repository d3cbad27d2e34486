/*
 * Runs as the target of the alarm that LocalNotification.createNotification sets. It reads the ID,
 * AlertBody and FireDate extras, posts one auto-cancelling notification whose tap reopens the
 * current Unity activity, and finishes without showing any screen.
 */
package com.norlelor.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selterix.dag.en.R;
import com.unity3d.player.UnityPlayer;

public class AlarmService extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// A missing ID becomes 0, and notifying with an id that is already shown replaces that
		// notification.
		int id = i.getIntExtra("ID", 0);
		String strMsg = i.getStringExtra("AlertBody");
		// FireDate only sets the time shown on the notification, and it defaults to now.
		long fire = i.getLongExtra("FireDate", System.currentTimeMillis());
		
		NotificationManager notificationManager = (NotificationManager) 
				 
	        UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE); 

			Intent notificationIntent = new Intent(context, UnityPlayer.currentActivity.getClass());

			// CLEAR_TOP with SINGLE_TOP brings the running game activity forward instead of
			// stacking a new instance.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification notification = new Notification();
			notification.when= fire;
			notification.tickerText = "Dungeons & Golf";		
			notification.icon= R.drawable.app_icon; 
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags= Notification.FLAG_AUTO_CANCEL; 
			notification.setLatestEventInfo(context, "Dungeons & Golf", strMsg, intent); 
			notificationManager.notify(id,notification);  
			finish();
		
    }
	
}
