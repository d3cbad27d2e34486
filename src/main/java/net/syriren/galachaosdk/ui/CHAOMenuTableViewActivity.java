/*
 * Shows the SDK's menu as a four-row list (friends, friend requests, find a friend, settings) and
 * opens the matching screen when a row is tapped. onCreate builds the shared menu list and its
 * adapter. Each onResume asks the API for pending friend requests, then, for non-guests, rewrites
 * row 0's caption with the friend count in that same list. Row positions 0 to 3 follow the order
 * of adds in onCreate, and onResume, getView and onItemClick all depend on that order. Guests see
 * friend rows greyed out and their taps ignored, while settings stays usable.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.syriren.galachaosdk.ChaoSDK;
import net.syriren.galachaosdk.R;
import net.syriren.galachaosdk.model.CHAOUser;
import net.syriren.galachaosdk.network.CHAOAPIClient;
import net.syriren.galachaosdk.network.CHAOAPIResponse;

public class CHAOMenuTableViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Each entry holds the ITEM_TYPE, ITEM_TITLE and ITEM_CAPTION keys. The adapter keeps this
	 * same list object, so changes to it appear only after notifyDataSetChanged.
	 */
	public ArrayList<Map<String, String>> menu;
	private MenuListAdapter adapter;
	
	public static final String ITEM_TYPE = "type";
	public static final String ITEM_TITLE ="title";
	public static final String ITEM_CAPTION = "caption";
	public static final String ITEM_TYPE_LIST ="List";
	public static final String ITEM_TYPE_BUTTON ="Button";
	
	/**
	 * The value matches the platform's ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE constant.
	 */
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;	// feature GB setScreenOrientation()
	/**
	 * The value matches the platform's Build.VERSION_CODES.GINGERBREAD.
	 */
	public static final int ANDROID_BUILD_GINGERBREAD = 9;	// feature GB setScreenOrientation()

    /**
     * Builds a new map on each call, so rows never share state. Null arguments are stored as they
     * are.
     */
    public Map<String, String> createItem(String type, String title, String caption) {
      Map<String, String> item = new HashMap<String, String>();
      item.put(ITEM_TYPE, type);
      item.put(ITEM_TITLE, title);
      item.put(ITEM_CAPTION, caption);
      return item;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because the findViewById calls below return null until it
		// is.
		setContentView(R.layout.chao_menu_table_view_activity);
		findViewById(R.id.chao_menu_table_view_right_bar_btn_item).setOnClickListener(this);
		menu = new ArrayList<Map<String, String>>();

		menu.add(createItem(ITEM_TYPE_LIST, getApplicationContext().getResources().getString( R.string.friends ), ""));
		menu.add(createItem(ITEM_TYPE_LIST, getApplicationContext().getResources().getString( R.string.authorization_friends_request ), ""));
		menu.add(createItem(ITEM_TYPE_LIST, getApplicationContext().getResources().getString( R.string.find_a_friend ), ""));
		menu.add(createItem(ITEM_TYPE_LIST, getApplicationContext().getResources().getString( R.string.Settings ), ""));
		
		adapter = new MenuListAdapter(
				this,
				R.layout.list_complex_2,
				menu
				);
		
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
    	// The sensor-landscape orientation is requested only on API level 9 and above; older
    	// devices keep the default orientation.
    	if(android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD){
			this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    	}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// This runs on every resume, including a return from the friend screens. Only a 200
		// response updates the model's pending requests; any other code leaves them unchanged.
		ChaoSDK.sharedInstance(this).apiClient.api_friends_pending(null, new CHAOAPIClient.CHAOAPIClientListener() {
			@Override
			public void onComplete(CHAOAPIResponse resp) {
				switch ( resp.responseCode ) {
				case 200: {
					ChaoSDK.sharedInstance(CHAOMenuTableViewActivity.this).modelContext.updatePendingFriendRequestsWithResponseObject(
							resp.jsonObject );
					break;
				}
				default: {
					
					break;
				}
				}
			}
		});
		
		// Guests keep the empty caption and the chao_menu_table_view_tv view,
		// since their friend rows are disabled.
		if ( ChaoSDK.sharedInstance(this).modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest ) {
			// update number of friends
			int numberOfFriends = ChaoSDK.sharedInstance(this).modelContext.friendUsers.size();
			String allUsers = getApplicationContext().getResources().getString( R.string._user );
			// The _user string serves as a format pattern, with the friend count as its one
			// argument. For example, a pattern of "%d" with 12 friends gives "12".
			allUsers = String.format( allUsers, numberOfFriends );
			// Row 0 is replaced with a fresh map rather than edited in place. The caption reaches
			// the screen only because of the notify call that follows.
			menu.set(0, createItem(ITEM_TYPE_LIST, getApplicationContext().getResources().getString( R.string.friends ), allUsers));
			adapter.notifyDataSetChanged();
			findViewById(R.id.chao_menu_table_view_tv).setVisibility( View.GONE );
		}
	}
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		ChaoSDK.sharedInstance(this);
		// On teardown, both SDK input views are dismissed with animation.
		ChaoSDK.dismissCHAOChatInputViewAnimated(this, true);
		ChaoSDK.sharedInstance(this);
		ChaoSDK.dismissCHAOInputViewAnimated(this, true);
	}
	
	class MenuListAdapter extends BaseAdapter{
	        private Context context;
	        private ArrayList<Map<String, String>> items;
	        private LayoutInflater inflater;
	        private int layoutId;
	         
	        public MenuListAdapter(Context context, int layoutId, ArrayList<Map<String, String>> items){
	            this.context = context;
	            this.layoutId = layoutId;
	            this.items = items;
	            inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	        
	        //表示数を返却
	        @Override
	        public int getCount() {
	            return items.size();
	        }
	 
	        //アイテムを返却
	        @Override
	        public Object getItem(int pos) {
	            return items.get(pos);
	        }
	 
	        //アイテムのIDを返却
	        @Override
	        public long getItemId(int pos) {
	            // Every row reports id 0, so onItemClick must rely on position instead.
	            return 0;
	        }
	 
	        //Viewを返却
	        @Override
	        public View getView(int pos, View convertView, ViewGroup parent) {
	            // A new row is inflated on every call and convertView is not reused. Because of
	            // this, grey text or a hidden arrow set for one row never carries over to another.
	            View view = inflater.inflate(layoutId, parent, false);
	             
	            //タイトルを表示
	            TextView title = (TextView) view.findViewById(R.id.list_complex_title);
	            title.setText(items.get(pos).get(ITEM_TITLE));
	             
	            //説明文を表示
	            TextView description = (TextView) view.findViewById(R.id.list_complex_caption);
	            description.setText(items.get(pos).get(ITEM_CAPTION));
	            
	            ImageView ivArrow = (ImageView)view.findViewById(R.id.imageViewArrow);
	            CheckBox  cbSearch = (CheckBox)view.findViewById(R.id.checkBoxSearch);
	 
	            // A row whose type entry is null would throw here. Button rows get no extra
	            // handling, and onCreate adds only List rows.
	            if(items.get(pos).get(ITEM_TYPE).equals(ITEM_TYPE_LIST)){
	                   ivArrow.setVisibility(View.VISIBLE);
	                   cbSearch.setVisibility(View.GONE);
	                   
	                   // For a guest, every list row except settings (index 3) loses its arrow
	                   // and is greyed out to show it is disabled.
	                   if(pos != 3 && ChaoSDK.sharedInstance(CHAOMenuTableViewActivity.this).modelContext.loginUser.userPrivilege == CHAOUser.CHAOUserPrivilegeGuest){
	                        ivArrow.setVisibility(View.GONE);
	                        title.setTextColor(Color.GRAY);
	                   }
	            }else if(items.get(pos).get(ITEM_TYPE).equals(ITEM_TYPE_BUTTON)){
	                   
	            }
	                    return view;
	            }
	}
	
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.chao_menu_table_view_right_bar_btn_item ) {
			// chao menu close btn pushed
			Log.d( "GALA_TAG", "Button Pushed" );
			// close this dialog/menu
			ChaoSDK.sharedInstance(this).delegateDidCloseUserPopup();	// notify the game side
			// Closes the menu after the SDK has been told the popup closed.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the add order in onCreate: 0 is friends, 1 is requests, 2 is search, 3
		// is settings. Taps on rows 0 to 2 do nothing for guests.
		if ( 0 == position ) {
			// friends
			if ( ChaoSDK.sharedInstance(this).modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest ) {
				Intent intent = new Intent( getApplicationContext(), CHAOMenuFriendListActivity.class );
				startActivity( intent );
			}
		} else if ( 1 == position ) {
			// accept by friend
			if ( ChaoSDK.sharedInstance(this).modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest ) {
				Intent intent = new Intent( getApplicationContext(), CHAOMenuFriendAcceptListActivity.class );
				startActivity( intent );
			}
		} else if ( 2 == position ) {
			// search friend
			if ( ChaoSDK.sharedInstance(this).modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest ) {
				Intent intent = new Intent( getApplicationContext(), CHAOMenuFriendSearchListActivity.class );
				startActivity( intent );
			}
		} else if ( 3 == position ) {
			// setting
			finish();
			Intent intent = new Intent( getApplicationContext(), CHAOMenuSettingTableViewActivity.class );
			startActivity( intent );
		}
	}
	
}
