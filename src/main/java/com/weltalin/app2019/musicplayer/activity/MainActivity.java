/*
 * Home screen of a music player that shows counts for all songs, favourites, playlists and recent
 * songs, plus the last played song. Favourites, recents and the last played song are read from
 * shared preferences as Gson JSON. The library is rebuilt from MediaStore into the shared
 * Constant.mListSongPlaylist. isStoragePermissionGranted gates init() and then click(); when
 * permission is missing, onRequestPermissionsResult runs them once it is granted. The play button
 * drives MusicPlayerService through its singleton, and EventBus messages move the play icon and,
 * on a song change, save the last played song and extend the recent list. Counts are reloaded in
 * onResume and whenever a screen started with request code 111 returns.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.appservice.MyCallReceiver;
import com.weltalin.app2019.musicplayer.appservice.RestartServiceReceiver;
import com.weltalin.app2019.musicplayer.appservice.SupportService;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.MessageEvent;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;
import com.weltalin.app2019.musicplayer.utility.ToastUtil;
import com.weltalin.app2019.musicplayer.utility.UtilFunctions;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.StringUtils;
import com.weltalin.app2019.splashexit.activity.BaseActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    /**
     * Folder under the external storage root for downloaded purchase icons; downloadImage checks
     * whether a file exists against this path.
     */
    public static String APP_PURCHASEICON_PATH = Environment.getExternalStorageDirectory() + "/img_purchase";


    private RelativeLayout top_layout, layout_all_song, layout_favourite, layout_playlist, layout_recent;
    private TextView total_all_song, total_favourite, total_playlist, total_recent;
    /**
     * Favourite songs parsed from preferences. Each reload replaces the list rather than changing
     * it, and it stays empty when nothing is stored; the favourites tile opens only when it is
     * non-empty.
     */
    private ArrayList<SongData> allFileDatas = new ArrayList<>();
    private ImageView image_play, image_play_song, image_search;
    private TextView txt_song_name, txt_singer;
    Gson gson = new Gson();
    private MusicPlayerService musicPlayerService;
    /**
     * Time of the last play tap, accepted or dropped. It starts at construction time, so a play
     * tap within 500 ms of the activity being created is also dropped.
     */
    private long timeClickPause = System.currentTimeMillis();
    private long delta;
    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<SongData> at runtime,
     * which Gson needs to build a typed list; type1 below does the same for a single SongData.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    Type type1 = new TypeToken<SongData>() {
    }.getType();
    /**
     * The last played song, or the first scanned song when none is stored. getSong compares its
     * path to each scanned file to set Constant.positionInAlbum.
     */
    private SongData songData;
    private BroadcastReceiver receiver, broadcastReceiver;
    String url = "https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos" +
            "&api_key=YOUR_API_KEY&user_id=YOUR_USER_ID&format=json&photoset_id=72157686077928460&nojsoncallback=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad views are set up before the permission check, so they load even while storage
        // access is still pending.
        showAdmobAdvanceBig((LinearLayout) findViewById(R.id.native_ad_container));
        initAdmobInterstitial();
        loadAdmobInterstitial();

        // init() must run before click(), because click() attaches listeners to views that init()
        // looks up.
        if (isStoragePermissionGranted()) {
            init();
            click();
        }
    }

    /**
     * Finds the views, starts the services, registers the receivers, then loads the stored data
     * and the library into the tiles and the last-song panel. Any exception reaches the outer
     * catch, which ends the method quietly.
     */
    private void init() {
        // Opens the system screen for modifying settings when that is not yet allowed. It uses
        // request code 1001, which onActivityResult ignores.
        requestWriteSettingsPermission(MainActivity.this);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            top_layout = findViewById(R.id.top_layout);
            layout_all_song = findViewById(R.id.all_song_layout);
            layout_favourite = findViewById(R.id.favorite_layout);
            layout_playlist = findViewById(R.id.playlist_layout);
            layout_recent = findViewById(R.id.recent_layout);

            total_all_song = findViewById(R.id.total_all_song);
            total_favourite = findViewById(R.id.total_favourite);
            total_playlist = findViewById(R.id.total_playlist);
            total_recent = findViewById(R.id.total_recent);

            txt_song_name = findViewById(R.id.txt_song_name);
            txt_singer = findViewById(R.id.txt_singer);
            image_play = findViewById(R.id.image_play);
            image_play_song = findViewById(R.id.image_play_song);
            image_search = findViewById(R.id.image_search);

            // Both services are started each time init() runs. Starting a service that is already
            // running only delivers another start command to it.
            startService(new Intent(MainActivity.this, MusicPlayerService.class));
            startService(new Intent(MainActivity.this, SupportService.class));
            receiver = new RestartServiceReceiver();
            // RestartServiceReceiver listens for a custom action string and MyCallReceiver for
            // phone state changes. Both must be unregistered in onDestroy, which releases the
            // activity's registrations.
            IntentFilter filter = new IntentFilter("YouWillNeverKillMe");
            registerReceiver(receiver, filter);
            broadcastReceiver = new MyCallReceiver();
            IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(broadcastReceiver, intentFilter);

            try {

                // An empty string means nothing was saved, so the list keeps its current value
                // instead of being parsed.
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (!SharedPreferencesUtil1.getLastPlay(getApplicationContext()).equals("")) {
                    songData = gson.fromJson(SharedPreferencesUtil1.getLastPlay(getApplicationContext()), type1);
                    Log.d("TAG", "init123: " + songData.getPath());
                }


                // getSong must run after songData is loaded: it matches songData's path to set
                // positionInAlbum, and it falls back to the first song only when songData is still
                // null.
                getSong(getApplicationContext());
                total_favourite.setText("" + allFileDatas.size() + " Songs");
                // If nothing was stored and the library is empty, songData stays null here and
                // there is no song to show.
                if (songData != null) {
                    txt_song_name.setText("" + songData.getTitle());
                    txt_singer.setText("" + songData.getArtist());

/** show last play **/
                    String albumArtUri = "content://media/external/audio/albumart";
                    long albumId = songData.getAlbumId();
                    Glide.with(getApplicationContext()).load(albumArtUri + "/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_play_song);
                }

                ArrayList<SongData> recentSongData = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    recentSongData = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                int recentSize = recentSongData.size();
                total_recent.setText("" + recentSize);
            } catch (Exception e) {
                // Repeats the loading steps of the try block. An exception thrown here reaches the
                // outer catch, which returns without showing anything.
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (!SharedPreferencesUtil1.getLastPlay(getApplicationContext()).equals("")) {
                    songData = gson.fromJson(SharedPreferencesUtil1.getLastPlay(getApplicationContext()), type1);
                    Log.d("TAG", "init123: " + songData.getPath());
                }

                getSong(getApplicationContext());
                total_favourite.setText("" + allFileDatas.size() + " Songs");
                txt_song_name.setText("" + songData.getTitle());
                txt_singer.setText("" + songData.getArtist());

/** show last play **/
                String albumArtUri = "content://media/external/audio/albumart";
                long albumId = songData.getAlbumId();
                Glide.with(getApplicationContext()).load(albumArtUri + "/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_play_song);

                ArrayList<SongData> recentSongData = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    recentSongData = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                int recentSize = recentSongData.size();
                total_recent.setText("" + recentSize);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Rebuilds the shared song list from every external audio row, sorted by title. A row is kept
     * only when its DATA path is non-empty and names an existing regular file. count indexes kept
     * rows only, so positionInAlbum matches the list index. Example: rows A (file missing), B and
     * C, with songData's path equal to C's path, keep B at 0 and C at 1, so positionInAlbum
     * becomes 1.
     */
    public void getSong(Context context) {
        // Cleared first because init() and onActivityResult both call this; without the clear each
        // call would append the whole library again.
        Constant.mListSongPlaylist.clear();
        ContentResolver contentResolver = context.getContentResolver();
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor songCursor = contentResolver.query(songUri, null, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        int count = 0;
        while (songCursor.moveToNext()) {

            String title = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String ar = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long dur = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String p = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albid = songCursor.getLong(songCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String id = songCursor
                    .getString(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // Unlike the other columns, SIZE is looked up with getColumnIndexOrThrow, so a missing
            // column throws instead of giving index -1.
            String size = songCursor
                    .getString(songCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));


            if (!StringUtils.isEmptyString(p)) {
                File file = new File(p);
                if (file.exists() && file.isFile()) {
                    SongData fileData = new SongData();
                    fileData.setTitle(title);
                    fileData.setSize(size);
                    fileData.setAlbum(album);
                    fileData.setArtist(ar);
                    fileData.setDuration(dur);
                    fileData.setPath(p);
                    fileData.setAlbumId(albid);
                    // The composer field holds the MediaStore _ID of the row, not a composer name.
                    fileData.setComposer(id);
                    fileData.setSelected(0);
                    Constant.mListSongPlaylist.add(fileData);

                    // Paths are compared ignoring case. If several kept files match, the last one
                    // sets the position.
                    if (songData != null && songData.getPath().equalsIgnoreCase(fileData.getPath())) {
                        Constant.positionInAlbum = count;
                    }
                    count++;
                }
            }
        }

        try {
            // An empty library leaves songData null.
            if (songData == null && !Constant.mListSongPlaylist.isEmpty()) {
                songData = Constant.mListSongPlaylist.get(0);
                Constant.positionInAlbum = 0;
            }

            total_all_song.setText("" + Constant.mListSongPlaylist.size());
            // Playlists come from the app database and are stored in the shared Constant.PLAY_LIST
            // before their count is shown.
            Constant.PLAY_LIST = UtilFunctions.getDatabaseData(getApplicationContext());
            total_playlist.setText("" + Constant.PLAY_LIST.size() + " playlists");
            songCursor.close();
        } catch (Exception e) {
            // The cursor is closed here on the exception path, and at the end of the try otherwise.
            songCursor.close();
        }
    }

    /**
     * Reports a package as installed only if it has a launch intent, so an installed package
     * without a launcher activity gives false.
     */
    private boolean isAppInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            return true;
        }
        return false;
    }

    /**
     * Queues a download of the image into img_purchase in the public external storage, named after
     * filename plus ".jpg". Nothing is queued if that file already exists. Example: filename
     * "icon1" targets img_purchase/icon1.jpg.
     */
    public void downloadImage(String downloadUrlOfImage, String filename) {
        String yourRootDir = String.valueOf(Environment.getExternalStorageDirectory());
        File dir;
        File file;
        String path = yourRootDir + "/img_purchase/";

        dir = new File(path);
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        // The existence check uses APP_PURCHASEICON_PATH, which points to the same folder as dir.
        file = new File(APP_PURCHASEICON_PATH + "/" + filename + ".jpg");

        if (!file.exists()) {
            Uri downloadUri = Uri.parse(downloadUrlOfImage);

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Wi-Fi and mobile data are both allowed, but not roaming; the title and description
            // appear in the system download notification.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(filename + ".jpg")
                    .setDescription("Downloading " + filename + ".jpg")
                    .setDestinationInExternalPublicDir("/img_purchase/", filename + ".jpg");

            // The download is queued only when the download service was obtained.
            if (dm != null) {
                dm.enqueue(request);
            }
        }
    }

    /**
     * Reloads the favourite, playlist and recent counts each time the screen returns to the front.
     * These labels are plain numbers, and because onResume follows onCreate they replace the "
     * Songs" and " playlists" text that init() wrote. When init() has not run the views are null,
     * and the catch ends the refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                allFileDatas = new ArrayList<>();
                allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
            }
            total_favourite.setText("" + allFileDatas.size());
            Constant.PLAY_LIST = UtilFunctions.getDatabaseData(getApplicationContext());
            total_playlist.setText("" + Constant.PLAY_LIST.size());
            ArrayList<SongData> recentSongData = new ArrayList<>();
            if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                recentSongData = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
            }
            int recentSize = recentSongData.size();
            total_recent.setText("" + recentSize);
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Attaches the tap handlers. Screens started with request code 111 make onActivityResult
     * reload the counts and the last-song panel when they close.
     */
    private void click() {
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, PlaySongActivity.class), 111);
            }
        });

        layout_all_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this, AllSongsActivity.class), 111);
                // The interstitial is shown right after the all-songs screen is launched.
                showAdmobIntrestitial();
            }
        });
        layout_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this, PlaylistActivity.class), 111);
            }
        });

        layout_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Favourites open only when the stored list is non-empty; otherwise a toast
                // appears and an interstitial is shown.
                if (allFileDatas.size() != 0) {
                    // The list is handed over through a throwaway instance instead of the Intent.
                    // This relies on setArrayList storing it where the launched activity can read
                    // it.
                    FolderSongsActivity folderObjects = new FolderSongsActivity();
                    folderObjects.setArrayList(allFileDatas);
                    Intent intent = new Intent(MainActivity.this, FolderSongsActivity.class);
                    intent.putExtra("name", "Favourites");
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "No Any Data");
                    showAdmobIntrestitial();
                }
            }
        });

        layout_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ArrayList<SongData> recentSongData = new ArrayList<>();
                    if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                        recentSongData = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                    }
                    // With a non-empty list this returns early. An empty list falls through to the
                    // toast; a failure while parsing shows it from the catch and returns.
                    if (recentSongData.size() != 0) {

                        RecentSongsActivity folderObjects = new RecentSongsActivity();
                        folderObjects.setArrayList(recentSongData);
                        Intent intent = new Intent(MainActivity.this, RecentSongsActivity.class);
                        intent.putExtra("name", "Recents");
                        startActivityForResult(intent, 111);
                        return;
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getApplicationContext(), "No Any Data");
                    return;
                }
                ToastUtil.showToast(getApplicationContext(), "No Any Data");
            }
        });
        // Toggles playback. A tap less than 500 ms after the previous one is dropped and also
        // restarts the window. Example: taps at 1000 and 1300 ms give delta 300, which is dropped
        // and moves the mark to 1300; a tap at 1900 gives delta 600 and is handled.
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicPlayerService = MusicPlayerService.getInstance();
                try {
                    delta = System.currentTimeMillis() - timeClickPause;

                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);

                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    }
                    // The icon flips only for a tap that is not ignored and has songs to play.
                    if (musicPlayerService.isPlaying()) {
                        image_play.setImageResource(R.drawable.play);
                    } else if (!Constant.mListSongPlaylist.isEmpty()) {
                        image_play.setImageResource(R.drawable.pause);
                    }
                    if (Constant.mListSongPlaylist.isEmpty()) {
                        ToastUtil.showToast(MainActivity.this, "No Media");
                    } else if (!Constant.isPlayingFirst) {
                        Constant.isPlayingFirst = true;
                        musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                    } else if (musicPlayerService.getMediaPlayer() != null) {
                        Constant.isPlayingFirst = true;
                        musicPlayerService.clickPlayMusic();
                    }
                    // The mark is moved after a handled tap as well, so every tap counts toward
                    // the 500 ms window.
                    timeClickPause = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        image_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
    }

    /**
     * onStart runs each time the screen comes to the front, so the registration is guarded.
     * Unregistering happens only in onDestroy, so events still arrive while the screen is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exe) {
            exe.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        try {
            // Unregisters the receivers that init() registered. Without storage permission init()
            // never ran, and the catch below absorbs the throw.
            unregisterReceiver(receiver);
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles playback messages posted on the default EventBus. Pause and play set the button
     * icon. A song change shows the new song, saves it as the last played song and adds it to the
     * end of the recent list when it is not already there. The time update is only logged.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.getMessage()) {
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                break;
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                image_play.setImageResource(R.drawable.pause);
                break;

            case "volum_booster_update_song_info":
                Log.d("getEventBus11", "ACTION_UPDATE_SONG_INFO");
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // Uses the song at positionInAlbum in the shared list as the current song, so the
                // list and the position must agree when this message arrives.
                SharedPreferencesUtil1.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> songDataList1 = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    songDataList1 = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }

                if (songDataList1.size() == 0) {
                    songDataList1.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // The probe has only its path set, so contains finds an existing entry only if
                    // SongData.equals compares songs by path.
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!songDataList1.contains(songData)) {
                        songDataList1.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    }
                }
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(), gson.toJson(songDataList1));
                break;
            case "volum_booster_update_currentime":
                Log.d("getEventBus11", "ACTION_UPDATE_TIME");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the title, artist and album art of the song at positionInAlbum; any failure, such as a
     * position outside the list, is only logged.
     */
    public void updateSongInfor() {
        try {
            txt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_singer.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            String albumArtUri = "content://media/external/audio/albumart";
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            Glide.with(getApplicationContext()).load(albumArtUri + "/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_play_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects which of the storage, audio recording and phone state permissions are missing and
     * asks for all of them in one dialog with request code 1. Both branches make the same request;
     * permissionsNeeded only decides which log line is written.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStorageAudioAndPhonePermissions() {
        Log.e("enterout", "enter");

        Log.e("enterin", "enter");
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read Storage");

        if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
            permissionsNeeded.add("Record Audio");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone state");


        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    Log.e("forloop0", "forloop");
                }
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        1);
                return;
            }

            Log.e("outsiceforloop0", "forloop");
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    1);
            return;
        }


    }

    /**
     * Adds the permission to the list when it is not granted. It returns false only when it is
     * missing and no rationale should be shown, which includes the first ask and a "don't ask
     * again" choice. A granted permission returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * On Android 6.0 and later it checks write access to storage at runtime; when that is missing
     * it starts the permission request and returns false, so the caller skips init().
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                return true;
            } else {


                Log.v("sdcard", "Permission is revoked");
                requestStorageAudioAndPhonePermissions();


                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            return true;
        }
    }

    /**
     * Runs only for request code 111, the code used by the tiles and the top bar. It repeats
     * init()'s loading: favourites, last played song, library rescan, counts and album art.
     * Results for 1001 from the settings screen fall through unhandled.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {

            try {
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (!SharedPreferencesUtil1.getLastPlay(getApplicationContext()).equals("")) {
                    songData = gson.fromJson(SharedPreferencesUtil1.getLastPlay(getApplicationContext()), type1);
                    Log.d("TAG", "init123: " + songData.getPath());
                }


                getSong(getApplicationContext());
                total_favourite.setText("" + allFileDatas.size() + " Songs");
                // An empty library with no stored song leaves songData null: no song to show.
                if (songData != null) {
                    txt_song_name.setText("" + songData.getTitle());
                    txt_singer.setText("" + songData.getArtist());

/** show last play **/
                    String albumArtUri = "content://media/external/audio/albumart";
                    long albumId = songData.getAlbumId();
                    Glide.with(getApplicationContext()).load(albumArtUri + "/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_play_song);
                }

                ArrayList<SongData> recentSongData = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    recentSongData = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                int recentSize = recentSongData.size();
                total_recent.setText("" + recentSize);
            } catch (Exception e) {
                // Repeats the loading above, but it shows songData without a null check and does
                // not update the recent count.
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (!SharedPreferencesUtil1.getLastPlay(getApplicationContext()).equals("")) {
                    songData = gson.fromJson(SharedPreferencesUtil1.getLastPlay(getApplicationContext()), type1);
                    Log.d("TAG", "init123: " + songData.getPath());
                }

                getSong(getApplicationContext());
                total_favourite.setText("" + allFileDatas.size() + " Songs");
                txt_song_name.setText("" + songData.getTitle());
                txt_singer.setText("" + songData.getArtist());

/** show last play **/
                String albumArtUri = "content://media/external/audio/albumart";
                long albumId = songData.getAlbumId();
                Glide.with(getApplicationContext()).load(albumArtUri + "/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_play_song);

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        Log.e("requestcode", String.valueOf(grantResults));
        // Only the first result is checked. That result is the first missing permission in request
        // order, which is not always storage. A cancelled request gives an empty result array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init();
            click();
        }
    }

    /**
     * Asks for permission to modify system settings. On Android 6.0 and later it checks
     * Settings.System.canWrite and, if that is false, opens the system screen for this package
     * with request code 1001. Earlier versions check and request WRITE_SETTINGS as a normal
     * permission.
     */
    public static void requestWriteSettingsPermission(Activity context) {
        boolean permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(context);
        } else {
            permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        }
        if (!permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivityForResult(intent, 1001);

            } else {
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS}, 1001);
            }
        }
    }
}
