/*
 * Builds the friend menu list as four titled sections under a pinned header. The sections are the
 * logged-in user, online friends, offline friends, and users with a tentative-friend relationship,
 * all read from the SDK's shared model context. getAllData turns each user into a Composer row,
 * and any empty section gets a single message row instead. The inner adapter maps flat positions
 * onto those sections by summing section sizes. onResume, also called when a profile dialog
 * closes, replaces the adapter's data and redraws. Tapping a row that carries a CHAOUser tag opens
 * that user's profile.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.cache.ImageCacheListener;
import net.syriren.galachaosdk.cache.ImageInfo;
import net.syriren.galachaosdk.cache.RemoteImageCache;
import net.syriren.galachaosdk.model.CHAOModelContext;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.ui.list.AmazingAdapter;
import net.syriren.galachaosdk.ui.list.AmazingListView;
import net.syriren.galachaosdk.ui.list.Composer;
import net.syriren.galachaosdk.util.Util;

public class CHAOMenuFriendListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * The adapter is kept so onResume can replace its section list in place.
     */
    SectionComposerAdapter adapter;
    /**
     * These lists hold the model query results from the latest getAllData call.
     */
    ArrayList<CHAOUser> onlineUsers;
    ArrayList<CHAOUser> offlineUsers;
    ArrayList<CHAOUser> tentativeUsers;
    ArrayList<CHAOUser> blockUsers;
	AmazingListView lsComposer;
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.chao_menu_friend_list_activity);  
        findViewById(R.id.right_bar_btn_item).setOnClickListener(this);
		lsComposer = (AmazingListView) findViewById(R.id.lsComposer);
		// Inflated without attaching it. configurePinnedHeader later casts this view to TextView
		// to set the current section title.
		lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header, lsComposer, false));
		List<Pair<String,List<Composer>>> data = getAllData();
		adapter = new SectionComposerAdapter(data);
		lsComposer.setAdapter(adapter);
		lsComposer.setOnItemClickListener(this);
		if(android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {  
	        // The sensor-landscape orientation is requested only on API level 9 and above, the
	        // level named by the constant.
	        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the model is queried twice at startup. Setting all
		// before notifyDataSetChanged makes the adapter read the new sections.
		adapter.all = getAllData();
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
	 * Always returns four sections in a fixed order: You, online, offline, and
	 * played-together-recently. Each section has at least one row, either users or one message.
	 */
	public List<Pair<String,List<Composer>>> getAllData(){
		List<Pair<String,List<Composer>>> res = new ArrayList<Pair<String,List<Composer>>>();
		// friends (split by online state), played together recently (tentative friends), blocked
		onlineUsers = ChaoSDK.sharedInstance(this).modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipFriend, true);
		// The same friend relationship is queried twice with the flag flipped, so the online and
		// offline sections come from separate calls.
		offlineUsers = ChaoSDK.sharedInstance(this).modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipFriend, false);
		tentativeUsers = ChaoSDK.sharedInstance(this).modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipTentativeFriend);
		blockUsers = ChaoSDK.sharedInstance(this).modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipBlocked);
		ArrayList<Composer> list1 = new ArrayList<Composer>();
		// The first section always holds one row, the logged-in user from the model context. Its
		// tag lets a tap open that user's profile like any other row.
		list1.add(new Composer(ChaoSDK.sharedInstance(this).modelContext.loginUser));
		res.add(new Pair<String,List<Composer>>("You", list1));
		ArrayList<Composer> list2 = new ArrayList<Composer>();
		if(onlineUsers != null && onlineUsers.size()>0) {
	 		for(int i=0;i<onlineUsers.size();i++) {
	 			list2.add(new Composer(onlineUsers.get(i)));
	 		}
	 	}else {
	 		String message = getApplicationContext().getResources().getString(R.string.there_are_no_friends_online);
			// A Composer built from a string becomes a message row. It has no user, so it gets no
			// tag and a tap on it is ignored.
			list2.add(new Composer(message));
	 	}
		res.add(new Pair<String,List<Composer>>(getApplicationContext().getResources().getString(R.string.online), list2));
		ArrayList<Composer> list3 = new ArrayList<Composer>();
		if(offlineUsers != null && offlineUsers.size()>0) {
	 		for(int i=0;i<offlineUsers.size();i++) {
	 			list3.add(new Composer(offlineUsers.get(i)));
	 		}
	 	}else {
	 		String message = getApplicationContext().getResources().getString(R.string.there_are_no_friends_offline);
			list3.add(new Composer(message));
	 	}
		res.add(new Pair<String,List<Composer>>(getApplicationContext().getResources().getString(R.string.offline), list3));
		ArrayList<Composer> list4 = new ArrayList<Composer>();
		if(tentativeUsers != null && tentativeUsers.size() > 0) {
	 		for(int i=0;i<tentativeUsers.size();i++) {
	 			list4.add(new Composer(tentativeUsers.get(i)));
	 		}
	 	}else {
	 		String message = getApplicationContext().getResources().getString(R.string.there_are_no_people_who_played_together_recently);
			list4.add(new Composer(message));
	 	}
		// Each section title comes from string resources, except the hard-coded "You" section.
		res.add(new Pair<String,List<Composer>>(getApplicationContext().getResources().getString(R.string.people_who_played_together_recently), list4));
		return res;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_bar_btn_item) {
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Util.logD("js", "position : " + position + " id : " + id + "  view:" + view.getId() + "  " + view.getTag());
		// The tag is set only in getAmazingView for rows that have a user.
		CHAOUser user = (CHAOUser)view.getTag();
		if(user != null) {
			ChaoSDK.sharedInstance(this).presentProfileView(user, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Refreshes the sections after the profile closes, using the same steps as
					// onResume.
					onResume();
				}
			});
		}
	}
	
	/**
	 * Flattens the (title, rows) sections into one sequence of positions. Each lookup walks the
	 * sections in order and adds up their sizes.
	 */
	class SectionComposerAdapter extends AmazingAdapter {
		List<Pair<String,List<Composer>>> all = null;
	 	public SectionComposerAdapter(List<Pair<String,List<Composer>>> data) {
	 		all = data;
	 	}
		@Override
		public int getCount() {
			// A null section list counts as zero rows.
			if(all == null)
				return 0;
			int res = 0;
			for(int i=0;i<all.size();i++) {
				res+=all.get(i).second.size();
			}
			return res;
		}

		@Override
		public Composer getItem(int position) {
			Composer res = null;
			int c = 0;
			for(int i=0;i<all.size();i++) {
				// For example, with sizes [1,2,1,3] for You, online, offline and tentative,
				// position 4 passes c = 0, 1, 3, 4 and returns row 0 of the tentative section.
				if(position >=c && position <c+all.get(i).second.size()) {
					res = all.get(i).second.get(position-c);
					break;
				}
				c+= all.get(i).second.size();
			}
			return res;
		}

		@Override
		public long getItemId(int position) {
			// The flat position doubles as the item id.
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// The base adapter decides which rows start a section. Only those rows show their
			// inline header, and the others collapse it with GONE.
			if(displaySectionHeader){
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView)view.findViewById(R.id.header);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            }else{
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }			
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so the ImageView captured by the listener below
			// is never shared with another position.
			View res = getLayoutInflater().inflate(R.layout.item_composer, null);
            final ImageView imageView = (ImageView)res.findViewById(R.id.bodyImage);
			TextView bodyText = (TextView)res.findViewById(R.id.bodyText);
			
			Composer composer = getItem(position);
			if(composer.user != null) {
				bodyText.setText(composer.user.nickname);
				res.setTag(composer.user);
				if(composer.user.thumbnailURL != null) {
	                ImageInfo imageInfo = new ImageInfo(composer.user.sequenceID,composer.user.thumbnailURL);
	                imageInfo.listener = new ImageCacheListener() {
	                    public void onSuccess(ImageInfo info, Bitmap bitmap) {
	                        imageView.setImageBitmap(bitmap);
	                    }
	                };
	                // Shows whatever bitmap the cache returns right away. The listener replaces it
	                // when the cache later reports success for this ImageInfo.
	                Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);
	                imageView.setImageBitmap(bmpImage);
				}
			} else{
                // Message rows hide the image and shrink the text. An empty label hides the text
                // as well.
                imageView.setVisibility(View.GONE);
                bodyText.setTextSize(15);
                if(composer.textLabel != null && composer.textLabel.length() > 0)
					bodyText.setText(composer.textLabel);
                else
					bodyText.setVisibility(View.GONE);
            }
			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			TextView lSectionHeader = (TextView)header;
    		// Sets the pinned header to the title of the section that contains the given position.
    		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		}

		@Override
		public int getPositionForSection(int section) {
			// The section index is clamped into range first. For example, with sizes [1,2,1,3],
			// section 3 returns 1+2+1 = 4. A request for section 9 is clamped to 3 and also
			// returns 4.
			if(section < 0) section = 0;
		    if(section >= all.size()) section = all.size()-1;
		    int c = 0;
		    for(int i = 0; i < all.size(); i++){ 
		        if(section == i){ 
		            return c;
		        }
		        c+= all.get(i).second.size();
		    }
		    return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// With sizes [1,2,1,3], position 2 lies in 1 <= 2 < 3 and gives section 1. Positions
			// past the last row give -1.
			int c = 0;
		    for(int i=0;i<all.size();i++){ 
		        if(position >=c && position < c+all.get(i).second.size())
		            return i;
		        c+= all.get(i).second.size();
		    }
		    return -1;
		}

		@Override
		public String[] getSections() {
			// Titles are in the same order as the sections, so indices from getSectionForPosition
			// select the matching title.
			String[] res = new String[all.size()];
			for(int i=0;i<all.size();i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	 
    }
}
