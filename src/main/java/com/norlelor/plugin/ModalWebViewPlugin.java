/*
 * Starts WebViewActivity from the current Unity activity with request code 1, passing the URL and
 * title as the URLparam and Titleparam extras.
 */
package com.norlelor.plugin;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class ModalWebViewPlugin {
	
	public void ModalWebViewOpen(String _URLparam, String _Titleparam)
	{
		 Intent intent = new Intent(UnityPlayer.currentActivity,WebViewActivity.class);
		 intent.putExtra("URLparam",_URLparam);
		 intent.putExtra("Titleparam",_Titleparam);
		 UnityPlayer.currentActivity. startActivityForResult(intent, 1);   
		 
	}
    
    
}
