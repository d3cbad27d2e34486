/*
 * Keeps two values in the app's own SharedPreferences file, named after the package: a list of
 * history message texts saved as one newline-joined string, and a boolean flag under the
 * kFacebookFirstPost key. Every method opens that same file from a Context, so the store, read and
 * remove methods for a key share state only through it. Writes use commit, which writes before
 * returning. Reads fall back to an empty list or false when a key is absent.
 */
package net.syriren.galachaosdk.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class CHAOUserDefaults {
	public static final String kFacebookFirstPost   = "CHAOUserDefaultsFacebookFirstPost";
	public static final String kHistoryMessageTexts = "CHAOUserDefaultsHistoryMessageTexts";
    
	/**
	 * Always returns false; it reads no stored preference.
	 */
	public boolean notifiesSessionJoinLeave(){
		return false;		
	}
	
	/**
	 * Clears both keys in one commit; the per-key remove methods below each clear only one.
	 */
	public static void removeAll(Context context){
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(kHistoryMessageTexts);
        editor.remove(kFacebookFirstPost);
        editor.commit();
	}
	
    /**
     * Appends a newline after each entry, so ["hi", "yo"] is stored as "hi\nyo\n"; a null list
     * stores the empty string. The try block still lets commit run if building the text throws.
     */
    public static void storeHistoryMessageTexts(Context context, ArrayList<String> historyMessageTexts){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // save a value
        SharedPreferences.Editor editor = prefs.edit();
    	try{
    		String text = "";
    		if(historyMessageTexts != null){
	    		for(int i = 0; i < historyMessageTexts.size(); i++){
	    			text += historyMessageTexts.get(i) + "\n";
	    		}
    		}
    		editor.putString(kHistoryMessageTexts, text);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
        editor.commit();
    }
    
    /**
     * Splits on newline, and String.split drops trailing empty pieces, so "hi\nyo\n" reads back as
     * two entries; if the key is absent, the empty list made first is returned.
     */
    public static ArrayList<String> historyMessageTexts(Context context){
    	ArrayList<String> historyMessageTexts = new ArrayList<String>();
    	SharedPreferences prefs = context.getSharedPreferences(
    		      context.getPackageName(), 0);

		try{
	    	String text = prefs.getString(kHistoryMessageTexts, null);
	    	if(text != null){
	    		String values[] = text.split("\n");
	    		historyMessageTexts = new ArrayList<String>();
	    		for(int i = 0; i < values.length; i++){
	    			historyMessageTexts.add(values[i]);
	    		}
	    		return historyMessageTexts;
	    	}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
        return historyMessageTexts;
    }

    public static void removeHistoryMessageTexts(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(kHistoryMessageTexts);
		editor.commit();
	}
   
    public static void storeFacebookFirstLogin(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);

        // save a value
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(kFacebookFirstPost, true);
        editor.commit();
    }

    /**
     * Reads the flag stored under kFacebookFirstPost, giving false when it was never stored or has
     * been removed.
     */
    public static boolean facebookFirstLogin(Context context){
        boolean returnValue = false;

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        // retrieve a value
        returnValue = prefs.getBoolean(kFacebookFirstPost, returnValue);
        return returnValue;
    }
    
    public static void removeFacebookFirstLogin(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(kFacebookFirstPost);
        editor.commit();
    }
}
