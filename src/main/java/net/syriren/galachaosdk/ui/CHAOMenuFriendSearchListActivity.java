/*
 * Shows a friend-search screen where the user types a keyword and chooses, with two radio buttons,
 * whether it is sent as the q_nickname or the q_seq_id parameter of a people-search request on the
 * shared SDK API client. onCreate builds a one-section list with a blank placeholder row. When a
 * search response with code 200 arrives, the parsed users replace searchResults, getSearchData
 * rebuilds the section, and the result is swapped into SectionComposerAdapter's all list. The
 * adapter flattens sections of Composer rows into list positions, and tapping a row tagged with a
 * CHAOUser opens that user's profile.
 */
package net.syriren.galachaosdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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
import net.syriren.galachaosdk.ui.list.AmazingAdapter;
import net.syriren.galachaosdk.ui.list.AmazingListView;
import net.syriren.galachaosdk.ui.list.Composer;
import net.syriren.galachaosdk.util.JSONParser;
import net.syriren.galachaosdk.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class CHAOMenuFriendSearchListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Passed to setRequestedOrientation; it equals the platform's sensor-landscape orientation
     * constant, so the screen can turn between both landscape directions.
     */
    public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
    /**
     * API level compared with SDK_INT; the orientation request is made only on this level or
     * newer.
     */
    public static final int ANDROID_BUILD_GINGERBREAD = 9;

    // ====================================================================================================
    // region View
    // ====================================================================================================

    private AmazingListView lsComposer;
    /**
     * Its all list is replaced after each successful search, and every position lookup walks that
     * list.
     */
    private SectionComposerAdapter adapter; // adapter

    // Custom Components
    private EditText editTextSearch;

    private RadioButton buttonName;
    private RadioButton buttonID;

    /**
     * Query parameter name the keyword is sent under; it holds whichever radio button was clicked
     * last.
     */
    private String searchOption;

    // endregion

    // ====================================================================================================
    // region Members
    // ====================================================================================================

    private boolean isSearchFinished;
    /**
     * Holds identifiers of the requests started here so that onDestroy can cancel them.
     */
    private CHAOAPIClientExecutionPool executionPool;

    private ArrayList<CHAOUser> tentativeUsers;
    /**
     * Users parsed from the latest successful search; it starts empty and becomes null when a
     * response has no people array.
     */
    private ArrayList<CHAOUser> searchResults;

    // endregion

    // ====================================================================================================
    // region Override Methods
    // ====================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chao_menu_friend_search_list_activity);

        View btnRightBarButtonItem = findViewById(R.id.right_bar_btn_item);
        btnRightBarButtonItem.setOnClickListener(this);

        View btnSearch = findViewById(R.id.buttonSearch);
        btnSearch.setOnClickListener(this);

        editTextSearch = (EditText) findViewById(R.id.editTextSearch);

        buttonName = (RadioButton) findViewById(R.id.buttonName);
        buttonID = (RadioButton) findViewById(R.id.buttonID);
        buttonName.setOnClickListener(this);
        buttonID.setOnClickListener(this);

        // Searches go by nickname until a radio button is clicked.
        searchOption = "q_nickname";
        isSearchFinished = false;
        tentativeUsers = ChaoSDK.sharedInstance(this).modelContext
                .usersWithRelationship(CHAOModelContext.CHAOUserRelationshipTentativeFriend);
        searchResults = new ArrayList<CHAOUser>();

        executionPool = new CHAOAPIClientExecutionPool().initWithAPIClient(ChaoSDK.sharedInstance(
                this).apiClient);

        lsComposer = (AmazingListView) findViewById(R.id.lsComposer);
        // The header is inflated with the list as its parent but is not attached, so it gets
        // layout params from the list while the list manages it.
        lsComposer.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.item_composer_header,
                lsComposer, false));

        // searchResults is still empty here, so the first list has one section holding a single
        // Composer with empty text.
        List<Pair<String, List<Composer>>> data = this.getAllData();
        adapter = new SectionComposerAdapter(data);
        lsComposer.setAdapter(adapter);
        lsComposer.setOnItemClickListener(this);

        if (android.os.Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
            this.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels each request whose identifier was added in searchBarSearchButtonClicked.
        executionPool.cancelAllRequest();
        executionPool = null;

        // Closes, with animation, any SDK input views left open over this activity.
        ChaoSDK.sharedInstance(this).dismissCHAOChatInputViewAnimated(this, true);
        ChaoSDK.sharedInstance(this).dismissCHAOInputViewAnimated(this, true);
    }

    // endregion

    // ====================================================================================================
    // region Internal Methods
    // ====================================================================================================

    public List<Pair<String, List<Composer>>> getAllData() {

        // Builds the single initial section, titled with the recently-played string; with no
        // results its one row has empty text, which getAmazingView draws with both image and text
        // hidden.
        List<Pair<String, List<Composer>>> res = new ArrayList<Pair<String, List<Composer>>>();
        List<Composer> list2 = new ArrayList<Composer>();
        if (searchResults != null && searchResults.size() > 0) {
            for (int i = 0; i < searchResults.size(); i++) {
                list2.add(new Composer(searchResults.get(i)));
            }
        } else {
            list2.add(new Composer(""));
        }
        res.add(new Pair<String, List<Composer>>(getApplicationContext().getResources().getString(
                R.string.people_who_played_together_recently), list2));

        return res;
    }

    public List<Pair<String, List<Composer>>> getSearchData() {

        // Same single-section shape as getAllData, but titled as search results, and when nothing
        // matched its only row carries the no-match message. Example: a response with 3 parsed
        // people gives 3 user rows, while an empty or missing people array gives 1 message row.
        List<Pair<String, List<Composer>>> res = new ArrayList<Pair<String, List<Composer>>>();
        List<Composer> list2 = new ArrayList<Composer>();
        if (searchResults != null && searchResults.size() > 0) {
            for (int i = 0; i < searchResults.size(); i++) {
                list2.add(new Composer(searchResults.get(i)));
            }
        } else {
            String message = getApplicationContext().getResources().getString(
                    R.string.there_are_no_users_was_matched);
            list2.add(new Composer(message));
        }
        res.add(new Pair<String, List<Composer>>(getApplicationContext().getResources().getString(
                R.string.search_result), list2));

        return res;
    }

    // endregion

    // ====================================================================================================
    // region Event Handling
    // ====================================================================================================

    @Override
    public void onClick(View v) {
        // The right bar button closes the screen, the search button starts a request, and the
        // radio buttons only change the parameter name used by the next search.
        if (v.getId() == R.id.right_bar_btn_item) {
            this.finish();
        } else if (v.getId() == R.id.buttonSearch) {
            searchBarSearchButtonClicked();
        } else if (v.getId() == R.id.buttonName) {
            searchOption = "q_nickname";
        } else if (v.getId() == R.id.buttonID) {
            searchOption = "q_seq_id";
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Util.logD("js", "position : " + position + " id : " + id + "  view:" + view.getId() + "  "
                + view.getTag());

        // Only user rows get a tag in getAmazingView; message rows have none, so tapping them does
        // nothing.
        CHAOUser user = (CHAOUser) view.getTag();
        if (user != null) {
            ChaoSDK.sharedInstance(this).presentProfileView(user);
        }

    }

    private void searchBarSearchButtonClicked()
    {

        // The keyword is sent exactly as typed, even when empty.
        String keyword = editTextSearch.getText().toString();

        Hashtable<String, String> param = new Hashtable<String, String>();
        // The table has a single entry keyed by searchOption, so each search matches on one field.
        param.put(searchOption, keyword);

        // Returns an identifier right away; the listener runs later, when the response arrives,
        // and it dismisses the progress HUD whatever the outcome.
        String requestIdentifier = ChaoSDK.sharedInstance(this).apiClient
                .api_people_search(param, new CHAOAPIClient.CHAOAPIClientListener()
                {

                    @Override
                    public void onComplete(CHAOAPIResponse response)
                    {
                        CHAOProgressHUD.dismiss(CHAOMenuFriendSearchListActivity.this);
                        // A null or non-200 response only closes the HUD and leaves the current
                        // list as it is.
                        if (response != null && response.responseCode == 200)
                        {

                            JSONObject json = response.jsonObject;

                            isSearchFinished = true;

                            // Cleared before parsing so that a response without a people array
                            // shows the no-match row instead of the previous results.
                            searchResults = null;
                            JSONArray people = JSONParser.getJSONArray(json, "people");
                            if (people != null)
                            {

                                // Users are gathered in a separate list and assigned after the
                                // loop, so searchResults holds either null or the complete parsed
                                // list.
                                ArrayList<CHAOUser> bufsearchResults = new ArrayList<CHAOUser>();

                                for (int i = 0; i < people.length(); i++)
                                {
                                    JSONObject dic = JSONParser.getJSONObject(people, i);
                                    CHAOUser user = new CHAOUser().initWithObject(dic);
                                    // Entries for which initWithObject returns null are skipped,
                                    // so the row count can be lower than the array length.
                                    if (user != null)
                                    {
                                        bufsearchResults.add(user);
                                    }

                                }
                                searchResults = bufsearchResults;
                            }
                            // The adapter is told of the new rows before the visible rows
                            // are rebuilt from the new list.
                            adapter.all = getSearchData();
                            adapter.notifyDataSetChanged();
                            lsComposer.invalidateViews();
                        }
                    }

                });

        // The identifier is recorded only after the call returns; this pool is what onDestroy
        // cancels.
        executionPool.addRequestIdentifier(requestIdentifier);

        // The gradient-mask HUD stays up until onComplete dismisses it.
        CHAOProgressHUD.showWithMaskType(this, CHAOProgressHUD.CHAOProgressHUDMaskTypeGradient);

    }

    // endregion

    // ====================================================================================================
    // region Classes
    // ====================================================================================================

    class SectionComposerAdapter extends AmazingAdapter {

        /**
         * Sections as (title, rows) pairs. Positions run through the sections in order, so section
         * i starts at the sum of the sizes of the sections before it.
         */
        List<Pair<String, List<Composer>>> all = null;

        public SectionComposerAdapter(List<Pair<String, List<Composer>>> data) {
            this.all = data;
        }

        @Override
        public int getCount() {
            // Total of the rows in all sections; section titles are not counted as rows. Example:
            // sections of 2 and 3 rows give 5.
            int res = 0;
            if (all == null) {
                res = 0;
            } else {
                for (int i = 0; i < all.size(); i++) {
                    res += all.get(i).second.size();
                }
            }
            return res;

        }

        @Override
        public Composer getItem(int position) {

            Composer composer = null;
            int c = 0;
            // c holds the first position of the current section. Example with sizes 2 and 3:
            // position 3 is not in section 0, so c becomes 2 and the method returns row 1 of
            // section 1. A position past the last row returns null.
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    composer = all.get(i).second.get(position - c);
                    break;
                }
                c += all.get(i).second.size();
            }
            return composer;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the data changes.
            return position;
        }

        /**
         * There is no paging, because all rows arrive in one search response.
         */
        @Override
        protected void onNextPageRequested(int page) {

        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            // The visible header shows the title of the section that contains this row.
            if (displaySectionHeader) {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and binds it from the Composer at this position.
            View res = getLayoutInflater().inflate(R.layout.item_composer, null);

            final ImageView imageView = (ImageView) res.findViewById(R.id.bodyImage);
            TextView bodyText = (TextView) res.findViewById(R.id.bodyText);

            Composer composer = getItem(position);
            if (composer.user != null) {
                bodyText.setText(composer.user.nickname);
                // onItemClick reads this tag to open the profile.
                res.setTag(composer.user);
                if (composer.user.thumbnailURL != null) {

                    // The image is keyed by sequenceID and thumbnail URL. The view shows whatever
                    // getImage returns now, and the listener sets the bitmap again when the cache
                    // reports success.
                    ImageInfo imageInfo = new ImageInfo(composer.user.sequenceID,
                            composer.user.thumbnailURL);
                    imageInfo.listener = new ImageCacheListener() {

                        @Override
                        public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {

                            imageView.setImageBitmap(bitmap);
                        }

                    };

                    Bitmap bmpImage = RemoteImageCache.sharedInstance(getApplicationContext()).getImage(imageInfo);

                    imageView.setImageBitmap(bmpImage);

                }

            } else {
                // Message rows show no image and use smaller text, and the text is hidden when it
                // is empty, as on the initial blank row.
                imageView.setVisibility(View.GONE);
                bodyText.setTextSize(15);
                if (composer.textLabel != null && composer.textLabel.length() > 0) {
                    bodyText.setText(composer.textLabel);
                } else {
                    bodyText.setVisibility(View.GONE);
                }
            }

            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {

            // The pinned header view itself is the TextView that shows the current section's
            // title.
            TextView lSectionHeader = (TextView) header;
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);

        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped to the first or last one. Example with sizes 2 and
            // 3: section 5 becomes 1, and the method returns 2.
            if (section < 0)
                section = 0;
            if (section >= all.size())
                section = all.size() - 1;
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (section == i) {
                    return c;
                }
                c += all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Uses the same running offset as getItem, and returns -1 when the position falls
            // outside every section.
            int c = 0;
            for (int i = 0; i < all.size(); i++) {
                if (position >= c && position < c + all.get(i).second.size()) {
                    return i;
                }
                c += all.get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            // Titles in section order, so index i matches the value getSectionForPosition returns.
            String[] res = new String[all.size()];
            for (int i = 0; i < all.size(); i++) {
                res[i] = all.get(i).first;
            }
            return res;
        }
    }

    // endregion
}
