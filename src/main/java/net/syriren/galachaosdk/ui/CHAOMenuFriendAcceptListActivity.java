/*
 * Shows the pending friend requests from the SDK's shared model context as a plain list, one row
 * per requesting user. getAllData builds the rows, or returns null after writing a no-requests
 * message into the description TextView. The adapter treats null as an empty list. onResume, also
 * run from the profile dismiss callback, reloads the rows into the existing adapter. Tapping a
 * user row reads the CHAOUser from its view tag and opens that user's profile.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.ui.list.Composer;
import net.syriren.galachaosdk.util.Util;

public class CHAOMenuFriendAcceptListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    SectionComposerAdapter adapter;
    /**
     * Holds the model's pending request list as read by the most recent getAllData call.
     */
    ArrayList<CHAOUser> pendingUsers;
	ListView lsComposer;
	TextView textView;
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.chao_menu_friend_accept_list_activity);  
        findViewById(R.id.right_bar_btn_item).setOnClickListener(this);
		textView = (TextView) findViewById(R.id.textViewDesc);
		lsComposer = (ListView) findViewById(R.id.lsComposer);
		List<Composer> data = getAllData();
		// Uses the item_composer2 row layout and a plain ListView, so there are no section headers
		// here.
		adapter = new SectionComposerAdapter(this,R.layout.item_composer2, data);
		lsComposer.setAdapter(adapter);
		lsComposer.setOnItemClickListener(this);
		if(android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {  
	        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Replacing items before notifyDataSetChanged makes getCount pick up the new rows. A null
		// value shows an empty list.
		adapter.items = getAllData();
		adapter.notifyDataSetChanged();
		lsComposer.invalidateViews();
	}
    
	@Override 
    protected void onDestroy() { 
        super.onDestroy();
        ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
        ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
    }
    
	/**
	 * Returns one Composer per pending user, or null when the model's list is null or empty.
	 */
	public List<Composer> getAllData(){
		pendingUsers = ChaoSDK.sharedInstance(this).modelContext.pendingFriendRequests;
		if(pendingUsers != null && pendingUsers.size() > 0) {
			// Clears any no-requests message left over from an earlier refresh that found nothing.
			textView.setText("");
			ArrayList<Composer> list = new ArrayList<Composer>();
	 		for(int i=0;i<pendingUsers.size();i++) {
	 			list.add(new Composer(pendingUsers.get(i)));
	 		}
			return list;
	 	} else{
	 		String message = getApplicationContext().getResources().getString(R.string.there_are_no_friend_requests);
			textView.setText(message);
			return null;
	 	}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_bar_btn_item) {
	        Log.d("GALA_TAG", "Button Pushed");
	        // Tells the SDK that the popup is closing, then finishes the activity.
	        ChaoSDK.sharedInstance(this).delegateDidCloseUserPopup();
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Util.logD("js", "position : " + position + " id : " + id + "  view:" + view.getId() + "  " + view.getTag());
		// Only rows built from a user carry a tag, so a null tag means the tap is ignored.
		CHAOUser user = (CHAOUser)view.getTag();
		if(user != null) {
			ChaoSDK.sharedInstance(this).presentProfileView(user, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Reloads the requests after the profile closes, using the same steps as
					// onResume.
					onResume();
				}
			});
		}
	}
	
	 /**
	  * Flat adapter over the Composer list. The inflater is obtained once from the given context,
	  * and the same layout is used for every row.
	  */
	 class SectionComposerAdapter extends BaseAdapter {
	        private Context context;
	        private List<Composer> items;
	        private LayoutInflater inflater;
	        private int layoutId;

	        public SectionComposerAdapter(Context ctx, int layoutResId, List<Composer> objects) {
	            context = ctx;
	            layoutId = layoutResId;
	            items = objects;
	            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }

	        @Override
	        public int getCount() { return items == null ? 0 : items.size(); }

	        @Override
	        public Object getItem(int position) { return items == null ? null : items.get(position); }

	        @Override
	        public long getItemId(int position) { return 0; }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
				// Inflating against the parent without attaching it keeps the layout's parameters.
				// A new view is created on every call, and convertView is not reused.
				View view = inflater.inflate(layoutId, parent, false);
				
	            final ImageView imageView = (ImageView)view.findViewById(R.id.bodyImage);
				TextView bodyText = (TextView)view.findViewById(R.id.bodyText);
				
				// The list only asks for positions below getCount, so items is non-null whenever
				// this runs.
				Composer composer = (Composer) getItem(position);
				if(composer.user != null) {
					bodyText.setText(composer.user.nickname);
					view.setTag(composer.user);
					if(composer.user.thumbnailURL != null) {
		                ImageInfo imageInfo = new ImageInfo(composer.user.sequenceID,composer.user.thumbnailURL);
		                imageInfo.listener = new ImageCacheListener() {
		                    public void onSuccess(ImageInfo info, Bitmap bitmap) {
		                        imageView.setImageBitmap(bitmap);
		                    }
		                };
		                // The cached bitmap is shown immediately. The listener sets a new one on
		                // this row's ImageView when the cache reports success.
		                Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);
		                imageView.setImageBitmap(bmpImage);
					}
				} else{
	                // A row without a user shows only its label in a smaller size. With no label,
	                // both the image and the text are hidden.
	                imageView.setVisibility(View.GONE);
	                bodyText.setTextSize(15);
	                if(composer.textLabel != null && composer.textLabel.length() > 0)
						bodyText.setText(composer.textLabel);
	                else
						bodyText.setVisibility(View.GONE);
	            }
				return view;
	        }
	    }
}
