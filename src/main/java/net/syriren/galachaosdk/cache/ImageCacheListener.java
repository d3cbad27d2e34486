/*
 * Callback base class with empty handlers, so subclasses override only the outcomes they need.
 */
package net.syriren.galachaosdk.cache;

import android.graphics.Bitmap;

public class ImageCacheListener {
	public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
	}

	public void onFailure(Throwable tr, ImageInfo imageInfo) {
	}
}
