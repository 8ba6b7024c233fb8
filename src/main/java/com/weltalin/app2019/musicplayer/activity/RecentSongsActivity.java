/*
 * Shows a list of songs taken from a static list, with a mini player bar under it, and drives
 * playback through the shared player service. onCreate shows an ad overlay and starts loading an
 * interstitial. It then runs init, which builds the adapter and player bar from the static list
 * and the shared Constant state, and click, which wires the controls. Taps hand the list to the
 * instance from MusicPlayerService.getInstance() through Constant.mListSongPlaylist and
 * Constant.positionInAlbum. The player's state comes back as EventBus MessageEvent strings, which
 * refresh the play icon, progress bar and song info and record played songs in the recent-songs
 * preference. Row menus open bottom dialogs to add to a playlist, show details, share or delete a
 * song.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.adapter.DifferentAllSongAdapter;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.bottomanimation.BaseBottomDialog;
import com.weltalin.app2019.musicplayer.bottomanimation.BottomDialog;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.MessageEvent;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;
import com.weltalin.app2019.musicplayer.utility.ToastUtil;
import com.weltalin.app2019.musicplayer.view.CircleImageView;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

/**
 * The intent supplies only the title, under the extra "name"; the rows come solely from the static
 * songData, so that list has to hold the songs before onCreate runs init.
 */
public class RecentSongsActivity extends AppCompatActivity {

    private TextView txt_title;
    private TextView total_song;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    /**
     * Static, so every instance of this screen shares one list, and it outlives the activity.
     * setArrayList swaps in the caller's list by reference. init builds the adapter and the total
     * count from whatever list is here at that moment.
     */
    private static ArrayList<SongData> songData = new ArrayList<>();
    private DifferentAllSongAdapter differentAllSongAdapter;
    private LinearLayout layout_play, layout_shuffle;
    private ImageView image_back, image_play, image_next;
    private ProgressBar song_progressbar;
    private CircleImageView image_current_song;
    private TextView txt_currnt_song_name, txt_current_song_artist;
    public MusicPlayerService musicPlayerService;
    private TextView add_to_playlist, delete_song_file, song_detail, share;
    /**
     * Milliseconds since the last shuffle or play click, compared against 500 to drop double taps.
     */
    private long delta;

    /**
     * Kept as a field so the menu's buttons, bound later in initView, can dismiss the dialog that
     * holds them.
     */
    private BaseBottomDialog menuBottomDialog;
    //fb
    private InterstitialAd interstitialAd;
    /**
     * Covers the screen while the interstitial loads; hidden after 5 s from onCreate, 2 s after a
     * load error, or as soon as the ad loads.
     */
    private RelativeLayout ll_Ad_Progress;
    private boolean adLoaded = false;

    /**
     * Takes the caller's list by reference, so the songData.remove in initDelete also shortens the
     * caller's list object.
     */
    public void setArrayList(ArrayList<SongData> songData1) {
        songData = songData1;
    }

    /**
     * Scratch list for the recent and favourites preferences during a delete; it is replaced by
     * the parsed JSON whenever the preference is not empty.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    /**
     * Index of the row this screen last started; -1 means none yet.
     */
    private int currentPlaying = -1;
    Gson gson = new Gson();
    /**
     * Starts at creation time, so a shuffle or play tap within 500 ms of opening is ignored.
     * Rejected taps also reset it: taps at 300 ms and 600 ms are both dropped, because each delta
     * is under 500.
     */
    private long timeClickPause = System.currentTimeMillis();
    private String title = "";
    /**
     * Gson needs this token to rebuild ArrayList<SongData>, since the element type is erased at
     * runtime; without it the elements would not come back as SongData.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();
    /**
     * The delete confirmation dialog, dismissed by both of its buttons in initDelete.
     */
    BaseBottomDialog baseBottomDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_recent_song);

        ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
        ll_Ad_Progress.setVisibility(View.VISIBLE);
        // This hides the overlay after 5000 ms whatever the ad does, so a slow or silent ad load
        // cannot keep the screen covered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        showFbFullAd();
        // init must run before click, because click attaches listeners to views that init looks
        // up.
        init();
        click();
    }


    private void init() {
        title = getIntent().getStringExtra("name");
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(title);
        total_song = findViewById(R.id.total_song);
        image_back = findViewById(R.id.image_back);
        all_song_recyclerview = findViewById(R.id.all_song_recyclerview);
        // Vertical, not reversed: rows appear in the list's own order.
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the static list and a listener that reports row taps and menu taps by
        // index.
        differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
        all_song_recyclerview.setAdapter(differentAllSongAdapter);

        // Each click handler replaces this with MusicPlayerService.getInstance() before calling
        // the player.
        musicPlayerService = new MusicPlayerService();
        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        // Progress values from update events are drawn against a maximum of 100.
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        layout_shuffle = findViewById(R.id.layout_shuffle);
        total_song.setText(("Total " + songData.size()));

        // If nothing has been started yet, the play icon shows. Otherwise isplay picks the icon,
        // and it is false while playing: the play event sets it false and the pause event sets it
        // true.
        if (!Constant.isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);
        } else {
            if (!Constant.isplay) {
                image_play.setImageResource(R.drawable.pause);
            } else {
                image_play.setImageResource(R.drawable.play);
            }
        }
        // Fills the bar from the shared playlist; on a first launch with no playlist the exception
        // is caught inside and the bar keeps its layout defaults.
        updateSongInfor();
    }

    private void click() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout_shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    // Only a tap at least 500 ms after the previous one goes through.
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    } else {

                        // The empty check keeps get(0) below from running on an empty list.
                        if (songData.isEmpty()) {
                            ToastUtil.showToast(RecentSongsActivity.this, "No Media");
                        } else {
                            // Shuffle mode is set and repeat and play-all are cleared before the
                            // service is handed this list.
                            Constant.shuffle = true;
                            Constant.repeate = false;
                            Constant.playall = false;
                            Constant.mListSongPlaylist = songData;
                            musicPlayerService = MusicPlayerService.getInstance();
                            // Start from index 0 of this list.
                            Constant.isPlayingFirst = true;
                            Constant.positionInAlbum = 0;
                            musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(), songData.get(Constant.positionInAlbum).getTitle(), songData.get(Constant.positionInAlbum).getArtist());
                            startActivity(new Intent(RecentSongsActivity.this, PlaySongActivity.class));
                        }
                        // Accepted taps also restart the 500 ms window.
                        timeClickPause = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RecentSongsActivity.this, PlaySongActivity.class));
            }
        });

        // The first play starts this list at index 0. After that, the tap toggles the song already
        // loaded in the service, and only when its MediaPlayer exists.
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    } else {
                        if (songData.isEmpty()) {
                            ToastUtil.showToast(RecentSongsActivity.this, "No Media");
                        } else {
                            musicPlayerService = MusicPlayerService.getInstance();
                            if (!Constant.isPlayingFirst) {
                                Constant.isPlayingFirst = true;
                                Constant.mListSongPlaylist = songData;
                                Constant.positionInAlbum = 0;
                                musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(), songData.get(Constant.positionInAlbum).getTitle(), songData.get(Constant.positionInAlbum).getArtist());
                            } else {
                                if (musicPlayerService.getMediaPlayer() != null) {
                                    Constant.isPlayingFirst = true;
                                    musicPlayerService.clickPlayMusic();
                                }
                            }
                        }
                        timeClickPause = System.currentTimeMillis();

                        // Rows are redrawn after every accepted tap, including when the list is
                        // empty.
                        differentAllSongAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No debounce here. The bus message is posted before the service advances, and
                // onMessageEvent in this class drops it through its default case.
                EventBus.getDefault().post(new MessageEvent("volume_booster_next"));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
            }
        });
    }


    /**
     * Receives the adapter's row and menu taps; each tap works on the index within songData.
     */
    class CommucationListSong implements DifferentAllSongAdapter.CommucationListSong {
        @Override
        public void clickSong(int i) {
            // The playlist is pointed at this screen's list on every tap, so next and previous in
            // the service walk these rows.
            Constant.mListSongPlaylist = songData;
            // currentPlaying starts at -1, so the first tap always plays. Tapping the same row
            // again while it still plays does not restart the song, but the last-played entry is
            // still saved below.
            if (i != currentPlaying || i != Constant.positionInAlbum) {
                currentPlaying = i;
                Constant.positionInAlbum = i;
                Constant.isPlayingFirst = true;
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(), Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            }
            // The song at positionInAlbum is stored as JSON for the last-played preference; it is
            // the tapped song, or the one still playing when the row did not change.
            SharedPreferencesUtil1.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
        }

        /**
         * The bottom dialog inflates its layout and passes it to bindView, where initView binds
         * that layout's buttons to row i.
         */
        @Override
        public void clickMenu(final int i) {

            menuBottomDialog = BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(i, v);

                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }

    /**
     * The four button fields are reassigned each time a menu opens. Each listener captures its own
     * i, so it acts on the row that opened this menu and closes the menu before acting.
     */
    private void initView(int i, View v) {

        add_to_playlist = v.findViewById(R.id.add_to_playlist);
        delete_song_file = v.findViewById(R.id.delete_song_file);
        song_detail = v.findViewById(R.id.song_detail);
        share = v.findViewById(R.id.share);

        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Log.d("TAG", "onClick45555: "+ songData.get(i).getPath());
                Functions.addtoplaylist(RecentSongsActivity.this, getSupportFragmentManager(), songData.get(i), 0);
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();

                // Deleting asks first, in a second bottom dialog whose buttons initDelete binds
                // for the same row.
                baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                initDelete(v, i);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });
        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(RecentSongsActivity.this, songData.get(i));

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(RecentSongsActivity.this, songData.get(i).getPath());
            }
        });
    }

    /**
     * Confirming removes the file first, then the song from the recent and favourites preferences
     * and the database, and finally from the list itself; index i must still refer to the same
     * song throughout.
     */
    private void initDelete(View v, final int i) {

        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        Button btn_delete = v.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(songData.get(i).getPath());
                Context context = getApplicationContext();
                String packageName = context.getPackageName();
                // The content URI uses the authority package name + ".provider".
                // FileProvider.getUriForFile throws if the path is outside the paths that provider
                // is configured for.
                Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", file);
                getApplicationContext().getContentResolver().delete(uri, null, null);

                // An empty string means nothing is stored, so the scratch list stays as it is.
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                // The stored entries are new objects parsed from JSON, so contains and remove
                // match them through SongData.equals, not by identity.
                if (allFileDatas1.contains(songData.get(i))) {
                    allFileDatas1.remove(songData.get(i));
                }
                // The list is written back whether or not anything was removed.
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(), gson.toJson(allFileDatas1));

                // Reset before reading the second preference. Otherwise, if that preference is
                // empty, the recent list just saved would be written into the favourites.
                allFileDatas1 = new ArrayList<>();

                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (allFileDatas1.contains(songData.get(i))) {
                    allFileDatas1.remove(songData.get(i));
                }
                SharedPreferencesUtil1.setFavouriteData(getApplicationContext(), gson.toJson(allFileDatas1));

                // The database rows for this file path go too; the connection is opened and closed
                // around the single call.
                DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
                dbAdapter.open();
                dbAdapter.deleteFolderSong(songData.get(i).getPath());
                dbAdapter.close();

                // remove(Object) takes out the first element equal to the song at i, through
                // SongData.equals.
                songData.remove(songData.get(i));
                // The playing song and the row this screen last started move up with the rows
                // below the deleted one; the deleted row is no longer the one last started.
                if (Constant.mListSongPlaylist == songData && i < Constant.positionInAlbum) Constant.positionInAlbum--;
                if (i <= currentPlaying) currentPlaying--;
                total_song.setText("Total " + songData.size());
                Constant.mListSongPlaylist = songData;
                // A new adapter and listener are set, so every row is bound again against the
                // shortened list.
                differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(differentAllSongAdapter);
                baseBottomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The isRegistered check stops a second register call when the activity is stopped and
            // started again. Unregistering happens only in onDestroy, so events still arrive while
            // the screen is stopped.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * EventBus's default thread mode delivers on the posting thread, so these view updates expect
     * the player to post from the main thread.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {

        switch (event.getMessage()) {
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                // Playing shows the pause icon and sets isplay to false, the reverse of what the
                // name suggests.
                image_play.setImageResource(R.drawable.pause);
                Constant.isplay = false;
                differentAllSongAdapter.notifyDataSetChanged();
                break;

            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                differentAllSongAdapter.notifyDataSetChanged();
                break;

            // The event carries the progress value that updateSeekBar sets on the bar.
            case "volum_booster_update_currentime":
                Log.d("getEventBus11", "ACTION_UPDATE_TIME");
                updateSeekBar(event);
                break;

            // A new song started: rows and the bar are refreshed, the song is saved as last
            // played, and it is appended to the recent list if no entry matches it.
            case "volum_booster_update_song_info":
                Log.d("getEventBus11", "ACTION_UPDATE_SONG_INFO");
                differentAllSongAdapter.notifyDataSetChanged();
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                SharedPreferencesUtil1.setLastPlay(getApplicationContext(), gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                // This local list shadows the field of the same name, so handling this event never
                // touches the scratch list used by deletes.
                ArrayList<SongData> allFileDatas1 = new ArrayList<>();

                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                // With nothing stored yet, the song is added without a duplicate check.
                if (allFileDatas1.size() == 0) {
                    allFileDatas1.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                } else {
                    // The probe carries only the path, and contains compares stored entries
                    // against it. A match leaves the list unchanged; otherwise the full SongData
                    // is appended at the end, so the list keeps first-play order and is never
                    // trimmed here.
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!allFileDatas1.contains(songData)) {
                        allFileDatas1.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    }
                }
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(), gson.toJson(allFileDatas1));

                break;

            default:
                break;
        }
    }

    /**
     * Reads the song at positionInAlbum in the shared playlist. A null list or an index out of
     * range is caught, and the bar keeps its previous text.
     */
    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + albumId).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(image_current_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSeekBar(MessageEvent event) {
        song_progressbar.setProgress(event.getmProgress());
    }

    /**
     * The placement id comes from a string resource. The ad shows as soon as it loads; a load
     * error only hides the overlay, after 2 s.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_Ad_Progress.setVisibility(View.GONE);

                    }
                }, 2000);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only when both the field is set and the ad reports itself
                // loaded; the overlay is hidden just before it shows.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

}
