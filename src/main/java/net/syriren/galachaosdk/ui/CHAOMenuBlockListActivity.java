/*
 * Loads the blocked users from the SDK's shared model context and shows them in a sectioned list
 * with a pinned header. getAllData wraps each user in a Composer and puts them in a single titled
 * section. The inner adapter maps flat list positions onto that section and renders each row.
 * onCreate builds the adapter once. onResume, and the profile dismiss callback that calls it,
 * rebuild the data in place and redraw the list. Rows that show a user carry that CHAOUser as
 * their view tag, and onItemClick reads the tag to open the profile.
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

/**
 * Shows blocked users as one section under a pinned header. Tapping a user opens their
 * profile, and the list reloads when the profile closes.
 */
public class CHAOMenuBlockListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Kept as a field so onResume can swap its data in place instead of creating a new adapter.
     */
    SectionComposerAdapter adapter;
    /**
     * Holds the result of the most recent getAllData call and is overwritten on every refresh.
     */
    ArrayList<CHAOUser> blockUsers;
	AmazingListView lsComposer;
	TextView textView;
	/**
	 * Value of the API level checked in onCreate before requesting a sensor-driven landscape
	 * orientation, which is not available below that level.
	 */
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	/**
	 * Same value as the platform's sensor-landscape orientation constant, passed to
	 * setRequestedOrientation.
	 */
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 0x00000006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.chao_menu_block_list_activity);  
        findViewById(R.id.right_bar_btn_item).setOnClickListener(this);
		textView = (TextView) findViewById(R.id.textViewDesc);
		lsComposer = (AmazingListView) findViewById(R.id.lsComposer);
		// Inflated against the list but not attached to it. configurePinnedHeader later casts this
		// view to TextView, so the layout's root must be a TextView.
		lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header, lsComposer, false));
		List<Pair<String,List<Composer>>> data = getAllData();
		adapter = new SectionComposerAdapter(data);
		lsComposer.setAdapter(adapter);
		lsComposer.setOnItemClickListener(this);
		if(android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {  
	        setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the data is loaded twice at start. Replacing
		// the adapter's list before notifyDataSetChanged makes getCount and getItem read the new
		// sections.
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
	 * Always returns exactly one section titled with the blocking-users string. When the model
	 * returns null or an empty list, it also writes the no-blocked-users message into the
	 * description TextView.
	 */
	public List<Pair<String,List<Composer>>> getAllData(){
		List<Pair<String,List<Composer>>> res = new ArrayList<Pair<String,List<Composer>>>();
		blockUsers = ChaoSDK.sharedInstance(this).modelContext.usersWithRelationship(CHAOModelContext.CHAOUserRelationshipBlocked);
		ArrayList<Composer> list = new ArrayList<Composer>();
		if(blockUsers != null && blockUsers.size()>0) {
	 		for(int i=0;i<blockUsers.size();i++) {
	 			list.add(new Composer(blockUsers.get(i)));
	 		}
	 	}else {
	 		String message = getApplicationContext().getResources().getString(R.string.there_are_no_blocked_users);
			textView.setText(message);
			// The blank label gives the section one row. getAmazingView renders that row with both
			// the image and the text hidden, because the label is empty.
			list.add(new Composer(""));
	 	}
		res.add(new Pair<String,List<Composer>>(getApplicationContext().getResources().getString(R.string.blocking_users), list));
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
		// Only rows built from a user get a tag. The placeholder row yields null here, so tapping
		// it does nothing.
		CHAOUser user = (CHAOUser)view.getTag();
		if(user != null) {
			ChaoSDK.sharedInstance(this).presentProfileView(user, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs the same refresh as onResume, so the list matches the model again once
					// the profile closes.
					onResume();
				}
			});
		}
	}
	/**
	 * Flattens a list of (title, rows) sections into one run of positions. Each lookup walks the
	 * sections in order and adds up their sizes.
	 */
	class SectionComposerAdapter extends AmazingAdapter {
		List<Pair<String,List<Composer>>> all = null;
	 	public SectionComposerAdapter(List<Pair<String,List<Composer>>> data) {
	 		all = data;
	 	}
		@Override
		public int getCount() {
			// A null section list counts as zero rows. The other lookups assume it is non-null.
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
				// A position belongs to section i when c <= position < c + size. For example, with
				// sizes [1,3,2], position 2 skips section 0 (c becomes 1) and returns row 1 of
				// section 1.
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
			// The id is just the flat position, so it changes whenever the rows above it change.
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// Only the row flagged by the base adapter shows its inline header. Other rows hide it
			// with GONE so it takes no space.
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
			// Inflates a new row on every call and never reuses convertView. Because of this, the
			// final imageView captured by the cache listener always belongs to this row.
			View res = getLayoutInflater().inflate(R.layout.item_composer, null);
            final ImageView imageView = (ImageView)res.findViewById(R.id.bodyImage);
			TextView bodyText = (TextView)res.findViewById(R.id.bodyText);
			
			Composer composer = getItem(position);
			if(composer.user != null) {
				bodyText.setText(composer.user.nickname);
				res.setTag(composer.user);
				if(composer.user.thumbnailURL != null) {
	                // The cached bitmap returned by getImage is shown at once. If the cache later
	                // calls onSuccess, the listener replaces it in this row's ImageView.
	                ImageInfo imageInfo = new ImageInfo(composer.user.sequenceID,composer.user.thumbnailURL);
	                imageInfo.listener = new ImageCacheListener() {
	                    public void onSuccess(ImageInfo info, Bitmap bitmap) {
	                        imageView.setImageBitmap(bitmap);
	                    }
	                };
	                Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);
	                imageView.setImageBitmap(bmpImage);
				}
			} else{
                // Message rows have no user, so the image is hidden and the text is shown smaller.
                // An empty label hides the text too.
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
    		// Shows the title of the section that holds the given position, so the pinned header
    		// follows scrolling.
    		lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped before the walk. For example, with sizes [1,3,2],
			// section 2 returns 1+3 = 4. With no sections, the loop never runs and the result is
			// 0.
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
			int c = 0;
		    for(int i=0;i<all.size();i++){ 
		        if(position >=c && position < c+all.get(i).second.size())
		            return i;
		        c+= all.get(i).second.size();
		    }
		    // Returns -1 for a position past the last row of every section.
		    return -1;
		}

		@Override
		public String[] getSections() {
			// Titles are returned in section order, so an index from getSectionForPosition selects
			// the matching title.
			String[] res = new String[all.size()];
			for(int i=0;i<all.size();i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}
	 
    }
}
