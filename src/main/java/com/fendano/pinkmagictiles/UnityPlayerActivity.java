/*
 * Connects the Unity game to Android for two jobs: listing MP3 files in the device's media store,
 * and reporting headset plug state. Unity calls findMp3Files, which sets a busy flag and moves to
 * the UI thread. There the code asks for READ_EXTERNAL_STORAGE on API 23 and up when it is
 * missing, and the permission callback either runs the media query or reports null. The query
 * result goes to Unity as JSON through finishListingMp3s, which also clears the busy flag. A
 * headset receiver registered in onCreate writes static flags that the static getters read and
 * sends state messages to Unity.
 */
package com.fendano.pinkmagictiles;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends MessagingUnityPlayerActivity {
    /**
     * Request code that links the requestPermissions call to its case in
     * onRequestPermissionsResult.
     */
    final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1000;
    final static String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Static, so the static nested receiver can write these flags and the static getters can read
     * them without an activity instance.
     */
    static boolean headphoneConnected = false;
    static boolean headphoneInitialized = false;
    /**
     * Busy flag: set in findMp3Files and cleared only in finishListingMp3s, so a second request
     * while one is pending is ignored.
     */
    static boolean listingMp3s = false;


    /**
     * Holds one matching row between the cursor loop and the JSON building step.
     */
    static class Mp3File {
        String title;
        String path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current state right
        // after registering; that first delivery is what sets headphoneInitialized.
        registerReceiver(new HeadsetIntentReceiver(), new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    void finishListingMp3s(String songsJson)
    {
        // The flag is cleared before the message is sent, so Unity's handler can start a new
        // listing straight away.
        listingMp3s = false;
        UnityPlayer.UnitySendMessage("LocalSongList", "OnSongsFound", songsJson);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array, as when the request is cancelled, is handled like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    findMp3FilesOnDevice();
                } else {
                    finishListingMp3s(null);
                }
                return;
            }
        }
    }

    void findMp3FilesOnDevice()
    {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
        };
        // Keeps only media rows whose IS_MUSIC column is nonzero.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                null,
                null);

        // No cursor sends null to Unity, as a refused permission does, and clears the busy flag.
        if (cursor == null) {
            finishListingMp3s(null);
            return;
        }
        ArrayList<Mp3File> songs = new ArrayList<>();
        //add songs to list
        if(cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // Rows without DATA are skipped; only rows whose path ends in ".mp3"
                // (case-sensitive) are kept, so other audio formats matching IS_MUSIC are skipped.
                if (path != null && path.endsWith(".mp3")) {
                    Mp3File mp3 = new Mp3File();
                    mp3.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    mp3.path = path;
                    songs.add(mp3);
                }
            } while (cursor.moveToNext());
        }
        // Two kept files give
        // {"songs":[{"title":"A","path":"/m/a.mp3"},{"title":"B","path":"/m/b.mp3"}]}. An entry
        // whose put throws is left out of the array.
        JSONArray jsonArray = new JSONArray();
        for (Mp3File song : songs) {
            JSONObject songObj = new JSONObject();
            try {
                songObj.put("title", song.title);
                songObj.put("path", song.path);
                jsonArray.put(songObj);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        String strJson = null;
        try
        {
            jsonObject.put("songs", jsonArray);
            strJson = jsonObject.toString();
        } catch (
                JSONException jsonEx)
        {
            jsonEx.printStackTrace();
        }
        // The cursor stays open until the JSON is built, because the loop reads from it.
        cursor.close();

        if(strJson != null){
            finishListingMp3s(strJson);
        }
    }

    void requestReadStoragePermissionAndFindMp3s()
    {
        // Permission checks, the request dialog and the query run on the activity's main thread,
        // whatever thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below API 23 the permission is granted at install time, so the code goes
                // straight to the query.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean hasPermission = checkSelfPermission(READ_EXTERNAL_STORAGE) ==  PackageManager.PERMISSION_GRANTED;
                    if(!hasPermission)
                    {
                        // Permission is not granted
                        shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);
                        requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                        // The query continues later in onRequestPermissionsResult once the user
                        // answers.
                        return;
                    }
                }
                findMp3FilesOnDevice();
            }
        });
    }

    /**
     * Public entry point for Unity; a call made while a listing is pending returns at once.
     */
    public void findMp3Files()
    {
        if (listingMp3s) return;
        listingMp3s = true;
        requestReadStoragePermissionAndFindMp3s();
    }

    public static boolean isHeadphoneConnected()
    {
        return headphoneConnected;
    }
    public static boolean isHeadphoneInitialized()
    {
        return headphoneInitialized;
    }
    private static class HeadsetIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // The state extra is 1 when plugged and 0 when unplugged, and -1 is used if it is
                // missing; anything other than 1 counts as disconnected.
                int state = intent.getIntExtra("state", -1);

                headphoneConnected = (state == 1);

                // Sent only once for each process, because the flag is static and is never reset.
                if(headphoneInitialized == false) {
                    headphoneInitialized = true;
                    UnityPlayer.UnitySendMessage("AnalyticsHelper", "HeadphoneInitialized", "ON");
                }

                try {
                    if (state == 1) {//head phone connected
                        UnityPlayer.UnitySendMessage("AnalyticsHelper", "CheckHeadPhone", "ON");
                    }
                    else {//head phone disconnected
                        UnityPlayer.UnitySendMessage("AnalyticsHelper", "CheckHeadPhone", "OFF");
                    }
                } catch (Exception e) {
                }

            }
        }
    }
}
