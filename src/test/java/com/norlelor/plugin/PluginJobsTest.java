/*
 * Robolectric tests that drive each com.norlelor plug-in the way the game calls it, with
 * GameActivity built and resumed as the current screen. Plug-ins queue view work on the main
 * looper, so tests call idle before checking views. Messages to the game are checked as
 * "object.method(argument)" strings in UnityPlayer.sentMessages, which is cleared before each
 * test.
 */
package com.norlelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The com.norlelor plug-in jobs, each called as the game calls it on the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        // setup runs create, start and resume; clearing the message list keeps messages from
        // earlier tests out of the assertions.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    static void idle() {
        // Runs the tasks already posted to the main looper, such as the plug-ins' queued view
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File writeImage(File file, int width, int height) throws Exception {
        // Writes a lossless PNG of one solid colour at the given size, creating missing folders
        // first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private <T extends View> T findInContent(Class<T> type) {
        // Looks only at the direct children of the content frame, not at deeper views.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    @Test
    public void webViewLoadsPagesAndPassesThePageMessagesToTheGame() {
        WebViewPlugin plugin = new WebViewPlugin();
        plugin.Init("WebObj");
        idle();
        WebView webView = findInContent(HelpWebView.class);
        // Init adds the web view hidden; it becomes visible only after SetVisibility(true).
        assertEquals(View.GONE, webView.getVisibility());

        plugin.LoadURL("http://pages.test/help.html");
        assertEquals("http://pages.test/help.html", shadowOf(webView).getLastLoadedUrl());
        // Script runs through a javascript: address, so it shows up as the last loaded URL.
        plugin.EvaluateJS("show(1)");
        assertEquals("javascript:show(1)", shadowOf(webView).getLastLoadedUrl());
        plugin.SetMargins(10, 20, 30, 40);
        // The second argument of SetMargins is the top margin.
        assertEquals(20, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, webView.getVisibility());

        ((WebViewPluginInterface) shadowOf(webView).getJavascriptInterface("Unity")).call("clicked");
        // A page call on the "Unity" bridge reaches the object given to Init, in method
        // CallFromJS.
        assertTrue(UnityPlayer.sentMessages.contains("WebObj.CallFromJS(clicked)"));

        plugin.Destroy();
        // Destroy removes the view from the content frame rather than just hiding it.
        assertEquals(null, findInContent(HelpWebView.class));
    }

    @Test
    public void modalWebViewOpensThePageUnderItsTitle() {
        new ModalWebViewPlugin().ModalWebViewOpen("http://pages.test/terms.html", "Terms");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The modal page is started for a result with request code 1.
        assertEquals(1, started.requestCode);

        // The started intent is replayed into a real WebViewActivity to check that both extras
        // arrive.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        assertEquals("Terms", page.getTitle().toString());
        WebView webView = (WebView) page.findViewById(com.selterix.dag.en.R.id.webView);
        assertEquals("http://pages.test/terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void imageOverlayShowsMovesHidesAndClearsImages() throws Exception {
        File dir = activity.getFilesDir();
        String first = writeImage(new File(dir, "a.png"), 20, 20).getPath();
        String second = writeImage(new File(dir, "b.png"), 30, 10).getPath();
        ImageViewPlugin plugin = new ImageViewPlugin();
        plugin._ImageViewShow(first, 0f, 0f, 0.5f, 0.25f);
        plugin._ImageViewShow(second, 0.1f, 0.1f, 0.2f, 0.2f);
        idle();
        // Each distinct path gets its own image view.
        assertEquals(2, plugin.UnityViewLayout.getChildCount());

        plugin._ImageViewSetPosition(first, 0.2f, 0f, 0.5f, 0.25f);
        idle();
        // Moving reuses the view kept under the path instead of adding another.
        assertEquals(2, plugin.UnityViewLayout.getChildCount());
        FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) plugin.imageViews.get(first).getLayoutParams();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The expected left margin is half the display width, minus a quarter of it, plus 0.2 of
        // it; for a 480-pixel display that is 240 - 120 + 96 = 216.
        assertEquals(width / 2 - width / 4 + (int) (width * 0.2f), moved.leftMargin);

        plugin._ImageViewHide(second);
        // Hiding takes effect without idle, unlike showing and clearing.
        assertEquals(1, plugin.UnityViewLayout.getChildCount());
        plugin._ImageViewSetEnabled(false);
        assertFalse(plugin._ImageViewEnabled());
        plugin._ImageViewSetEnabled(true);
        assertTrue(plugin._ImageViewEnabled());
        plugin._ImageViewClear();
        idle();
        assertEquals(0, plugin.UnityViewLayout.getChildCount());

        ImageViewPlugin[] early = new ImageViewPlugin[1];
        // Creates the plug-in and shows an image from a thread other than the main one; the view
        // must still appear once the main looper runs.
        Thread unity = new Thread(() -> {
            early[0] = new ImageViewPlugin();
            early[0]._ImageViewShow(first, 0f, 0f, 0.5f, 0.25f);
        });
        unity.start();
        unity.join();
        idle();
        assertEquals(1, early[0].UnityViewLayout.getChildCount());
    }

    @Test
    public void pickedImageIsCachedAndReportedAndACancelIsReported() throws Exception {
        ImagePickerViewPlugin picker = new ImagePickerViewPlugin();
        picker._ImagePickerViewShow("Picker", "Selected", "Cancelled");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Show opens the system picker for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = writeImage(new File(activity.getFilesDir(), "photo.png"), 400, 300);
        // receiveResult delivers the result through GameActivity.onActivityResult, which passes
        // the picked address to the picker delegate.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String cache = ImagePickerViewDelegate.cachePath();
        // The picked image is copied to the cache path, and that path is the argument of the
        // success message.
        assertTrue(UnityPlayer.sentMessages.contains("Picker.Selected(" + cache + ")"));
        assertTrue(new File(cache).length() > 0);

        picker._ImagePickerViewShow("Picker", "Selected", "Cancelled");
        // A cancel with no data sends the cancel message with an empty argument.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(UnityPlayer.sentMessages.contains("Picker.Cancelled()"));
        // After the cancel the delegate is cleared, so GameActivity ignores further results with
        // request code 1 until the next Show.
        assertEquals(null, ImagePickerViewPlugin._imagePickerViewDelegate);
    }

    @Test
    public void cachedImageIsResizedAndReported() throws Exception {
        // Puts an image in the cache file directly instead of going through a pick.
        writeImage(new File(ImagePickerViewDelegate.cachePath()), 240, 359);
        ImagePickerViewDelegate.objectImgName = "Picker";
        new ImagePickerViewPlugin()._ImagePickerViewResizeCacheImage(512, 256, "Picker", "Resized");
        String resized = ImagePickerViewDelegate.resizedCachePath();
        assertTrue(UnityPlayer.sentMessages.contains("Picker.Resized(" + resized + ")"));
        Bitmap scaled = BitmapFactory.decodeFile(resized);
        // The test expects both sides doubled, from 240 × 359 to 480 × 718, which keeps the aspect
        // ratio.
        assertEquals(480, scaled.getWidth());
        assertEquals(718, scaled.getHeight());
    }

    @Test
    public void musicLoopsThePathAndPausesAndResumes() {
        String dir = activity.getFilesDir().getPath() + "/bgm/";
        // Registers a 5000-millisecond track at the path the player is expected to build from the
        // folder given to setUrl, the sound name and the .m4a extension.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "title.m4a"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> created = new ArrayList<MediaPlayer>();
        // Records every MediaPlayer created, so the first one can be checked after it is replaced.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
        MusicPlayerPlugin player = new MusicPlayerPlugin();
        player.setUrl(dir);
        player.setSoundName("title");
        player.play();
        assertTrue(player.isPlaying());
        player.setVolume(0.5f);
        assertEquals(0.5f, player.getVolume(), 0f);
        // pause and Resume are static, yet they act on this player's playback.
        MusicPlayerPlugin.pause();
        assertFalse(player.isPlaying());
        MusicPlayerPlugin.Resume();
        assertTrue(player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());

        player.play();
        // Making a new plug-in while one is playing releases the earlier MediaPlayer, which is
        // left in the END state.
        new MusicPlayerPlugin();
        // The listener is removed so that it does not carry over into other tests.
        ShadowMediaPlayer.setCreateListener(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
    }

    @Test
    public void sqliteRunsStatementsAndGivesRows() {
        SQLitePlugin db = new SQLitePlugin();
        db._SQLitePlugin_Init("Db");
        assertTrue(db._SQLitePlugin_OpenDB("game.db"));
        // ExecuteQuery returns 0 when the statement runs and -1 when it fails, as with the missing
        // table below.
        assertEquals(0, db._SQLitePlugin_ExecuteQuery("CREATE TABLE score (id INTEGER PRIMARY KEY, name TEXT, points INTEGER)"));
        assertEquals(0, db._SQLitePlugin_ExecuteQuery("INSERT INTO score (name, points) VALUES ('ann', 30)"));
        assertEquals(0, db._SQLitePlugin_ExecuteQuery("INSERT INTO score (name, points) VALUES ('bob', 12)"));
        assertEquals(-1, db._SQLitePlugin_ExecuteQuery("INSERT INTO nothing VALUES (1)"));

        Data rows = db._SQLitePlugin_ExecuteRowQuery("SELECT * FROM score ORDER BY id");
        assertTrue(rows.getFoundRows());
        assertEquals(2, rows.getOutNumValues());
        // Each row is one string with the column values joined by a vertical bar, in column order.
        assertEquals("1|ann|30", rows.getOutRows()[0]);
        assertEquals("2|bob|12", rows.getOutRows()[1]);
        // A second open while a database is open is refused.
        assertFalse(db._SQLitePlugin_OpenDB("other.db"));
        db._SQLitePlugin_CloseDB();
        // Without a directory, database files go under SQLitePlugin.dbpath.
        assertTrue(new File(SQLitePlugin.dbpath, "game.db").exists());

        File saves = new File(activity.getFilesDir(), "saves");
        saves.mkdirs();
        // With a directory, the file is created in that folder instead.
        assertTrue(db._SQLitePlugin_OpenDBWithDirectory("slot.db", saves.getPath()));
        db._SQLitePlugin_CloseDB();
        assertTrue(new File(saves, "slot.db").exists());
    }

    @Test
    public void languageIsTheDisplayName() {
        // The test expects the display name of the default locale.
        assertEquals("English", new LanguagePlugin()._CurrentLanguage());
    }

    @Test
    public void scheduledNotificationsEachPostTheirOwnTextWhenTheirAlarmFires() {
        NotificationServices services = new NotificationServices();
        // Due one minute ahead; the second notification is due a day (86400000 ms) later.
        long fire = System.currentTimeMillis() + 60000;
        services.ScheduleLocalNotification(new LocalNotification(fire, "Your energy is full", "Play"));
        services.ScheduleLocalNotification(new LocalNotification(fire + 86400000, "Come back", "Play"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Each schedule sets its own alarm, and each alarm's PendingIntent carries its own body in
        // the AlertBody extra.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            String text = shadowOf(each.operation).getSavedIntent().getStringExtra("AlertBody");
            assertEquals(each.triggerAtTime == fire ? "Your energy is full" : "Come back", text);
            if (each.triggerAtTime == fire) alarm = each;
        }
        // The earlier alarm repeats every 60000 ms.
        assertEquals(60000, alarm.interval);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Building AlarmService from the saved intent acts as the alarm firing: it posts
        // notification 0 with the body text and finishes itself.
        AlarmService shown = Robolectric.buildActivity(AlarmService.class, fired).create().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(shown.isFinishing());

        services.PresentLocalNotificationNow(new LocalNotification(fire, "Now", "Play"));
        // Afterwards the first stored notification is the one due a day later.
        assertEquals("Come back", services.getLocalNotification(0).alertBody);
        services.ClearLocalNotifications();
        assertEquals(0, services.getLength());
        // After clearing, any alarms left carry only the "Now" text.
        for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
            assertEquals("Now", shadowOf(each.operation).getSavedIntent().getStringExtra("AlertBody"));
        }
        services.ScheduleLocalNotification(new LocalNotification(fire + 1, "Later", "Play"));
        services.CancelAllLocalNotifications();
        // CancelAll removes both the shown notifications and every scheduled alarm.
        assertEquals(0, shadowOf(manager).size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
