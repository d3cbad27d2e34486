/*
 * Routes the results of activities the plug-ins start back to those plug-ins. Every result goes to
 * Storekit first. A request code of 1 then reaches the image picker only while
 * ImagePickerViewPlugin holds a delegate, so results with that code are ignored here when no pick
 * is open.
 */
package com.norlelor.plugin;

import android.app.Activity;
import android.content.Intent;

import com.telvero.plugin.storekit.Storekit;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity. It hands the results of the activities the plug-ins start on to
 * them: every result to the store, and an image pick (request code 1 while a pick is open) to the
 * image picker.
 */
public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Storekit.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && ImagePickerViewPlugin._imagePickerViewDelegate != null) {
            // A result other than RESULT_OK, or one that carries no data, is reported as a cancel.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ImagePickerViewDelegate.imagePickerController(data.getData());
            } else {
                ImagePickerViewPlugin._imagePickerViewDelegate.imagePickerControllerDidCancel();
            }
        }
    }
}
