/*
 * Robolectric tests for UnityPlayerActivity's launch, headset tracking and MP3 listing, judged by
 * the messages it sends to Unity. UnityPlayer.UnitySendMessage logs each message under the tag
 * "Unity", so unityMessages() reads back, in order, what the activity sent. The activity keeps its
 * headphone and listing flags in static fields, so reset() clears them before every test. The
 * media library is a ContentProvider over an in-memory SQLite table, and the activity's own
 * projection and selection run against it.
 */
package com.fendano.pinkmagictiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    static final String READ = UnityPlayerActivity.READ_EXTERNAL_STORAGE;
    /**
     * Expected reply for a library holding only the row from library(new Object[]{"One",
     * "/music/one.mp3", 1}); each slash in the path appears JSON-escaped as \/.
     */
    static final String ONE_SONG = "LocalSongList.OnSongsFound {\"songs\":[{\"title\":\"One\",\"path\":\"\\/music\\/one.mp3\"}]}";

    /** The device's media library: the code's own projection and selection run on an in-memory table, or no cursor. */
    public static class MediaLibrary extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test helpers share one
         * table; while null, query() returns a null cursor.
         */
        static SQLiteDatabase db;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, arguments and order pass straight into SQL, so a test sees
            // exactly which rows the activity's own filter keeps; grouping and having are unused.
            return db == null ? null : db.query("audio", projection, selection, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Application app;

    @Before
    public void reset() {
        // These flags outlive a single activity, so without clearing them a plug or a pending
        // listing from one test would leak into the next.
        UnityPlayerActivity.headphoneConnected = false;
        UnityPlayerActivity.headphoneInitialized = false;
        UnityPlayerActivity.listingMp3s = false;
        MediaLibrary.db = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starting from the launcher intent checks the manifest entry as well; setup() drives the
     * activity through create, start and resume.
     */
    UnityPlayerActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
    }

    /**
     * Each item is "object.method message", for example "LocalSongList.OnSongsFound null".
     */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    /**
     * Each row is {title, _data, is_music}; artist and _display_name stay null. Registering under
     * MediaStore.AUTHORITY makes media queries made through the content resolver reach this table.
     */
    static void library(Object[]... rows) {
        MediaLibrary.db = SQLiteDatabase.create(null);
        MediaLibrary.db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, artist TEXT, title TEXT,"
                + " _data TEXT, _display_name TEXT, is_music INTEGER)");
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("title", (String) row[0]);
            values.put("_data", (String) row[1]);
            values.put("is_music", (Integer) row[2]);
            MediaLibrary.db.insert("audio", null, values);
        }
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    /**
     * The permission request appears as the next activity started for result; replying to it with
     * these name and result arrays routes the answer into the activity's permission callback.
     */
    static void answer(Activity activity, int result) {
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);
    }

    @Test
    public void launchesFromLauncherEntry() {
        assertEquals("com.fendano.pinkmagictiles", app.getPackageName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
        assertFalse(activity.isFinishing());
        // The first receiver registered on the application must listen for headset plugs.
        assertTrue(shadowOf(app).getRegisteredReceivers().get(0).intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG));
    }

    @Test
    public void stickyPlugBeforeLaunchReachesUnity() {
        // Being sticky, this plug reaches the receiver as soon as it registers during launch, so
        // Unity gets HeadphoneInitialized before the first CheckHeadPhone.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        launch();
        assertTrue(UnityPlayerActivity.isHeadphoneConnected());
        assertTrue(UnityPlayerActivity.isHeadphoneInitialized());
        assertEquals(List.of("AnalyticsHelper.HeadphoneInitialized ON", "AnalyticsHelper.CheckHeadPhone ON"),
                unityMessages());
    }

    @Test
    public void unplugAndMissingStateCountAsDisconnected() {
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Broadcasts are queued on the main looper; idling delivers them before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayerActivity.isHeadphoneConnected());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // With no "state" extra the headset counts as unplugged, giving the final CheckHeadPhone
        // OFF.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayerActivity.isHeadphoneConnected());
        assertEquals(List.of("AnalyticsHelper.HeadphoneInitialized ON", "AnalyticsHelper.CheckHeadPhone ON",
                "AnalyticsHelper.CheckHeadPhone OFF", "AnalyticsHelper.CheckHeadPhone ON",
                "AnalyticsHelper.CheckHeadPhone OFF"), unityMessages());
    }

    @Test
    public void grantedListsOnlyMp3Music() {
        // Only One and Two should be reported: Three is not an .mp3 and Ring has is_music 0.
        library(new Object[]{"One", "/music/one.mp3", 1}, new Object[]{"Two", "/music/two.mp3", 1},
                new Object[]{"Three", "/music/three.ogg", 1}, new Object[]{"Ring", "/ring/bell.mp3", 0});
        shadowOf(app).grantPermissions(READ);
        launch().findMp3Files();
        assertEquals(List.of("LocalSongList.OnSongsFound {\"songs\":[{\"title\":\"One\",\"path\":\"\\/music\\/one.mp3\"},"
                + "{\"title\":\"Two\",\"path\":\"\\/music\\/two.mp3\"}]}"), unityMessages());
    }

    @Test
    public void asksForPermissionAndAnswersRefusalAndGrant() {
        library(new Object[]{"One", "/music/one.mp3", 1});
        UnityPlayerActivity activity = launch();
        activity.findMp3Files();
        assertEquals(READ, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A second call while the first request is still pending must neither ask again nor answer
        // Unity.
        activity.findMp3Files();
        assertEquals(List.of(), unityMessages());
        // A refusal is answered with the literal message "null" instead of a song list.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("LocalSongList.OnSongsFound null"), unityMessages());
        // After a refusal, a new call asks again, and this time a grant yields the list.
        activity.findMp3Files();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("LocalSongList.OnSongsFound null", ONE_SONG), unityMessages());
    }

    @Test
    public void nullCursorAnswersNullAndFreesNextCall() {
        shadowOf(app).grantPermissions(READ);
        UnityPlayerActivity activity = launch();
        // The provider is registered while db is still null, so the first query returns no cursor.
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        activity.findMp3Files();
        library(new Object[]{"One", "/music/one.mp3", 1});
        // This second call runs and answers, so the null-cursor path must have released the
        // listing flag.
        activity.findMp3Files();
        assertEquals(List.of("LocalSongList.OnSongsFound null", ONE_SONG), unityMessages());
    }

    @Test
    public void rowWithoutDataIsLeftOut() {
        // A row with no _data path must be left out of the list rather than reported with a null
        // path.
        library(new Object[]{"Lost", null, 1}, new Object[]{"One", "/music/one.mp3", 1});
        shadowOf(app).grantPermissions(READ);
        launch().findMp3Files();
        assertEquals(List.of(ONE_SONG), unityMessages());
    }
}
