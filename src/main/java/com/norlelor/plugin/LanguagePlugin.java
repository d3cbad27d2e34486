/*
 * Returns the display name of the configured locale's language, not a language code.
 */
package com.norlelor.plugin;

import com.unity3d.player.UnityPlayer;

public class LanguagePlugin {
    
    public String _CurrentLanguage()
    {

      String langs = UnityPlayer.currentActivity.getResources().getConfiguration().locale.getDisplayLanguage();
      return langs;
    }
    
}
