/*
 * Keeps a list of scheduled LocalNotification objects and drives their alarms. Scheduling uses the
 * list size as the alarm id, and presenting now uses id 0 and drops listed entries with the same
 * fire time. Both clearing calls cancel each listed alarm.
 */
package com.norlelor.plugin;

import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class NotificationServices {

	/**
	 * Ids come from the list size at scheduling, so after a removal a new schedule can get an id
	 * still in use and replace that alarm. For example, with A at id 0 and B at id 1, removing A
	 * gives the next schedule id 1, like B.
	 */
	ArrayList<LocalNotification> scheduledLocalNotifications = new ArrayList<LocalNotification>(); 
	
	 public void CancelAllLocalNotifications()
	 {
		 NotificationManager notificationManager = 
		  (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		 // This removes shown notifications and cancels the alarms of the scheduled ones.
		 notificationManager.cancelAll();
		 for (LocalNotification scheduled : scheduledLocalNotifications) {
			 scheduled.cancelNotification();
		 }
	 }
	 public void ClearLocalNotifications()
	 {
		 // The alarms of the listed notifications are cancelled, then the list is replaced.
		 for (LocalNotification scheduled : scheduledLocalNotifications) {
			 scheduled.cancelNotification();
		 }
		 scheduledLocalNotifications = null;
		 scheduledLocalNotifications = new ArrayList<LocalNotification>();
	 }
	 
	 public LocalNotification getLocalNotification(int index){
		 return scheduledLocalNotifications.get(index);
	 }
	 public int getLength(){
		 return scheduledLocalNotifications==null ?0:scheduledLocalNotifications.size();
	 }
	 public void PresentLocalNotificationNow(LocalNotification localNotification)
	 {
		 localNotification.createNotification(0);
		 // i-- revisits the slot that the next element shifted into, so adjacent matches are all
		 // removed.
		 for(int i=0;i<scheduledLocalNotifications.size();i++)
		 {
			 if(scheduledLocalNotifications.get(i).fireDate == localNotification.fireDate)
			 {
				 scheduledLocalNotifications.remove(i);
				 i--;
			 }
		 }
	 }
	 
	 public void ScheduleLocalNotification(LocalNotification localNotification)
	 {
		 localNotification.createNotification(scheduledLocalNotifications.size());
		 scheduledLocalNotifications.add(localNotification);
	 }
}
