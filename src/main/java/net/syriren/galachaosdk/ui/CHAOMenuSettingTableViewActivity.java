/*
 * Shows the settings menu as a three-row list (edit profile, blocked users, logout) and routes
 * taps on it. onCreate builds the rows as maps of type, title and caption, and SettingListAdapter
 * renders each map, showing an arrow for "List" rows and none for the "Button" row. onItemClick
 * picks the action by row position, so the order of the menu.add calls must match its position
 * checks. Back opens the main menu activity and finishes this one, while the right bar button only
 * finishes.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CHAOMenuSettingTableViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	/**
	 * Map keys for one row, written by createItem and read by the adapter.
	 */
	public static final String ITEM_TITLE = "title";
    public static final String ITEM_CAPTION = "caption";
    public static final String ITEM_TYPE = "type";

    /**
     * Row types; getView compares the stored type with equals, so the "List" and "Button" strings
     * passed to createItem must match these exactly.
     */
    public static final String ITEM_TYPE_BUTTON = "Button";
    public static final String ITEM_TYPE_LIST = "List";
	private SettingListAdapter adapter;
	
	/**
	 * Row data in display order: index 0 edit profile, 1 blocked users, 2 logout, matching the
	 * positions onItemClick checks.
	 */
	public ArrayList<Map<String, String>> menu;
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
		this.setContentView(R.layout.chao_menu_setting_table_view_activity);

		View rightBarButtonItem = findViewById(R.id.chao_menu_setting_view_right_bar_btn_item);
		rightBarButtonItem.setOnClickListener(this);

		// メニューを生成
		this.menu = new ArrayList<Map<String, String>>();
		// Captions are empty strings, so each caption line shows no text.
		this.menu.add(createItem("List", this.getApplicationContext().getResources().getString(R.string.edit_profile), ""));
		this.menu.add(createItem("List", this.getApplicationContext().getResources().getString(R.string.blocking_users_list), ""));
		this.menu.add(createItem("Button", this.getApplicationContext().getResources().getString(R.string.logout), ""));

		// The adapter keeps this same list, so it shows the rows added above.
		this.adapter = new SettingListAdapter(CHAOMenuSettingTableViewActivity.this, R.layout.list_complex_2, this.menu);
		ListView list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(this);
        
        // 縦向き禁止
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the main menu activity is started, so back leads there.
		super.onBackPressed();

		// back処理
		Intent intent = new Intent(CHAOMenuSettingTableViewActivity.this, CHAOMenuTableViewActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
		ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
	}

	@Override
	public void onClick(View v) {
		// Closes the settings screen without opening the main menu, unlike back.
		if (v.getId() == R.id.chao_menu_setting_view_right_bar_btn_item) {
			// close menu
			this.finish();
		}
	}

	// リストビューのアダプタ
    class SettingListAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
        private Context context;
        private int layoutId;
        private ArrayList<Map<String, String>> items;
        
        @SuppressWarnings("static-access")
		public SettingListAdapter(Context context, int layoutId, ArrayList<Map<String, String>> list) {
            this.context = context;
            this.layoutId = layoutId;
            items = list;
            this.inflater = (LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return this.items.size();
        }
 
        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from position, not id.
            return 0;
        }
 
        /**
         * Inflates a fresh row on every call without reusing convertView, then fills title and
         * caption from that row's map.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            // レイアウトIDが指定したリソースのViewを作成
            View v = this.inflater.inflate(this.layoutId, parent, false);
 
            // リストに表示するタイトル
            TextView textTitle = (TextView) v.findViewById(R.id.list_complex_title);
            textTitle.setText(this.items.get(position).get(ITEM_TITLE));
            
            // リストに表示する説明
            TextView textDesc = (TextView) v.findViewById(R.id.list_complex_caption);
            textDesc.setText(this.items.get(position).get(ITEM_CAPTION));

            final ImageView imageArrow = (ImageView) v.findViewById(R.id.imageViewArrow);
            final CheckBox checkSearch = (CheckBox) v.findViewById(R.id.checkBoxSearch);
            
            // "List" rows show the arrow and hide the checkbox; the "Button" row hides only the
            // arrow, leaving the checkbox as the layout defines it.
            if(this.items.get(position).get(ITEM_TYPE).equals(ITEM_TYPE_LIST)) {
            	imageArrow.setVisibility(View.VISIBLE);
            	checkSearch.setVisibility(View.GONE);
            	
            	// Guests see the block list row grayed out with no arrow.
            	// onItemClick ignores the tap for the same value, so both checks must change
            	// together.
            	if(position == 1 && ChaoSDK.sharedInstance(CHAOMenuSettingTableViewActivity.this).modelContext.loginUser.userPrivilege == CHAOUser.CHAOUserPrivilegeGuest) {
            		imageArrow.setVisibility(View.GONE);
            		textTitle.setTextColor(Color.GRAY);
            	}
            	
            } else if(this.items.get(position).get(ITEM_TYPE).equals(ITEM_TYPE_BUTTON)) {
            	imageArrow.setVisibility(View.GONE);
            }
            

            return v;
        }
    }
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// push処理
		if(position == 0) {
			Intent intent = new Intent(CHAOMenuSettingTableViewActivity.this, CHAOMenuProfileEditingTableViewActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, an existing profile editing activity in the task is
			// brought forward and the activities above it are cleared.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if(position == 1) {
			// userPrivilegeが1以外の場合のみブロックリストを表示
			if(ChaoSDK.sharedInstance(this).modelContext.loginUser.userPrivilege != CHAOUser.CHAOUserPrivilegeGuest) {
				// Only non-guests reach the block list, and this screen finishes before it starts,
				// so back from the block list does not return here.
				this.finish();
				Intent intent = new Intent(CHAOMenuSettingTableViewActivity.this, CHAOMenuBlockListActivity.class);
				startActivity(intent);
			}
		} else if(position == 2) {
			// ログアウトのアラートを表示
			new AlertDialog.Builder(CHAOMenuSettingTableViewActivity.this)
			.setTitle(R.string.do_you_want_to_log_out)
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
			.setPositiveButton(R.string.logout,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ログアウト処理
						// SDKからのアウト
						Log.d("GALA_TAG", "CHAOMenuSettingTableViewActivity");
						// Runs only after the user confirms in the dialog; the SDK logout happens
						// before the dialog is dismissed and this screen finishes.
						ChaoSDK.forceLogout(CHAOMenuSettingTableViewActivity.this);
						
						dialog.dismiss();
						CHAOMenuSettingTableViewActivity.this.finish();
					} // onClick
				}).show();
		}
		
		
	}
    
}
