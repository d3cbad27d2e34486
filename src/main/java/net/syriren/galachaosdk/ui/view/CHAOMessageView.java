/*
 * Shows one shouted message as a self-removing overlay: it plays the shout sound, fills in the
 * message text and the sender's thumbnail, then moves across with an animation chosen by direction
 * and at random. When the animation ends, or at once for an unlisted direction, the view removes
 * itself from its parent. The message and direction must be set before initView runs, which only
 * the three-argument constructor does; layout-built views keep direction 0 and so remove
 * themselves.
 */
package net.syriren.galachaosdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOMessage;

public class CHAOMessageView extends FrameLayout implements Animation.AnimationListener {
	private View inputView = null;
	private Context mContext;
	/**
	 * Direction codes passed to the three-argument constructor; 0 and any value other than 1 or 2
	 * skip the animation.
	 */
	public static final int CHAOShoutAnimationDirectionUnknown = 0;
	public static final int CHAOShoutAnimationDirectionLeftToRight = 1;
	public static final int CHAOShoutAnimationDirectionRightToLeft = 2;
    
	private CHAOMessage message;
	int direction;
	private int messageDestination;

    TextView msgView;
    ImageView thumbnailView;
    CHAOMessage msg;

	public int getMessageDestination() {
		return messageDestination;
	}

	public void setMessageDestination(int messageDestination) {
		this.messageDestination = messageDestination;
	}

	public CHAOMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.initView();
	}

	public CHAOMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.initView();
	}
	/**
	 * Fields are set before initView because initView reads message and direction.
	 */
	public CHAOMessageView(Context context, CHAOMessage msg, int direction) {
		super(context);
		message = msg;
		this.direction = direction;
		mContext = context;
		this.initView();
	}
	
	private void initView() {

		// The sound plays on every construction, including views that then remove themselves
		// without animating.
		ChaoSDK.playSound(ChaoSDK.CHAOSDKSoundShout);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true adds the layout as this FrameLayout's child and returns
		// this view, so the lookups below search it.
		inputView = inflater.inflate(R.layout.chao_message_view, this, true);
		msgView = (TextView)inputView.findViewById(R.id.chao_message_view_content);
		// A view inflated from a layout has no message.
		msgView.setText(message == null ? null : message.text);
		msgView.setTextColor(Color.WHITE);
		msgView.setShadowLayer(1.0f, 0.0f, -1.0f, Color.BLACK);
		thumbnailView = (ImageView)inputView.findViewById(R.id.chao_message_view_thumbnail);
		// Without a message or a sender thumbnail URL the thumbnail keeps the layout's image;
		// otherwise it shows the cache's current bitmap, and the listener replaces it on
		// onSuccess.
		if (message != null && message.sender.thumbnailURL != null) {
	    	ImageInfo imageInfo = new ImageInfo(message.sender.sequenceID, message.sender.thumbnailURL);
	    	imageInfo.listener = new ImageCacheListener() {
				@Override
				public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
					thumbnailView.setImageBitmap(bitmap);
				}
			};
	    	Bitmap bmpImage = RemoteImageCache.sharedInstance(mContext).getImage(imageInfo);
			thumbnailView.setImageBitmap(bmpImage);
		}
		
		// ランダムで出力
		double rnd;
        Animation anim;
		
		// Unknown or unlisted directions skip animation. The view removes itself on the UI thread
		// once it is attached, and initView returns before any animation starts.
		switch (direction) {
		case CHAOShoutAnimationDirectionUnknown:
            post(new Runnable() {
                @Override
                public void run() {
                    ((ViewManager) getParent()).removeView(CHAOMessageView.this);
                    try {
                        CHAOMessageView.this.finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
			return;

		case CHAOShoutAnimationDirectionLeftToRight:
			// Math.random() lies in [0, 1), so rnd lies in [0, 3) and its integer part is 0, 1 or
			// 2 with about equal odds; for example 0.5 gives 1.5, which picks case 1, the
			// bottom-to-top path.
			rnd = Math.random() * 3;
			switch ((int) rnd) {
				case 0:
					anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_left_top_to_right_bottom);
					break;
	
			  	case 1:
		   			anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_left_bottom_to_right_top);
			   		break;
	
			  	default:
				   	anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_left_to_right);
				   	break;
	   		}
			break;			

		case CHAOShoutAnimationDirectionRightToLeft:
			rnd = Math.random() * 3;
			switch ((int) rnd) {
				case 0:
		   			anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_right_top_to_left_bottom);
		   			break;
				    
				case 1:
		   			anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_right_bottom_to_left_top);
				   	break;
				    
				default:
				   	anim = AnimationUtils.loadAnimation(mContext,R.anim.anim_right_to_left);
				   	break;
			}  
			break;

		default:
            post(new Runnable() {
                @Override
                public void run() {
                    ((ViewManager) getParent()).removeView(CHAOMessageView.this);
                    try {
                        CHAOMessageView.this.finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                }
            });
            return;
		}
		
		anim.setAnimationListener(this);
		// A repeat count of 1 plays the animation twice, and onAnimationEnd fires only after the
		// second run.
		anim.setRepeatCount(1);
		this.startAnimation(anim);
	}

	// AnimationListener
	public void onAnimationEnd(Animation animation) {
		// Removal is posted rather than done inside the callback, so it runs after the animation
		// callback returns.
		new Handler().post(new Runnable() {
		    public void run() {
		    	((ViewManager)getParent()).removeView(CHAOMessageView.this);
		    	try {
					CHAOMessageView.this.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
		    }
		});
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
