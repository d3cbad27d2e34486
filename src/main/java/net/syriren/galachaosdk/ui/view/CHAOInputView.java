/*
 * Builds the message input panel shown over an Activity: a row of receiver thumbnails, a title
 * naming the destination, and seven tabs whose panes hold canned message buttons. Receivers,
 * sender and destination come from the four-argument constructor and are read once by initView,
 * which wires every listener in one pass. Tapping a message button turns its text into a message
 * from the logged-in user, records it in history, queues it for sending and dismisses the panel.
 * Tabs 0, 5 and 6 do not switch panes; they open the menu, share a screenshot, or close the panel.
 */
package net.syriren.galachaosdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOMessage;
import net.syriren.galachaosdk.model.CHAOMessageTemplate;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.ui.CHAOMenuTableViewActivity;

public class CHAOInputView extends LinearLayout {

    /**
     * Null when built by the layout constructors; initView and both message builders treat null
     * the same as an empty list.
     */
    private ArrayList<CHAOUser> messageReceivers;
    /**
     * Used as both Context and Activity: it inflates the layout, reads resources and starts the
     * menu activity, so each constructor sets it before calling initView.
     */
    private Activity mActivity;
    private View inputView = null;
	private int currentTab;
	private CHAOUser messageSender;
    /**
     * Destination code compared with 1 to 4 in initView; any other value leaves the title empty
     * and logs an error.
     */
    private int messageDestination;

    public CHAOInputView(Activity context) {
		super(context);
		mActivity = context;
		this.initView();
	}

	public CHAOInputView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		this.initView();
	}

	public CHAOInputView(Activity context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = context;
		this.initView();
	}
	
	/**
	 * Fields are assigned before initView because initView reads them to build thumbnails, gate
	 * the tabs and choose the title.
	 */
	public CHAOInputView(Activity context, ArrayList<CHAOUser> receivers, CHAOUser sender, int messageDestination) {
		super(context);
		mActivity = context;
		messageReceivers = receivers;
		messageSender = sender;
		this.messageDestination = messageDestination;
		this.initView();
        Log.v(getClass().getSimpleName(),">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>init messageDestination : "+messageDestination);
	}
	
	private void initView() {
		
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inputView = inflater.inflate(R.layout.chao_input_view, null);
		// The inflated layout is added with full width and wrapped height, so the panel's height
		// follows its content.
		this.addView(inputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        final LinearLayout thumbnailSpace = (LinearLayout)inputView.findViewById(R.id.ll_input_view_thumbnail_space);
		final TextView moreUserLabel = (TextView)inputView.findViewById(R.id.moreUserLabel);
		moreUserLabel.setVisibility(View.GONE);
		// Receivers fill at most 8 slots in portrait and 12 in landscape; on overflow one slot
		// goes to a count label. Example: 10 receivers in portrait give the label "+3" and 7
		// thumbnails, 7 + 3 = 10; exactly 8 show all 8 and no label.
		int maxIteration = 0;
		if( this.messageReceivers != null ) maxIteration = messageReceivers.size();
		int maxThumbnails = 8;
		Configuration config = mActivity.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxThumbnails = 12;
		}
		if( maxIteration > maxThumbnails ){
			// From 100 hidden users up, for example 107 receivers in portrait, the label shows an
			// ellipsis instead of a count.
			if(maxIteration - maxThumbnails + 1 >= 100){
				moreUserLabel.setText("...");
			}else{
				moreUserLabel.setText("+" + (maxIteration - maxThumbnails + 1));
			}
			moreUserLabel.setVisibility(View.VISIBLE);
			maxIteration = maxThumbnails - 1;
		}
		// Each shown receiver gets a 25 by 25 pixel slot even without a thumbnail URL, so the row
		// keeps one slot per shown user.
		for( int index = 0; index < maxIteration ; index++ ) {
			CHAOUser user = messageReceivers.get(index);
			final ImageView image = new ImageView(mActivity);
			image.setLayoutParams(new LinearLayout.LayoutParams(25, 25));
			if (user.thumbnailURL != null) {
		    	ImageInfo imageInfo = new ImageInfo(user.sequenceID, user.thumbnailURL);
		    	imageInfo.listener = new ImageCacheListener() {
					@Override
					public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
						image.setImageBitmap(bitmap);
					}
				};
		    	// The image first shows whatever the cache returns now; the listener sets the
		    	// bitmap again when onSuccess delivers it.
		    	Bitmap bmpImage = RemoteImageCache.sharedInstance(mActivity).getImage(imageInfo);
				image.setImageBitmap(bmpImage);
			}
			thumbnailSpace.addView(image);
		}

		final TabHost tabHost = (TabHost)inputView.findViewById(R.id.tab_host);
	    // setup must run before addTab because this TabHost comes from an inflated layout rather
	    // than a TabActivity.
	    tabHost.setup();
		TabHost.TabSpec spec;
	    
	    // The order of the addTab calls fixes the indices the code below relies on: children 0, 5
	    // and 6 get their own click actions, and 1 to 5 are enabled or disabled together.
	    spec = tabHost.newTabSpec("tag1");
	    spec.setContent(R.id.tab_view1);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconmenu_normal));
	    tabHost.addTab(spec);

	    spec = tabHost.newTabSpec("tag2");
	    spec.setContent(R.id.tab_view2);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconhistory_normal));
	    tabHost.addTab(spec);
		
	    spec = tabHost.newTabSpec("tag3");
	    spec.setContent(R.id.tab_view3);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconsystemdefault_normal));
	    tabHost.addTab(spec);

	    spec = tabHost.newTabSpec("tag4");
	    spec.setContent(R.id.tab_view4);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconcustom1_normal));
	    tabHost.addTab(spec);

	    spec = tabHost.newTabSpec("tag5");
	    spec.setContent(R.id.tab_view5);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconcustom2_normal));
	    tabHost.addTab(spec);

	    spec = tabHost.newTabSpec("tag6");
	    spec.setContent(R.id.tab_view6);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconsharess_normal));
	    tabHost.addTab(spec);
	    
	    spec = tabHost.newTabSpec("tag7");
	    spec.setContent(R.id.tab_view7);
	    spec.setIndicator(null, mActivity.getResources().getDrawable(R.drawable.inputview_iconclose_normal));
	    tabHost.addTab(spec);


	    // Put background for tab
	    for (int i=0;i<tabHost.getTabWidget().getChildCount();i++) {

	        // The first and last tab get their end-piece backgrounds, and the five between share
	        // the normal one.
	        View view = tabHost.getTabWidget().getChildAt(i);
	        if (i == 0) {
	            view.setBackgroundResource(R.drawable.btn_tab_left);
	        }
	        else if (i == tabHost.getTabWidget().getChildCount() - 1) {
	            view.setBackgroundResource(R.drawable.btn_tab_right);
	        }
	        else {
	            view.setBackgroundResource(R.drawable.btn_tab_normal);
	        }
	    }

		// Setting a click listener on a tab's indicator view replaces the TabHost's own handling,
		// so tapping tab 0 dismisses the panel and opens the menu activity instead of switching
		// panes; its pane is shown only through setCurrentTab(0) below.
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() 
		{      
			public void onClick(View v) 
			{
				ChaoSDK.dismissCHAOInputViewAnimated(mActivity, true);
				Intent intent = new Intent(mActivity.getApplicationContext(), CHAOMenuTableViewActivity.class);
				mActivity.startActivity(intent);
			}	
		});			 

		// The share tab builds a message from the default share template, addressed to no one when
		// the receiver list is null or empty; the panel is dismissed with animation before the
		// screenshot share view is presented.
		tabHost.getTabWidget().getChildAt(5).setOnClickListener(new View.OnClickListener() 
		{      
			public void onClick(View v) 
			{
				CHAOMessageTemplate msgTmp = ChaoSDK.sharedInstance(mActivity).modelContext.defaultShareMessageTemplate;
				CHAOMessage msg = new CHAOMessage();
				if( messageReceivers == null || messageReceivers.size() == 0 ) {
					msg.initWithSender(ChaoSDK.sharedInstance(mActivity).modelContext.loginUser , null, messageDestination, msgTmp);
				} else {
					msg.initWithSender(ChaoSDK.sharedInstance(mActivity).modelContext.loginUser , messageReceivers, messageDestination, msgTmp);
				}

				ChaoSDK.dismissCHAOInputViewAnimated(mActivity, true);
				ChaoSDK.sharedInstance(mActivity).presentShareViewControllerAfterTakingScreenShotWithMessage(msg, 0);
			}
		});			 

		// The close tab only dismisses, and the gating below never disables it, so the panel can
		// always be closed.
		tabHost.getTabWidget().getChildAt(6).setOnClickListener(new View.OnClickListener() 
		{      
			public void onClick(View v) 
			{
				ChaoSDK.dismissCHAOInputViewAnimated(mActivity, true);
			}
		});			 
		
		final TextView noticeLabel = (TextView)inputView.findViewById(R.id.tv_tab1);
        final TextView targetIndicatorLabel = (TextView)inputView.findViewById(R.id.tv_input_view_title);
		final Button loginButton = (Button)inputView.findViewById(R.id.btn_tab1_login);
		// The login button in the panel opens the SDK menu view with animation.
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChaoSDK.sharedInstance(mActivity).presentMenuViewControllerAnimated(true);			
			}
		});
		// destinations: 1 private, 2 online friends, 3 session, 4 direct message
		if( messageDestination == 2 && ChaoSDK.sharedInstance(mActivity).modelContext.loginUser.userPrivilege == CHAOUser.CHAOUserPrivilegeGuest ) {
	        // This guest case and the two below share one outcome: a notice text, tabs 1 to 5
	        // disabled and tab 0 selected, leaving tabs 0 and 6 usable. A guest sending to online
	        // friends is blocked whatever the receivers are.
	        noticeLabel.setText(mActivity.getResources().getString(R.string.lets_register_to_send_a_message_to_friends));
			tabHost.getTabWidget().getChildAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildAt(4).setEnabled(false);
			tabHost.getTabWidget().getChildAt(5).setEnabled(false);
			tabHost.setCurrentTab(0);
		} else if( messageDestination == 3 && (messageReceivers == null || messageReceivers.size() == 0) ) {
	        noticeLabel.setText(mActivity.getResources().getString(R.string.there_are_no_users_have_joined_the_same_room));
			tabHost.getTabWidget().getChildAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildAt(4).setEnabled(false);
			tabHost.getTabWidget().getChildAt(5).setEnabled(false);
			tabHost.setCurrentTab(0);
		} else if(messageDestination == 4 && (messageReceivers == null || messageReceivers.size() == 0)){
	        noticeLabel.setText(mActivity.getResources().getString(R.string.destination_is_not_specified));
			tabHost.getTabWidget().getChildAt(1).setEnabled(false);
			tabHost.getTabWidget().getChildAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildAt(3).setEnabled(false);
			tabHost.getTabWidget().getChildAt(4).setEnabled(false);
			tabHost.getTabWidget().getChildAt(5).setEnabled(false);
			tabHost.setCurrentTab(0);
			// Only the direct-message case hides the login button; INVISIBLE keeps its space in
			// the layout.
			loginButton.setVisibility(View.INVISIBLE);
		} else {
			// Otherwise the notice is cleared, tabs 1 to 5 are enabled and tab 2 is selected; for
			// example, destination 3 with two receivers lands here.
			noticeLabel.setText("");
			tabHost.getTabWidget().getChildAt(1).setEnabled(true);
			tabHost.getTabWidget().getChildAt(2).setEnabled(true);
			tabHost.getTabWidget().getChildAt(3).setEnabled(true);
			tabHost.getTabWidget().getChildAt(4).setEnabled(true);
			tabHost.getTabWidget().getChildAt(5).setEnabled(true);
			tabHost.setCurrentTab(2);
		}
		
		// One listener serves every message button, and the tapped button's text becomes the
		// message text, so a button label is sent as is. The steps run in order: record in
		// history, queue for sending, then dismiss without animation.
		final View.OnClickListener messageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btn = (Button)v;
				String msg = btn.getText().toString();
				if( msg != null ) {
					CHAOMessage message = new CHAOMessage();
					//TODO setup messageSender
					if( messageReceivers == null || messageReceivers.size() == 0 ) {
						message.initWithSender(ChaoSDK.sharedInstance(mActivity).modelContext.loginUser , null, messageDestination, msg);							
					} else {
						message.initWithSender(ChaoSDK.sharedInstance(mActivity).modelContext.loginUser , messageReceivers, messageDestination, msg);							
					}

					ChaoSDK.sharedInstance(mActivity).modelContext.addMessageToHistory(message);
					ChaoSDK.sharedInstance(mActivity).messageQueue.addSendingMessage(message);
					ChaoSDK.sharedInstance(mActivity).dismissCHAOInputViewAnimated(false);
				}
			}
		};

		final LinearLayout history = (LinearLayout)inputView.findViewById(R.id.ll_input_view_history);
		// Each container is emptied before filling, and a null list from
		// templateMessageTextsForTab leaves it empty; the same steps repeat below for the system
		// default and the two custom lists.
		history.removeAllViews();
		ArrayList<String> msgHistory = ChaoSDK.sharedInstance(mActivity).templateMessageTextsForTab(ChaoSDK.CHAOInputViewTabHistory);
		if( msgHistory != null ) {
			for( int i = 0 ; i < msgHistory.size() ; i++ ) {
				Button btn = new Button(mActivity);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setBackgroundResource(R.drawable.inputviewballoonnormal);
				btn.setText(msgHistory.get(i));
				btn.setOnClickListener(messageClickListener);
				history.addView(btn);
			}
		}

		final LinearLayout systemDefault = (LinearLayout)inputView.findViewById(R.id.ll_input_view_default);
		systemDefault.removeAllViews();
		ArrayList<String> msgDefault = ChaoSDK.sharedInstance(mActivity).templateMessageTextsForTab(ChaoSDK.CHAOInputViewTabSystemDefault);
		if( msgDefault != null ) {
			for( int i = 0 ; i < msgDefault.size() ; i++ ) {
				Button btn = new Button(mActivity);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setBackgroundResource(R.drawable.inputviewballoonnormal);
				btn.setText(msgDefault.get(i));
				btn.setOnClickListener(messageClickListener);
				systemDefault.addView(btn);
			}
		}

		final LinearLayout custom1 = (LinearLayout)inputView.findViewById(R.id.ll_input_view_custom1);
		custom1.removeAllViews();
		ArrayList<String> msgCustom1 = ChaoSDK.sharedInstance(mActivity).templateMessageTextsForTab(ChaoSDK.CHAOInputViewTabCustom1);
		if( msgCustom1 != null ) {
			for( int i = 0 ; i < msgCustom1.size() ; i++ ) {
				Button btn = new Button(mActivity);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setBackgroundResource(R.drawable.inputviewballoonnormal);
				btn.setText(msgCustom1.get(i));
				btn.setOnClickListener(messageClickListener);
				custom1.addView(btn);
			}
		}

		final LinearLayout custom2 = (LinearLayout)inputView.findViewById(R.id.ll_input_view_custom2);
		custom2.removeAllViews();
		ArrayList<String> msgCustom2 = ChaoSDK.sharedInstance(mActivity).templateMessageTextsForTab(ChaoSDK.CHAOInputViewTabCustom2);
		if( msgCustom2 != null ) {
			for( int i = 0 ; i < msgCustom2.size() ; i++ ) {
				Button btn = new Button(mActivity);
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				btn.setBackgroundResource(R.drawable.inputviewballoonnormal);
				btn.setText(msgCustom2.get(i));
				btn.setOnClickListener(messageClickListener);
				custom2.addView(btn);
			}
		}
		
		ChaoSDK.sharedInstance(mActivity).modelContext.customMessageTextLists.get(1);
		
		Log.d(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++pre switch messagedestination : "+messageDestination);
		
		// The title follows the destination code; destination 4 always shows the not-specified
		// text, with or without receivers.
		switch (messageDestination) {
			case 1:
				Log.d(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++CHAOMessageDestinationPrivate");
				targetIndicatorLabel.setText(mActivity.getResources().getString(R.string.tweet_colon));
				break;
			case 2:
				Log.d(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++CHAOMessageDestinationOnlineFriends");
				targetIndicatorLabel.setText(mActivity.getResources().getString(R.string.send_to_friends_colon));
				break;
			case 3:
				Log.d(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++CHAOMessageDestinationSession");
				targetIndicatorLabel.setText(mActivity.getResources().getString(R.string.members_of_the_room_colon));
				break;
			case 4:
				Log.d(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++CHAOMessageDestinationDirectMessage");
				targetIndicatorLabel.setText(mActivity.getResources().getString(R.string.destination_is_not_specified));
                break;
			default:
				Log.e(this.getClass().getSimpleName(), "++++++++++++++++++++++++++++Invalid destination!!");
				targetIndicatorLabel.setText(null);
				break;
		}
	}
}
