/*
 * Shows images from files as ImageViews over the Unity activity, inside a full-screen FrameLayout
 * that the constructor adds once. Views are kept in a map keyed by file name. GetImageViewFrame
 * turns positions given as screen fractions into a size plus left and top margins. Attaching a
 * view (message 1) and removing all views (message 0) go through a main-looper Handler, while
 * single removal and visibility changes touch the layout directly.
 */
package com.norlelor.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageViewPlugin {
	
	FrameLayout UnityViewLayout;
	/**
	 * Null until the first show and again after _ImageViewClear; a position update on a null map
	 * does nothing.
	 */
	Map<String, ImageView> imageViews;
	Handler handler;
	Runnable runnable;
	Context context;
	
	/**
	 * The layout is built inside the UI-thread task. The Handler binds to the main looper at once,
	 * so its messages run after that task; until then UnityViewLayout is still null.
	 */
	public ImageViewPlugin(){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run(){
				UnityViewLayout = new FrameLayout(UnityPlayer.currentActivity.getApplicationContext());
				UnityPlayer.currentActivity.addContentView(UnityViewLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
		
		handler = new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					UnityViewLayout.removeAllViews();
					break;
				case 1:
					// A view already shown keeps its place; its new frame is set already.
					if (((Picture)(msg.obj)).view.getParent() == null)
						UnityViewLayout.addView(((Picture)(msg.obj)).view, ((Picture)(msg.obj)).params);
					break;
				}
			}
		};
	}
	
	/**
	 * FIT_XY stretches the bitmap to the frame without keeping its aspect, and an unreadable file
	 * gives a null bitmap and an empty view.
	 */
	public void _ImageViewShow(String fileName, float x,float y, float width, float height) {
		
		CreateImageViews();
		ImageView view = new ImageView(UnityPlayer.currentActivity.getApplicationContext());
		Uri uri = Uri.fromFile(new File(fileName));
		Bitmap bmp= BitmapFactory.decodeFile(uri.getPath());
		view.setImageBitmap(bmp);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		AddImageView(view, fileName);
		SetImageViewFrame(fileName, GetImageViewFrame(x,y,width,height));
	}
	
	public void _ImageViewShowWithURL(String fileName, float x,float y, float width, float height) {
		
		this._ImageViewShow(fileName, x, y, width, height);
	}
	
	public void _ImageViewHide(String fileName){
		RemoveImageView(fileName);
	}
	public void _ImageViewClear(){
		ReleaseImageView();	
	}
	
	public void _ImageViewSetPosition(String fileName, float x, float y, float width, float height) {
		
		SetImageViewFrame(fileName, GetImageViewFrame(x, y, width, height));
		
	}
	/**
	 * Throws NullPointerException if called before the constructor's UI task has created the
	 * layout.
	 */
	public void _ImageViewSetEnabled(boolean enabled) {
		
		int visible = enabled ? View.VISIBLE : View.GONE;
		UnityViewLayout.setVisibility(visible);
	}
	
	public boolean _ImageViewEnabled() {
		return UnityViewLayout != null && UnityViewLayout.getVisibility()!=View.GONE;
	}

	/**
	 * For example, on a 1080x1920 screen with width 0.5, height 0.25 and position 0,0, the frame
	 * is 540x480 with margins x = 540 - 270 = 270 and y = 960 - 240 = 720, so it is centred.
	 * Positive posX moves right and positive posY moves up.
	 */
	private ViewGroup.LayoutParams GetImageViewFrame(float posX, float posY, float width, float height) {
		
		Point p = new Point();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getSize(p);
		
		float frameX = width * (float)p.x;
		float frameY = height * (float)p.y;
		int staticX = p.x / 2;
		int staticY = p.y / 2;
		
		int x = staticX - (int)(frameX / 2) + (int)((float)p.x * posX);
		int y = staticY - (int)(frameY / 2) - (int)((float)p.y* posY);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.FILL;
		
		params.width  = (int)frameX;
		params.height = (int)frameY;
		
		params.setMargins(x, y, 0, 0);
		return params;
	}
	
	/**
	 * A name missing from an existing map makes view null and throws NullPointerException.
	 */
	private void SetImageViewFrame(String fileName, ViewGroup.LayoutParams params) {
		
		if(imageViews != null)
		{
			ImageView view = imageViews.get(fileName);
			view.setLayoutParams(params);
			
			
			Message m = new Message();
			Picture p = new Picture();
			p.view = view;
			p.params = params;
			m.obj = p;
			m.what = 1;
			handler.sendMessage(m);
		}


	}

	private void AddImageView(ImageView v, String fileName) {
		
		imageViews.put(fileName, v);
	}

	private void CreateImageViews(){
		
		if(imageViews==null){
			imageViews = new HashMap<String, ImageView>();
		}
	}
	
	/**
	 * Runs immediately rather than through the handler, and unknown names are ignored.
	 */
	private void RemoveImageView(String URL){
		
		if(imageViews!=null){
			ImageView v= imageViews.get(URL);
			if(v != null){
				UnityViewLayout.removeView(v);
				imageViews.remove(URL);
			}
		}
	}
	
	/**
	 * The map is dropped at once while the views are removed later on the main thread, so the next
	 * show starts a new map.
	 */
	private void ReleaseImageView(){
		
		if(imageViews!=null){
			handler.sendEmptyMessage(0);

			imageViews = null;
		}
	}

	/**
	 * Carries a view and its frame together in one Message.
	 */
	class Picture{
		View view;
		ViewGroup.LayoutParams params;
	}

}
