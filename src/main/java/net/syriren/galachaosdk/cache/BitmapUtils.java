/*
 * Decodes an image in two passes: the first reads only its dimensions, and the second decodes it
 * subsampled by a power of two so the result is no smaller than the requested width and height.
 */
package net.syriren.galachaosdk.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap decodeAndScaleImage(byte[] imageData, int width, int height) {
        Bitmap originalBitmap = null;
        try {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

            int scale = 1;

            // Doubles scale while halving once more would keep both sides at or above the target;
            // for example, 1000x800 with a 200x200 target gives scale 4, which yields 250x200.
            while ((options.outWidth / scale) / 2 >= width && (options.outHeight / scale) / 2 >= height) {
                scale *= 2;
            }

            // A fresh Options object is needed because the old one still has inJustDecodeBounds
            // set and would decode no pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null if any step throws.
        return originalBitmap;
    }
}
