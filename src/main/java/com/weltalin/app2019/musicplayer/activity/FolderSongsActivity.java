/*
 * Lists the songs of one folder, starts and controls playback from them, and offers per-song
 * actions such as adding to a playlist, sharing, showing details and deleting. The songs come from
 * a static list filled through setArrayList, and most playback state lives in shared static flags
 * and the shared playlist that the player service and other screens also read. Taps on rows, the
 * shuffle bar, the play button and the next button set those flags and call the service singleton.
 * The service's EventBus messages then come back into onMessageEvent to refresh the icon, song
 * info, progress bar and the stored recent and last-played data.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.adapter.DifferentAllSongAdapter;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.bottomanimation.BaseBottomDialog;
import com.weltalin.app2019.musicplayer.bottomanimation.BottomDialog;
import com.weltalin.app2019.musicplayer.model.SongData;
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

import static com.weltalin.app2019.musicplayer.utility.Constant.isPlayingFirst;
import static com.weltalin.app2019.musicplayer.utility.Constant.isplay;
import static com.weltalin.app2019.musicplayer.utility.Constant.mListSongPlaylist;
import static com.weltalin.app2019.musicplayer.utility.Constant.playall;
import static com.weltalin.app2019.musicplayer.utility.Constant.positionInAlbum;
import static com.weltalin.app2019.musicplayer.utility.Constant.repeate;
import static com.weltalin.app2019.musicplayer.utility.Constant.shuffle;

public class FolderSongsActivity extends AppCompatActivity {

    private ProgressBar song_progressbar;
    private TextView txt_title, total_song, txt_currnt_song_name, txt_current_song_artist, add_to_playlist, delete_song_file, song_detail, share;
    private ImageView image_back, image_play, image_next;
    private LinearLayout layout_play, layout_shuffle;
    private CircleImageView image_current_song;
    /**
     * Static, so every instance shares the list that setArrayList last stored; it must be set
     * before onCreate, because the adapter and the total count are built from it there.
     */
    private static ArrayList<SongData> songData = new ArrayList<>();
    private DifferentAllSongAdapter differentAllSongAdapter;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    public MusicPlayerService musicPlayerService;
    BaseBottomDialog baseBottomDialog;
    private BaseBottomDialog menuBottomDialog;
    private boolean adLoaded = false;
    /**
     * Scratch list reused by the delete flow for the recent list and then the favourites list,
     * each parsed from stored JSON.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    /**
     * Row index this screen last started through a row tap; -1 means none yet.
     */
    private int currentPlaying = -1;
    Gson gson = new Gson();
    /**
     * Time of the last accepted or rejected tap on play or shuffle, starting at construction, so
     * taps within 500 ms of opening the screen are also ignored.
     */
    private long timeClickPause = System.currentTimeMillis();
    private long delta;
    private String title = "";
    /**
     * Gson needs this captured generic type to rebuild an ArrayList of SongData from JSON, since a
     * plain class literal loses the element type.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    /**
     * Replaces the shared static reference itself rather than copying into it, so a later call
     * also changes what this screen sees after a reload.
     */
    public void setArrayList(ArrayList<SongData> songData1) {
        songData = songData1;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_folder_song);
        init();
        click();
    }

    private void init() {
        // The folder name passed by the launching Intent under the key "name" becomes the header
        // title.
        title = getIntent().getStringExtra("name");
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText(title);
        total_song = findViewById(R.id.total_song);
        image_back = findViewById(R.id.image_back);
        all_song_recyclerview = findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter keeps a reference to the static list and reports row taps and menu taps
        // through the inner CommucationListSong.
        differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
        all_song_recyclerview.setAdapter(differentAllSongAdapter);
        // This plain instance is only a placeholder; each click handler replaces it with
        // MusicPlayerService.getInstance() before calling it.
        musicPlayerService = new MusicPlayerService();
        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        // With a max of 100, the progress sent in update-time events is shown as a percentage.
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        layout_shuffle = findViewById(R.id.layout_shuffle);
        // The count is written again when a song is deleted.
        total_song.setText("Total "+songData.size());
        // isPlayingFirst false means nothing has been started yet, so the play icon shows.
        // Otherwise isplay decides, and the event handler sets it to true on pause and false on
        // play, so a false value shows the pause icon.
        if (!isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);
        } else {
            if (!isplay) {
                image_play.setImageResource(R.drawable.pause);
            } else {
                image_play.setImageResource(R.drawable.play);
            }
        }
        // Fills the mini player from the shared playlist at positionInAlbum, which may belong to
        // another screen's list.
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
                    // Taps less than 500 ms after the previous one are dropped, and the timer is
                    // restarted even then, so rapid repeated tapping keeps being ignored until a
                    // 500 ms gap occurs.
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    }
                    if (songData.isEmpty()) {
                        ToastUtil.showToast(FolderSongsActivity.this, "No Media");
                    } else {
                        // Sets shuffle and turns off repeat and play-all in the shared flags that
                        // the service reads, then makes this folder's list the shared playlist.
                        shuffle = true;
                        repeate = false;
                        playall = false;
                        mListSongPlaylist = songData;
                        musicPlayerService = MusicPlayerService.getInstance();
                        // Playback starts from the first song of this folder.
                        isPlayingFirst = true;
                        positionInAlbum = 0;
                        // Playback begins at index 0 of the folder list in its current order; the
                        // player screen is opened right after.
                        musicPlayerService.playSong(songData.get(positionInAlbum).getPath(), songData.get(positionInAlbum).getTitle(), songData.get(positionInAlbum).getArtist());
                        startActivity(new Intent(FolderSongsActivity.this, PlaySongActivity.class));
                    }
                    timeClickPause = System.currentTimeMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FolderSongsActivity.this, PlaySongActivity.class));
            }
        });
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    }
                    if (songData.isEmpty()) {
                        ToastUtil.showToast(FolderSongsActivity.this, "No Media");
                    } else {
                        musicPlayerService = MusicPlayerService.getInstance();
                        // On the first start the folder becomes the playlist and its first song
                        // plays. After that the tap only toggles the current song, even if that
                        // song belongs to another list, and only while the service already has a
                        // media player.
                        if (!isPlayingFirst) {
                            isPlayingFirst = true;
                            mListSongPlaylist = songData;
                            positionInAlbum = 0;
                            musicPlayerService.playSong(songData.get(positionInAlbum).getPath(), songData.get(positionInAlbum).getTitle(), songData.get(positionInAlbum).getArtist());
                        } else {
                            if (musicPlayerService.getMediaPlayer() != null) {
                                isPlayingFirst = true;
                                musicPlayerService.clickPlayMusic();
                            }
                        }
                    }
                    timeClickPause = System.currentTimeMillis();
                    // Redraws the rows so the adapter can show the new playing state.
                    differentAllSongAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "volume_booster_next" event is posted before the service advances, so
                // subscribers see it first.
                EventBus.getDefault().post(new MessageEvent("volume_booster_next"));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
            }
        });
    }

    /**
     * Binds the options of one song's menu sheet. position is captured when the menu opens, and
     * each option first dismisses the sheet and then acts on songData at that index. The option
     * views are stored in fields that are overwritten each time a sheet opens.
     */
    private void initView(final int position, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);
        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                menuBottomDialog.dismiss();
                Log.d("TAG", "onClick45555: " + songData.get(position).getPath());
                Functions.addtoplaylist(FolderSongsActivity.this, getSupportFragmentManager(), songData.get(position), 0);
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // A second sheet asks for confirmation; its buttons are wired in initDelete once
                // the sheet's view is bound.
                baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                initDelete(v, position);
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
                Functions.showDialogOptions(FolderSongsActivity.this, songData.get(position));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(FolderSongsActivity.this, songData.get(position).getPath());
            }
        });
    }

    /**
     * Confirm removes the song everywhere this screen knows of: the media file through a
     * FileProvider content URI, the stored recent and favourite lists, the folder table in
     * DBAdapter, and the in-memory list. Cancel only closes the sheet.
     */
    private void initDelete(View v, final int position) {
        Button btn_cancel = v.findViewById(R.id.btn_cancel);
        Button btn_delete = v.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(songData.get(position).getPath());
                Context context = getApplicationContext();
                String packageName = context.getPackageName();
                // The URI authority is the package name plus ".provider", which must match the
                // FileProvider declared for the app.
                Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", file);
                getApplicationContext().getContentResolver().delete(uri, null, null);
                // An empty stored string means no saved list, so parsing is skipped.
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                // Removal relies on SongData's equals to find the stored copy, which is a
                // different object parsed from JSON.
                if (allFileDatas1.contains(songData.get(position))) {
                    allFileDatas1.remove(songData.get(position));
                }
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(), gson.toJson(allFileDatas1));
                // This reset keeps recent-song entries from being written into the favourites
                // below.
                allFileDatas1 = new ArrayList<>();
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                if (allFileDatas1.contains(songData.get(position))) {
                    allFileDatas1.remove(songData.get(position));
                }
                SharedPreferencesUtil1.setFavouriteData(getApplicationContext(), gson.toJson(allFileDatas1));

                // The database is opened just for this one delete and closed right after.
                DBAdapter db = new DBAdapter(getApplicationContext());
                db.open();
                db.deleteFolderSong(songData.get(position).getPath());
                db.close();
                // The in-memory row goes last, after every lookup that used
                // songData.get(position).
                songData.remove(position);
                // The playing song and the row this screen last started move up with the rows
                // below the deleted one; the deleted row is no longer the one last started.
                if (mListSongPlaylist == songData && position < positionInAlbum) positionInAlbum--;
                if (position <= currentPlaying) currentPlaying--;
                total_song.setText("Total " + songData.size());
                // After a delete, this folder becomes the shared playlist even if another list was
                // playing before.
                mListSongPlaylist = songData;
                // A new adapter is attached instead of notifying the old one, so the list is
                // rebound from scratch.
                differentAllSongAdapter = new DifferentAllSongAdapter(songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(differentAllSongAdapter);
                baseBottomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            // Registration is checked because onStart runs again after each onStop, and
            // registering twice throws. Events keep arriving while the screen is stopped, until
            // onDestroy unregisters.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            e.printStackTrace();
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
    }

    /**
     * Receives the service's string-keyed messages. Play and pause update the icon and the shared
     * isplay flag. A song-info update refreshes the mini player and saves the current song as last
     * played and in the recent list. A time update moves the progress bar. Unknown messages are
     * ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        String action = event.getMessage();
        switch (action) {
            case "volume_booster_pause":
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                isplay = true;
                differentAllSongAdapter.notifyDataSetChanged();
                break;
            case "volume_booster_play":
                Log.d("getEventBus11", "ACTION_PLAY");
                image_play.setImageResource(R.drawable.pause);
                isplay = false;
                differentAllSongAdapter.notifyDataSetChanged();

                break;
            // A new song started, so the pause icon shows regardless of the previous state.
            case "volum_booster_update_song_info":
                Log.d("getEventBus11", "ACTION_UPDATE_SONG_INFO");
                differentAllSongAdapter.notifyDataSetChanged();
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();

                // Reads the shared playlist at positionInAlbum, so it assumes that index is valid
                // in whatever list is currently shared.
                SharedPreferencesUtil1.setLastPlay(getApplicationContext(), gson.toJson(mListSongPlaylist.get(positionInAlbum)));
                ArrayList<SongData> lastdata = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals("")) {
                    lastdata = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                }
                SongData songdata = new SongData();
                // With an empty stored list the current song is added directly. Otherwise a probe
                // holding only the path is used for the contains check, and the full song object
                // is appended only when no match exists. For example, stored [A, B] plus current C
                // gives [A, B, C], and current B leaves the list unchanged.
                if (lastdata.size() == 0) {
                    songdata = mListSongPlaylist.get(positionInAlbum);
                    lastdata.add(songdata);
                } else {
                    // recent list entries are matched by path
                    songdata.setPath(mListSongPlaylist.get(positionInAlbum).getPath());
                    if (!lastdata.contains(songdata)) {
                        songdata = mListSongPlaylist.get(positionInAlbum);
                        lastdata.add(songdata);
                    }
                }
                // The list is written back every time, even when nothing was appended.
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(),gson.toJson(lastdata));
                break;
            case "volum_booster_update_currentime":
                Log.d("getEventBus11", "ACTION_UPDATE_TIME");
                updateSeekBar(event);
                break;
        }
    }


    /**
     * Listener handed to the adapter; it turns row taps into playback and menu taps into the
     * options sheet.
     */
    class CommucationListSong implements DifferentAllSongAdapter.CommucationListSong {

        @Override
        public void clickSong(int position) {
            mListSongPlaylist = songData;
            // A second tap on the row this screen last started does not restart it while that row
            // still plays. currentPlaying starts at -1, so the first tap always plays.
            if (position != currentPlaying || position != positionInAlbum) {
                currentPlaying = position;
                positionInAlbum = position;
                isPlayingFirst = true;
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.playSong(mListSongPlaylist.get(positionInAlbum).getPath(), mListSongPlaylist.get(positionInAlbum).getTitle(), mListSongPlaylist.get(positionInAlbum).getArtist());
            }
            // The song at positionInAlbum is saved as last played on every tap, including a repeat
            // tap that did not restart it.
            SharedPreferencesUtil1.setLastPlay(getApplicationContext(), gson.toJson(mListSongPlaylist.get(positionInAlbum)));
        }

        @Override
        public void clickMenu(final int position) {
            // The sheet is kept in menuBottomDialog so each option in initView can dismiss it.
            menuBottomDialog = BottomDialog.create(getSupportFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(position, v);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();
        }
    }

    /**
     * Any failure, such as an empty or shorter shared playlist, is caught and printed, and the
     * views keep their previous text and image.
     */
    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(mListSongPlaylist.get(positionInAlbum).getTitle());
            txt_current_song_artist.setText(mListSongPlaylist.get(positionInAlbum).getArtist());
            // The album id is appended to the MediaStore album-art content URI. Glide shows the
            // launcher icon as a placeholder while the art loads into the round image.
            long currentSongId = mListSongPlaylist.get(positionInAlbum).getAlbumId();
            Glide.with(getApplicationContext())
                    .load("content://media/external/audio/albumart/" + currentSongId)
                    .apply(new RequestOptions().
                            placeholder(R.mipmap.ic_launcher))
                    .into(image_current_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress value is taken from the event as sent; the bar's max of 100 is set in init.
     */
    public void updateSeekBar(MessageEvent event) {
        song_progressbar.setProgress(event.getmProgress());
    }
}
