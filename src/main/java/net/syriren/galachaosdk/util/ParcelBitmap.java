/*
 * Carries an optional Bitmap through a Parcel. writeToParcel writes a 0/1 marker and then the
 * bitmap, and CREATOR reads the marker before rebuilding the bitmap, so both must keep that order.
 */
package net.syriren.galachaosdk.util;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelBitmap implements Parcelable {
	
	public static final Parcelable.Creator<ParcelBitmap> CREATOR = new Parcelable.Creator<ParcelBitmap>() {

		@Override
		public ParcelBitmap createFromParcel(Parcel source) {
			// Starting from null keeps the bitmap null when the marker is 0 or reading fails.
			ParcelBitmap result = new ParcelBitmap(null);
			try {
				if (source.readInt() == 1) {
					result.mSrc = Bitmap.CREATOR.createFromParcel(source);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public ParcelBitmap[] newArray(int size) {
			return new ParcelBitmap[size];
		}
		
	};
	
	private Bitmap mSrc = null;

	
	public ParcelBitmap(Bitmap src) {
		if (src != null) {
			// Stores what Bitmap.createBitmap returns rather than src; a null src leaves mSrc
			// null.
			mSrc = Bitmap.createBitmap(src);	
		}		
	}
	
	public final Bitmap getBitmap() {
		return mSrc;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A presence marker comes first, so a null bitmap writes 0 and no bitmap data.
		dest.writeInt(mSrc != null ? 1 : 0);
		if (mSrc != null) {
			mSrc.writeToParcel(dest, flags);
		}
	}
}
