/*
 * Shows a full-screen translucent popup for one CHAOUser, where the status label and the two
 * action buttons depend on how the login user relates to that user. onCreate looks up the views
 * and builds the two confirmation dialogs in setLayout. It then fills in the name, bio and
 * thumbnail and creates the request pool. onStart runs layoutSubviews, which reads the
 * relationship from the SDK's model context and picks labels, colours and click handlers. Button
 * handlers either leave the popup (profile editing, messaging) or call the friend, block and
 * unblock endpoints on the shared API client with the user's sequence ID. On a 200 response the
 * block, unblock, accept and ignore handlers update the model context and rerun layoutSubviews, so
 * the buttons follow the new state.
 */
package net.syriren.galachaosdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOModelContext;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIClientExecutionPool;
import net.syriren.galachaosdk.network.CHAOAPIResponse;

public class CHAOProfilePopupDialog extends Dialog {
	
	private View rootView;
	
	/**
	 * User shown in the popup; it is null with the one-argument constructor, a case the others
	 * branch of layoutSubviews handles with a loading text.
	 */
	private CHAOUser cUser;
	
	/**
	 * Context given to the constructor; used for string resources, toasts, the image cache and
	 * starting the editing activity.
	 */
	private Context context;
	
	private TextView userNicknameLabel;
	private TextView userStatusLabel;
	private ImageView ivThumbnail;
	private FrameLayout bioView;
	private TextView tvBio;
	
	private ImageView btnClose;
	private Button customButton1;
	private Button customButton2;
	
	/**
	 * Caller's listeners, applied in onCreate through setClickListener; layoutSubviews later
	 * replaces customButton1's listener in every branch it handles.
	 */
	private View.OnClickListener mEditProfileClickListener;
	private View.OnClickListener mCloseClickListener;
	
	/**
	 * Builders for the confirmation dialogs, created in setLayout; each show() call on a builder
	 * creates and shows a new AlertDialog.
	 */
	private AlertDialog.Builder blockDialog;
	private AlertDialog.Builder friendRequestRejectDialog;
	
	/**
	 * Created at the end of onCreate; the friend request, unblock and accept handlers add their
	 * request identifiers to it.
	 */
	private CHAOAPIClientExecutionPool executionPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // A new LayoutParams carrying the dim flag is applied to the window, so the content behind
        // the popup is darkened.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //The percentage of the dim amount so far example:  0.8f is 80%.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        
        setCanceledOnTouchOutside(true);
        
        // setLayout must run before setProfile and setClickListener, because both write to views
        // that are null until setLayout looks them up.
        LayoutInflater inf = getLayoutInflater();
        rootView = inf.inflate(R.layout.chao_profile_popup_view, null);
        setContentView(rootView);
        
        // Set Layout
        setLayout();
        
        // Set profile
        setProfile(cUser);
        
        // Set Click Listener
        setClickListener(mEditProfileClickListener, mCloseClickListener);
        
        // Built last; the handlers that use it are reached only through clicks, which come after
        // onCreate.
        executionPool = new CHAOAPIClientExecutionPool().initWithAPIClient(ChaoSDK.sharedInstance(getOwnerActivity()).apiClient);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the dialog starts, so the status and buttons are recomputed from the
		// model context whenever it is shown.
		layoutSubviews();
	}
	
	/**
	 * Sets bio visibility, status label, button texts, listeners and backgrounds. A pending friend
	 * request takes precedence over the relationship value. Only the self, blocked, tentative
	 * friend, friend and others relationships are handled; any other value leaves the views as
	 * they were last set.
	 */
	protected void layoutSubviews() {
		super.onStart();
		
		// Show the bio only when the user has one
		if (cUser!=null && cUser.bio !=null && cUser.bio.trim().length()>0) {
			tvBio.setText(cUser.bio.trim());
			bioView.setVisibility(View.VISIBLE);
		} else {
			bioView.setVisibility(View.INVISIBLE);
		}
		
		// Pending request: ignore first asks for confirmation, while approve sends the accept
		// answer right away.
		if (ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.isPendingFriendRequestUser(cUser)) {
			userStatusLabel.setText(context.getResources().getString(R.string.friend_request_is_coming));
			userStatusLabel.setTextColor(Color.rgb(0, 169, 193));
			customButton1.setText(context.getResources().getString(R.string.ignore));
	        customButton1.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	            {
	        		requestRejectButtonDidPushed();
	            }
	        });
	        customButton2.setText(context.getResources().getString(R.string.approve));
	        customButton2.setOnClickListener(new View.OnClickListener()
	        {
	        	public void onClick(View v)
	            {
	        		requestAcceptButtonDidPushed();
	            }
	        });
	        customButton2.setVisibility(View.VISIBLE);
	        // Alpha 0 makes the thumbnail background fully transparent; only the self branch
	        // colours it, by privilege.
	        ivThumbnail.setBackgroundColor(Color.argb(0, 255, 255, 255));
		} else {
	        int relationToUser = ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.relationshipBetweenUser(cUser);
			switch (relationToUser) {
			// Self: the only action offered is editing the profile.
			case CHAOModelContext.CHAOUserRelationshipSelf :
				userStatusLabel.setText(context.getResources().getString(R.string.you));
				userStatusLabel.setTextColor(Color.GRAY);
				customButton1.setText(context.getResources().getString(R.string.edit_profile));
		        customButton1.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		editProfileButtonDidSelect();
		            }
		        });
		        // GONE removes the second button from the layout, unlike INVISIBLE, which would
		        // keep its space.
		        customButton2.setVisibility(View.GONE);
				customButton2.setBackgroundResource(R.drawable.form_button);
				// Only the guest, normal and authorized privileges change the thumbnail background;
				// other values keep the previous one.
				switch (cUser.userPrivilege) {
				case CHAOUser.CHAOUserPrivilegeGuest: {
					ivThumbnail.setBackgroundColor(Color.rgb(255, 255, 255));
					break;
				}	
				
				case CHAOUser.CHAOUserPrivilegeNormal: {
					ivThumbnail.setBackgroundColor(Color.rgb(204, 229, 149));
					break;
				}

				case CHAOUser.CHAOUserPrivilegeAuthorized: {
					ivThumbnail.setBackgroundColor(Color.rgb(254, 221, 93));
					break;
				}
				}
				break;
			
			case CHAOModelContext.CHAOUserRelationshipBlocked :
				userStatusLabel.setText(context.getResources().getString(R.string.blocking));
				userStatusLabel.setTextColor(Color.rgb(217, 63, 64));
				// Hidden again even if the bio check above showed it, so a blocked user's bio is
				// never visible.
				bioView.setVisibility(View.INVISIBLE);
				customButton1.setText(context.getResources().getString(R.string.unblock));
		        customButton1.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		unblockButtonDidSelect();
		            }
		        });
		        customButton2.setVisibility(View.GONE);
				customButton2.setBackgroundResource(R.drawable.form_button);
				ivThumbnail.setBackgroundColor(Color.argb(0, 255, 255, 255));
				break;
				
			// Tentative friend: block and become friends, each enabled or disabled by the guest
			// checks below.
			case CHAOModelContext.CHAOUserRelationshipTentativeFriend :
				userStatusLabel.setText(context.getResources().getString(R.string.played_with_recently));
				userStatusLabel.setTextColor(Color.GRAY);
				customButton1.setText(context.getResources().getString(R.string.block));
		        customButton1.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		blockButtonDidPushed();
		            }
		        });
		        customButton2.setText(context.getResources().getString(R.string.become_friends));
		        customButton2.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		requestFriendButtonDidSelect();
		            }
		        });
		        customButton2.setVisibility(View.VISIBLE);
		        // "Become friends" is enabled when either side is a guest. Otherwise it stays
		        // visible with the disabled drawable and no listener.
		        if ((cUser.userPrivilege==CHAOUser.CHAOUserPrivilegeGuest) ||
		        		(ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.loginUser.userPrivilege==CHAOUser.CHAOUserPrivilegeGuest)) {
					customButton2.setBackgroundResource(R.drawable.form_button);
				} else {
					customButton2.setBackgroundResource(R.drawable.form_button_disabled);
					customButton2.setOnClickListener(null);
				}
		        // "Block" is enabled only when the login user is a guest.
		        if (ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.loginUser.userPrivilege==CHAOUser.CHAOUserPrivilegeGuest) {
					customButton1.setBackgroundResource(R.drawable.form_button);
				} else {
					customButton1.setBackgroundResource(R.drawable.form_button_disabled);
					customButton1.setOnClickListener(null);
				}
		        ivThumbnail.setBackgroundColor(Color.argb(0, 255, 255, 255));
				break;
				
			// Friend: block is always wired up, and the greeting depends on whether the user is
			// online.
			case CHAOModelContext.CHAOUserRelationshipFriend :
				customButton1.setText(context.getResources().getString(R.string.block));
		        customButton1.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		blockButtonDidPushed();
		            }
		        });
		        customButton2.setText(context.getResources().getString(R.string.greet));
		        customButton2.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		sendMessageButtonDidSelect();
		            }
		        });
				// Greeting is possible only with an online friend; when offline the button stays
				// visible with the disabled drawable and no listener.
				if (cUser.isOnline) {
					userStatusLabel.setText(context.getResources().getString(R.string.online));
					userStatusLabel.setTextColor(Color.rgb(118, 186, 7));
					customButton2.setBackgroundResource(R.drawable.form_button);
				} else {
					userStatusLabel.setText(context.getResources().getString(R.string.offline));
					userStatusLabel.setTextColor(Color.LTGRAY);
					customButton2.setBackgroundResource(R.drawable.form_button_disabled);
					customButton2.setOnClickListener(null);
				}
				customButton2.setVisibility(View.VISIBLE);
		        ivThumbnail.setBackgroundColor(Color.argb(0, 255, 255, 255));
				break;
				
			case CHAOModelContext.CHAOUserRelationshipOthers :
				// Others get an empty status text; the red colour only matters once text is set
				// here by a later run.
				userStatusLabel.setText("");
				userStatusLabel.setTextColor(Color.rgb(217, 63, 64));
		        customButton1.setText(context.getResources().getString(R.string.become_friends));
		        customButton1.setOnClickListener(new View.OnClickListener()
		        {
		        	public void onClick(View v)
		            {
		        		requestFriendButtonDidSelect();
		            }
		        });
				customButton2.setVisibility(View.GONE);
				// Here a guest on either side disables the button. Without a user it keeps the
				// enabled drawable, but it is hidden further down.
				if ((cUser!=null) && ((cUser.userPrivilege==CHAOUser.CHAOUserPrivilegeGuest) ||
		        		(ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.loginUser.userPrivilege==CHAOUser.CHAOUserPrivilegeGuest))) {
					customButton1.setBackgroundResource(R.drawable.form_button_disabled);
					customButton1.setOnClickListener(null);
				} else {
					customButton1.setBackgroundResource(R.drawable.form_button);
				}
		        ivThumbnail.setBackgroundColor(Color.argb(0, 255, 255, 255));
		        // Unlike the other branches, this one also sets the nickname and reloads the
		        // thumbnail, so a null user shows the loading text with both buttons hidden.
		        if (cUser==null) {
		            userNicknameLabel.setText(context.getResources().getString(R.string.getting_information));
		            customButton1.setVisibility(View.GONE);
		            customButton2.setVisibility(View.GONE);
		            
				} else {
		            userNicknameLabel.setText(cUser.nickname);
		            customButton1.setVisibility(View.VISIBLE);
		            customButton2.setVisibility(View.GONE);
		            if (cUser.thumbnailURL!=null) {
		            	// Downloading thumbnail
		            	ImageInfo imageInfo = new ImageInfo(cUser.sequenceID, cUser.thumbnailURL);
						imageInfo.listener = new ImageCacheListener() {
							public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
								ivThumbnail.setImageBitmap(bitmap);
							}
						};
						// The bitmap returned by the cache is shown at once; if the cache later
						// calls onSuccess, the listener replaces it with the delivered bitmap.
						Bitmap bmpImage = RemoteImageCache.sharedInstance(context).getImage(imageInfo);
						ivThumbnail.setImageBitmap(bmpImage);
		            }
				}
				break;
			}
		}
	}
	
	/**
	 * Dismisses first, then hands the SDK's input view a one-element list holding cUser.
	 */
	protected void sendMessageButtonDidSelect() {
		dismiss();
		
		ArrayList<CHAOUser> users = new ArrayList<CHAOUser>();
		users.add(cUser);
		ChaoSDK.sharedInstance(getOwnerActivity()).presentCHAOInputViewForUsers(users, 4);
	}
	
	/**
	 * Sends a friend request for cUser's sequence ID; only a 200 response gives feedback, as a
	 * short toast, and the buttons are not laid out again.
	 */
	protected void requestFriendButtonDidSelect() {
		Hashtable<String, String> friendsRequestsParam = new Hashtable<String, String>();
        friendsRequestsParam.put("seq_id", cUser.sequenceID);
        String executingAPIIdentifier = ChaoSDK.sharedInstance(getOwnerActivity()).apiClient.api_friends_request(friendsRequestsParam, new CHAOAPIClient.CHAOAPIClientListener()
        {
	        	public void onComplete(CHAOAPIResponse chaoAPIResponse)
        		{
        			switch (chaoAPIResponse.responseCode) {
        			case 200:
    					Toast.makeText(context, 
    							context.getResources().getString(R.string.sent_a_friend_request), 
    							Toast.LENGTH_SHORT).show();
        				break;
        				
        			default:
        				break;
        			}
        		}
        });
        executionPool.addRequestIdentifier(executingAPIIdentifier);
	}
	
	protected void blockButtonDidPushed() {
		blockDialog.show();
	}
	
	/**
	 * Sends an unblock for cUser's sequence ID; other response codes leave the popup unchanged.
	 */
	protected void unblockButtonDidSelect() {
		Hashtable<String, String> friendsUnblockAnswerParam = new Hashtable<String, String>();
        friendsUnblockAnswerParam.put("seq_id", cUser.sequenceID);
        String executingAPIIdentifier = ChaoSDK.sharedInstance(getOwnerActivity()).apiClient.api_friends_unblock(
        		friendsUnblockAnswerParam, new CHAOAPIClient.CHAOAPIClientListener()
        {
	        	public void onComplete(CHAOAPIResponse chaoAPIResponse)
        		{
        			switch (chaoAPIResponse.responseCode) {
        			case 200:
        				// Cleared and pushed to the model context before layoutSubviews reads the
        				// relationship again, so the popup can leave the blocked branch.
        				cUser.isBlocked = false;
        				ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.updateAllUsersWithUser(cUser);
        				layoutSubviews();
        				break;
        				
        			default:
        				break;
        			}
        		}
        });
        executionPool.addRequestIdentifier(executingAPIIdentifier);
	}
	
	/**
	 * Dismisses the popup and opens profile editing; FLAG_ACTIVITY_CLEAR_TOP finishes any
	 * activities above an existing instance of it in the task.
	 */
	protected void editProfileButtonDidSelect() {
		dismiss();
		
		Intent intent = new Intent(context, CHAOMenuProfileEditingTableViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Answers the pending request with action "accept"; on 200 the model context records the
	 * acceptance and the buttons are laid out again.
	 */
	protected void requestAcceptButtonDidPushed() {
		Hashtable<String, String> friendsPendingAnswerParam = new Hashtable<String, String>();
        friendsPendingAnswerParam.put("seq_id", cUser.sequenceID);
        friendsPendingAnswerParam.put("action", "accept");
        String executingAPIIdentifier = ChaoSDK.sharedInstance(getOwnerActivity()).apiClient.api_friends_pending_answer(
        		friendsPendingAnswerParam, new CHAOAPIClient.CHAOAPIClientListener()
        {
	        	public void onComplete(CHAOAPIResponse chaoAPIResponse)
        		{
        			switch (chaoAPIResponse.responseCode) {
        			case 200:
        				// Recorded in the model context before relayout, since layoutSubviews
        				// reads the pending state and relationship from there.
        				ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.respondToFriendRequestOfUser(
        						cUser, true);
        				layoutSubviews();
        				break;
        				
        			default:
        				break;
        			}
        		}
        });
        executionPool.addRequestIdentifier(executingAPIIdentifier);
	}

	protected void requestRejectButtonDidPushed() {
		friendRequestRejectDialog.show();
	}

	protected void cancelButtonDidSelect() {
		dismiss();
	}
    
    /**
     * Leaves cUser and both listeners null, so setProfile and setClickListener change nothing
     * during onCreate.
     */
    public CHAOProfilePopupDialog(Context context) {
	    super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
    }
    
    /**
     * The translucent full-screen theme lets the dimmed window cover the whole screen behind the
     * popup layout.
     */
    public CHAOProfilePopupDialog(Context context, CHAOUser user,
    		View.OnClickListener mEditProfileClickListener,
    		View.OnClickListener mCloseClickListener) {
	    super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.context = context;
		this.cUser = user;
		this.mEditProfileClickListener = mEditProfileClickListener;
		this.mCloseClickListener = mCloseClickListener;
    }
    
	/**
	 * Must run after setLayout, because its views are null before then. A null user changes
	 * nothing, and a user without a thumbnail URL keeps whatever image the view already had.
	 */
	public void setProfile(CHAOUser user) {
		if (user!=null) {
            userNicknameLabel.setText(user.nickname);
            tvBio.setText(user.bio);
            if (user.thumbnailURL!=null) {
            	// Download thumbnail
            	ImageInfo imageInfo = new ImageInfo(user.sequenceID, user.thumbnailURL);
				imageInfo.listener = new ImageCacheListener() {
					public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
						ivThumbnail.setImageBitmap(bitmap);
					}
				};
				Bitmap bmpImage = RemoteImageCache.sharedInstance(context).getImage(imageInfo);
				ivThumbnail.setImageBitmap(bmpImage);
            }
		}
	}
	
	/**
	 * Applied only when both listeners are non-null; if either is null neither button changes. It
	 * needs setLayout to have run, like setProfile.
	 */
	public void setClickListener(View.OnClickListener mEditProfileClickListener,
			View.OnClickListener mCloseClickListener) {
		if (mEditProfileClickListener!=null && mCloseClickListener!=null) {
			btnClose.setOnClickListener(mCloseClickListener);
			customButton1.setOnClickListener(mEditProfileClickListener);
		}
	}

	/**
	 * Builds the two confirmation dialogs, then finds the views; the dialog handlers read cUser
	 * when pressed, not when built.
	 */
	private void setLayout() {
		blockDialog = new AlertDialog.Builder(context);
		blockDialog.setMessage(context.getResources().getString(R.string.do_you_want_to_block)); 
		blockDialog.setNegativeButton(context.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
			    dialog.dismiss(); 
			} 
		}); 
		blockDialog.setPositiveButton(context.getResources().getString(R.string.block), 
				new DialogInterface.OnClickListener() { 
			// Block sends the request and closes the confirmation at once; on 200 the user is
			// marked blocked, pushed to the model context, and the buttons are laid out again.
			public void onClick(DialogInterface dialog, int which) { 
				Hashtable<String, String> friendsBlockParam = new Hashtable<String, String>();
				friendsBlockParam.put("seq_id", cUser.sequenceID);
				ChaoSDK.sharedInstance(getOwnerActivity()).apiClient.api_friends_block(
						friendsBlockParam, new CHAOAPIClient.CHAOAPIClientListener() {
							public void onComplete(CHAOAPIResponse chaoAPIResponse) {
								switch (chaoAPIResponse.responseCode) {
								case 200:
									cUser.isBlocked = true;
									ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.updateAllUsersWithUser(cUser);
									layoutSubviews();
									break;	
								
								default:
									break;
								}
							}
				});
			    dialog.dismiss(); 
			} 
		});
		
		friendRequestRejectDialog = new AlertDialog.Builder(context);
		friendRequestRejectDialog.setMessage(context.getResources().getString(R.string.do_you_ignore_a_friend_request)); 
		friendRequestRejectDialog.setNegativeButton(context.getResources().getString(R.string.cancel), 
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
			    dialog.dismiss(); 
			} 
		});
		friendRequestRejectDialog.setPositiveButton(context.getResources().getString(R.string.ignore),
				new DialogInterface.OnClickListener() { 
			// Ignore answers the pending request with action "ignore"; on 200 the model context
			// records a refusal and the buttons are laid out again.
			public void onClick(DialogInterface dialog, int which) { 
				Hashtable<String, String> friendsBlockParam = new Hashtable<String, String>();
				friendsBlockParam.put("seq_id", cUser.sequenceID);
				friendsBlockParam.put("action", "ignore");
				ChaoSDK.sharedInstance(getOwnerActivity()).apiClient.api_friends_pending_answer(
						friendsBlockParam, new CHAOAPIClient.CHAOAPIClientListener() {
							public void onComplete(CHAOAPIResponse chaoAPIResponse) {
								switch (chaoAPIResponse.responseCode) {
								case 200:
									ChaoSDK.sharedInstance(getOwnerActivity()).modelContext.respondToFriendRequestOfUser(
											cUser, false);
									layoutSubviews();
									break;	
								
								default:
									break;
								}
							}
				});
			    dialog.dismiss(); 
			} 
		}); 
		
		ivThumbnail = (ImageView) rootView.findViewById(R.id.iv_profile_popup_thumbnail);
		
        userNicknameLabel = (TextView) rootView.findViewById(R.id.tv_profile_popup_nickname);
		userStatusLabel = (TextView) rootView.findViewById(R.id.tv_profile_popup_status);
        
		btnClose = (ImageView) rootView.findViewById(R.id.iv_profile_popup_x);
		
		customButton1 = (Button) rootView.findViewById(R.id.btn_profile_popup1);
		// Both buttons start with light grey text, and the second button stays hidden and the bio
		// invisible until layoutSubviews decides.
		customButton1.setTextColor(Color.rgb(200, 200, 200));
		
		customButton2 = (Button) rootView.findViewById(R.id.btn_profile_popup2);
		customButton2.setTextColor(Color.rgb(200, 200, 200));
		customButton2.setVisibility(View.GONE);
		
		bioView = (FrameLayout) rootView.findViewById(R.id.ll_profile_popup_bio);
		bioView.setVisibility(View.INVISIBLE);
		
		tvBio = (TextView) rootView.findViewById(R.id.tv_profile_popup_bio);
		tvBio.setTextColor(Color.rgb(56, 84, 135));
	}
}
