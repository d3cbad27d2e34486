/*
 * Holds one notification's fire time, texts and a string map, and turns them into a repeating
 * RTC_WAKEUP alarm that starts AlarmService with those values as extras. cancelNotification
 * cancels through the PendingIntent kept by the last createNotification on the same instance.
 */
package com.norlelor.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class LocalNotification {
	/**
	 * Wall-clock milliseconds since the epoch, as RTC_WAKEUP expects; the constructor truncates
	 * the double toward zero.
	 */
	long fireDate;
	String alertBody;
	String alertAction;
	/**
	 * Kept in memory only, because createNotification does not put these pairs into the intent.
	 */
	HashMap<String, String> userInfo;
	PendingIntent pendingIntent;
	
	
	public LocalNotification(double _fireDate,String _alertBody,String _alertAction){
	
		fireDate = (long)_fireDate;
		alertBody = _alertBody;
		alertAction = _alertAction;
		userInfo = new HashMap<String,String>();
	}
	
	public void createNotification(int id){
    	Intent myIntent = new Intent(UnityPlayer.currentActivity, AlarmService.class);  
    	myIntent.putExtra("ID", id);
    	myIntent.putExtra("AlertBody", alertBody);
    	// AlarmService reads only ID, AlertBody and FireDate, so this extra is not read there.
    	myIntent.putExtra("AlertAction", alertAction);    	
    	myIntent.putExtra("FireDate", fireDate);
    	AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE); 
    	// Intent equality ignores extras, so the id is the request code: each notification
    	// keeps its own alarm, and FLAG_UPDATE_CURRENT gives it this call's extras.
    	pendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
    	// とりあえず1分毎に繰り返し通知
    	alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,fireDate, 60000, pendingIntent);
    	 
	}

	/**
	 * Cancels the alarm that createNotification set.
	 */
	public void cancelNotification(){
		AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
	
	public boolean Contains(String string){
		return userInfo.containsKey(string);
	}
	
	public void setDictionary(String stringK,String stringV){
		userInfo.put(stringK, stringV);
	}
	
	public String getDictionary(String string){
		return userInfo.get(string);
	}

	public long getFireDate() {
		return fireDate;
	}

	/**
	 * Setters change only this object; an alarm already set keeps its extras and time until
	 * createNotification runs again.
	 */
	public void setFireDate(long fireDate) {
		this.fireDate = fireDate;
	}

	public String getAlertBody() {
		return alertBody;
	}

	public void setAlertBody(String alertBody) {
		this.alertBody = alertBody;
	}

	public String getAlertAction() {
		return alertAction;
	}

	public void setAlertAction(String alertAction) {
		this.alertAction = alertAction;
	}
	
}
