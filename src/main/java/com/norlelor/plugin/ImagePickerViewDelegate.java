/*
 * Lets Unity pick a gallery image and keeps it in files under an ImagePicker folder on external
 * storage. imagePickerController takes the picked Uri, scales the image to cover a box sized from
 * the screen, writes it to cachePath() and calls Unity with the path or a cancel. It uses static
 * names that ImagePickerViewPlugin stores before showPicker. resizeCacheImageWithOffset later
 * reads that file, enlarges small images and writes resizedCachePath(), and each pick outcome
 * releases the plugin's delegate so another pick can start.
 */
package com.norlelor.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePickerViewDelegate{

	static Intent intent = new Intent();
	
	/**
	 * Returns the folder path whether or not mkdir succeeds; creation is tried when the path is
	 * not a directory or cannot be listed.
	 */
	public static String cacheDirectory(){
		File file = Environment.getExternalStorageDirectory();
		String path = file.getAbsolutePath();
		path +="/ImagePicker";
		boolean exists = (new File(path)).isDirectory();
		File[] files = new File(path).listFiles();
		if (files == null || exists == false)
		{
			file = new File(path);
			file.mkdir();
			
			Log.d("GALA_TAG","PATH"+path);
		}
	    return path;
	}

	/**
	 * The file written by imagePickerController and read by resizeCacheImageWithOffset; each call
	 * goes through cacheDirectory, so it may create the folder.
	 */
	public static String cachePath(){
		String str = cacheDirectory();
		str += "/cache.png";
		return str;
	}
	
	/**
	 * Output of resizeCacheImageWithOffset; the bytes written here are PNG, since compress is
	 * called with CompressFormat.PNG.
	 */
	public static String resizedCachePath(){
		String str = cacheDirectory();
		str += "/resizedCache.jpg";
		return str;
	}
	
	/**
	 * A failed delete is only logged, and callers still recreate and open the same path.
	 */
	public static void removeItemAtPath(String Path)
	{
		File fileManager = new File(Path);
		if(fileManager.exists())
		{
			if(fileManager.delete() == false)
			{
				Log.d("GALA_TAG","FILE DELETE ERROR");
			}
		}
	}
		
	/**
	 * Unity target object and callback names, written by
	 * ImagePickerViewPlugin._ImagePickerViewShow before showPicker and read by the result
	 * callbacks.
	 */
	static String objectImgName;
	static String selectedMethod;
	static String cancelMethod;

	void showPicker(){

		Activity rootViewController = UnityPlayer.currentActivity;
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("vnd.android.cursor.dir/image");		
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);		
		
		rootViewController.startActivityForResult(intent, 1);
	}

	static void hidePicker(){

	}

	public static void imagePickerController(Uri captureFileUri ){
		
			final String kpathImage = cachePath();
		
			boolean errorResult = false;
			
			Bitmap image = null;
			try {
				// Any IOException, such as an unreadable Uri, leaves image null, which skips
				// saving and ends in the cancel callback.
				InputStream imageStream = UnityPlayer.currentActivity.getContentResolver().openInputStream(captureFileUri);
				image = BitmapFactory.decodeStream(imageStream);
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			hidePicker();

			if(image!=null)
			{
				WindowManager wm = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);		

				// The box is half the screen width by a quarter of its height.
				Point boxSize = new Point(size.x/2, size.y/4);
				Point imageSize = new Point(image.getWidth(), image.getHeight());

				Point drawPoint = new Point(0, 0);
				Point scale = new Point(1, 1);
				float ratioBox = (float)(boxSize.x) / (float)(boxSize.y);
				float ratioImage = ((float)(imageSize.x) / (float)(imageSize.y)) / ratioBox;


				// ratioImage is the image aspect over the box aspect, so the result keeps the
				// image aspect and covers the box with one side equal to it. For example, a
				// 1080x1920 screen gives a 540x480 box (ratio 1.125), and a 2000x1000 image gives
				// ratioImage 1.78 and a size of 960x480.
				if (ratioImage >= 1.f){
					scale.x = (int)((float)(boxSize.x) * ratioImage);
					scale.y = boxSize.y;
				}
				else{
					scale.x = boxSize.x;
					scale.y = (int)((float)(boxSize.y) / ratioImage);
				}

				// A size wider than the screen is shrunk until the width fits; the height is
				// checked only when the width already fits. For example, a 4000x1000 image becomes
				// 1920x480, then 1080x270 after scaling by 0.5625.
				float minScaleRatio = 1.f;
				if (size.x < scale.x)
				{
					minScaleRatio = (float)size.x / (float)scale.x;
				}
				else if (size.y < scale.y)
				{
					minScaleRatio = (float)size.y / (float)scale.y;
				}

				scale.x = (int)((float)(scale.x) * minScaleRatio);
				scale.y = (int)((float)(scale.y) * minScaleRatio);

				Bitmap mergeBitmap = Bitmap.createScaledBitmap(image, scale.x, scale.y, false);

				Canvas mergeCanvas = new Canvas(mergeBitmap);
				
				if (mergeBitmap != null)
				{
					removeItemAtPath(kpathImage);
						
					File file = new File(kpathImage);
					
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					FileOutputStream filestream = null;
					
					try {
						filestream = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					if (filestream != null)
					{	
						// The quality argument is ignored for lossless PNG. Here errorResult true
						// marks a written file, and a failing close sets it back to false.
						if (mergeBitmap.compress(Bitmap.CompressFormat.PNG, 0, filestream) != false)
						{
							errorResult = true;
						}
						try {
							filestream.close();
						} catch (IOException e) {
							errorResult = false;
						}
					}
					else {
						Log.d("GALA_TAG","file stream null");
					}
				}
			}
			
			// True only when the PNG was written; no image, a stream failure or a compress failure
			// all report cancelMethod with an empty string.
			if(errorResult == true)
			{
				UnityPlayer.UnitySendMessage(objectImgName,selectedMethod,kpathImage);
				ImagePickerViewPlugin._ImagePickerViewDelegateRelease();
			}
			else
			{
				UnityPlayer.UnitySendMessage(objectImgName,cancelMethod,"");
				ImagePickerViewPlugin._ImagePickerViewDelegateRelease();
			}
			
			
	}

	void imagePickerControllerDidCancel(){
		
		hidePicker();
	
		UnityPlayer.UnitySendMessage(objectImgName, cancelMethod, "");
		ImagePickerViewPlugin._ImagePickerViewDelegateRelease();
	}


	/**
	 * Decodes cachePath(), scales it by a whole-number factor when it is narrower than 512 or
	 * lower than 256, and writes the scaled image to resizedCachePath(). Unity is called with imgName's method, but the
	 * object is the stored objectImgName.
	 */
	static void resizeCacheImageWithOffset( float width, float height ,String imgName, String method){
		
		final String kpathImage = cachePath();
			
		final String kpathImageForResized = resizedCachePath();		
		
	  	// This is the opposite of imagePickerController: here true means failure, and the final
	  	// message then carries an empty string instead of the resized path.
	  	boolean errorResult = false;
	  
	  	Bitmap resizedImage = null;
	  	Point imageSizeForResized = new Point(512, 256);
	  			
	  	File file = new File(kpathImage);
	  	Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (image == null){
			Log.d("GALA_TAG","Image is null");
		}       

	  	//フレーム情報を取得する.
	    if (image != null) {
	        //イメージサイズ情報.
	        Point imageSize = new Point(image.getWidth(), image.getHeight());

	        //カメラ画像の固定サイズ処理.
	        //imageSizeForResizedに満たなかったら、整数倍の拡大率を求めておく.
	        float cameraMinScale = 1.0f;
	        // For example, 200x100 gets 512/200 = 2 and becomes 400x200, still under 512 wide.
	        // 600x100 gets 256/100 = 2 and becomes 1200x200, and 300x1000 gets 512/300 = 1 and
	        // keeps its size.
	        if (imageSize.x < imageSizeForResized.x)
	        {
	            cameraMinScale = imageSizeForResized.x / imageSize.x;
	        }
	        else if (imageSize.y < imageSizeForResized.y)
	        {
	            cameraMinScale = imageSizeForResized.y / imageSize.y;
	        }

	        if (cameraMinScale != 1.0f)
	        {
	            imageSize.x = (int)((float)(imageSize.x) * cameraMinScale);
	            imageSize.y = (int)((float)(imageSize.y) * cameraMinScale);
	        }			

	        resizedImage = Bitmap.createScaledBitmap(image, imageSize.x, imageSize.y, true);
	        if (resizedImage == null){
	        	Log.d("GALA_TAG","resized Image is null");
	        }
	    }else{
	    	errorResult = true;
	    }
	    
	    
		if (resizedImage != null)
		{
			removeItemAtPath(kpathImageForResized);
				
			File file_resized =  new File(kpathImageForResized);
				
			try {
				file_resized.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	
			FileOutputStream filestream = null;
				
			try {
				filestream = new FileOutputStream(file_resized);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			if (filestream != null)
			{
				if (!resizedImage.compress(Bitmap.CompressFormat.PNG, 0, filestream)) {
					errorResult = true;
				}
				try {
					filestream.close();
				} catch (IOException e) {
					errorResult = true;
				}
			}
			else {
				errorResult = true;
				Log.d("GALA_TAG","file stream null");
			}
			
		}
		else {
			errorResult = true;
			Log.d("GALA_TAG","failed true");
		}
		
		Log.d("GALA_TAG","Send Message Method:"+objectImgName+"/"+method+"/"+kpathImageForResized);
		
		// Unlike imagePickerController, this neither switches to cancelMethod nor releases the
		// delegate.
		UnityPlayer.UnitySendMessage(objectImgName, method,(errorResult) ? ("") : (kpathImageForResized));
		
	}
}
