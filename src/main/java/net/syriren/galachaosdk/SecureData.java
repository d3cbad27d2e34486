/*
 * Keeps key-value data in the current Unity activity's "pref" SharedPreferences file. Single
 * strings go through encrypt before they are stored and through decrypt after they are read, using
 * the shared static enKey, with Base64 so the cipher bytes can be kept as text. String sets and
 * flush work on the same file directly, with no cipher step. Every method looks the file up again
 * through UnityPlayer.currentActivity, so an activity must exist before any call.
 */
package net.syriren.galachaosdk;

import android.content.SharedPreferences;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureData {
	
    // 16-byte AES key (placeholder)
    static byte[] enKey = new byte[] {
      0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0
    };

    public static String _SecureDataGetString(String key)
  {
    // If reading or decrypting throws, this empty string is returned, so callers cannot tell a
    // failure from a stored empty value.
    String ret = "";
    
    SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("pref", 0);
    
    try {
      ret = decrypt(sp.getString(key, ""), enKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return ret;
  }


  public static void _SecureDataSetString(String key, String value)
  {
    SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("pref", 0);
    SharedPreferences.Editor editor = sp.edit();
    
    // If encryption throws, this empty string is still written below, replacing any earlier value
    // under the key.
    String str = "";
    try {
      str = encrypt(value, enKey);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    editor.putString(key, str);
    // commit writes synchronously, so a read made right after the call sees the new value.
    editor.commit();
  }
  
  public static void _SecureDataSetArray(String key, Set<String> value){
      SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences("pref", 0);
      SharedPreferences.Editor editor = settings.edit();
      // The set is stored as given, without the encryption that strings get.
      editor.putStringSet(key, value);
      editor.commit();
  }
  
  public static Set<String> _SecureDataGetArray(String key){
      SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences("pref", 0);
      // Returns null when the key has never been set.
      return settings.getStringSet(key, null);
  }
  
  public static void _SecureDataFlush()
  {
    SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("pref", 0);
    SharedPreferences.Editor editor = sp.edit();
    // Removes every key in the file, both strings and sets.
    editor.clear();
    editor.commit();
  }
  

    public static String encrypt(String toencrypt, byte[] key) throws Exception {
        SecretKeySpec secret = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");

        cipher.init(Cipher.ENCRYPT_MODE, secret);
        // getBytes uses the platform default charset, and decrypt's new String relies on that same
        // charset to get the original text back.
        String encrypted = Base64.encodeToString(cipher.doFinal(toencrypt.getBytes()), Base64.DEFAULT);

        return encrypted;
    }
    
    public static String decrypt(String encryptedText, byte[] key) throws Exception {

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        
        // Undoes the Base64 step of encrypt before the cipher sees the bytes.
        byte[] toDecrypt = Base64.decode(encryptedText, Base64.DEFAULT);
        
        byte[] encrypted = cipher.doFinal(toDecrypt);
        return new String(encrypted);
    }
}
