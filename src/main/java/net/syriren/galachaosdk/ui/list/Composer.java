/*
 * Holds one list entry built either from a user or from a plain text label; the constructor not
 * used leaves its field null.
 */
package net.syriren.galachaosdk.ui.list;

import android.widget.ImageView;

import net.syriren.galachaosdk.model.CHAOUser;

public class Composer {

    public static final String TAG = Composer.class.getSimpleName();
    public ImageView imageView;
    public String textLabel;
    public CHAOUser user;

    public Composer(CHAOUser user)
    {
        this.user = user;
    }

    public Composer(String textLabel)
    {
        this.textLabel = textLabel;
    }
}
