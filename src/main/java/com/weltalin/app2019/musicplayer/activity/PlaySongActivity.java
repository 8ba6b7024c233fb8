/*
 * Full-screen player for one song of the shared list Constant.mListSongPlaylist, chosen by the
 * static index Constant.positionInAlbum. onCreate runs init, which binds views, loads album art,
 * title and the shuffle, repeat and play icons, and then click, which wires volume, shuffle,
 * repeat, favourite, seek and the next, previous and play buttons. Actual playback goes through
 * the MusicPlayerService singleton: the buttons call it and post MessageEvent strings on EventBus.
 * While registered, from onStart to onDestroy, onMessageEvent receives play, pause, song-info and
 * current-time events that refresh the screen. Favourites and recent songs are JSON arrays of
 * SongData kept through SharedPreferencesUtil1 and rewritten whole on each change.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.content.ContentResolver;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marcinmoskala.arcseekbar.ArcSeekBar;
import com.marcinmoskala.arcseekbar.ProgressListener;
import com.weltalin.app2019.musicplayer.R;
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
import com.weltalin.app2019.musicplayer.utility.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class PlaySongActivity extends AppCompatActivity {
    public int ad = 0;
    /**
     * add_to_playlist, delete_song_file, song_detail and share are first looked up in the activity
     * layout by init, then rebound by initView to the views of each menu sheet that opens.
     */
    private TextView txt_song_name, txt_artist_name, txt_current_duration, txt_total_duration,
            add_to_playlist, delete_song_file, song_detail, share;
    private ImageView image_pre, image_play, image_next, image_shuffel, image_repeat, image_fav, back_icon, menu_image;
    private RelativeLayout play_song_layout;
    private SeekBar seekbar_volume, seekbar_song_duration;
    private CircleImageView circle_imageview;
    /**
     * Delete-confirmation sheet. It is created when delete is chosen in the menu, and both of its
     * buttons dismiss it.
     */
    public BaseBottomDialog baseBottomDialog;
    /**
     * Menu sheet built on each tap of the menu icon. Every menu action dismisses it before acting.
     */
    private BaseBottomDialog menuBottomDialog;
    private AudioManager audioManager;
    /**
     * Reassigned several times. init ends by storing a freshly constructed instance, while next,
     * previous, seek and play fetch getInstance() again before calling into playback.
     */
    private MusicPlayerService musicPlayerService;
    private ArcSeekBar arcSeekBar;
    Animation slide_down;
    /**
     * Scratch list reloaded from a preference JSON string before each use. Depending on which
     * handler ran last, it holds favourites or recent songs.
     */
    private ArrayList<SongData> allFileDatas = new ArrayList<>();
    /**
     * Playlist size captured once in init. It is only written to the log by the previous button.
     */
    private int count = 0;
    public int count1 = 0;
    Gson gson = new Gson();
    /**
     * Whether the current song's path is among the favourites. updateSongInfor sets it and the
     * heart button flips it, so it decides whether the next tap adds or removes.
     */
    private boolean isFavorite = false;
    private long delta;
    /**
     * Set at construction, so a play tap within 500 ms of the screen opening is also swallowed by
     * the debounce.
     */
    private long timeClickPause = System.currentTimeMillis();
    /**
     * Gson needs the full generic type to rebuild ArrayList<SongData> from JSON, because erasure
     * leaves only the raw ArrayList at runtime.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_song);
        // init must run before click, because every listener click attaches goes on a view found
        // in init.
        init();
        click();
    }

    /**
     * Binds views and shows the song at positionInAlbum. The title and artist lookups near the end
     * sit outside the try, so the list must be non-empty and the index in range when the screen
     * opens.
     */
    private void init() {
        count = Constant.mListSongPlaylist.size();
        txt_song_name = findViewById(R.id.txt_song_name);
        txt_artist_name = findViewById(R.id.txt_artist_name);
        seekbar_volume = findViewById(R.id.seekbar_volume);
        txt_current_duration = findViewById(R.id.txt_current_duration);
        seekbar_song_duration = findViewById(R.id.seekbar_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        image_repeat = findViewById(R.id.image_repeat);
        image_shuffel = findViewById(R.id.image_shuffel);
        image_pre = findViewById(R.id.image_pre);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        image_fav = findViewById(R.id.image_fav);
        back_icon = findViewById(R.id.back_icon);
        play_song_layout = findViewById(R.id.play_song_layout);
        arcSeekBar = findViewById(R.id.arcSeekBar);
        circle_imageview = findViewById(R.id.circle_imageview);
        menu_image = findViewById(R.id.menu_image);
        add_to_playlist = findViewById(R.id.add_to_playlist);
        delete_song_file = findViewById(R.id.delete_song_file);
        song_detail = findViewById(R.id.song_detail);
        share = findViewById(R.id.share);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        musicPlayerService = MusicPlayerService.getInstance();
        // Both branches load the same art and menu. The catch runs when getInstance() yields null
        // or the lookup throws.
        try {
            if (musicPlayerService.getMediaPlayer() != null) {
                Log.d("TAG", "init: " + MusicPlayerService.mMediaPlayer.getAudioSessionId());
            }
                long albums = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
                Glide.with(PlaySongActivity.this)
                        .load("content://media/external/audio/albumart/" + albums)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.ic_launcher))
                        .into(circle_imageview);

                // bindView reads Constant.positionInAlbum when the sheet is bound, so the menu
                // acts on the song current at tap time, not the one shown when the screen opened.
                menu_image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        menuBottomDialog = BottomDialog.create(getSupportFragmentManager())
                                .setViewListener(new BottomDialog.ViewListener() {
                                    @Override
                                    public void bindView(View v) {
                                        initView(Constant.positionInAlbum, v);
                                    }
                                })
                                .setLayoutRes(R.layout.dialog_all_song_fragment)
                                .setDimAmount(0.5f)
                                .setTag("BottomDialog")
                                .show();
                    }
                });

        } catch (Exception e) {
            long albums = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            Glide.with(PlaySongActivity.this)
                    .load("content://media/external/audio/albumart/" + albums)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.ic_launcher))
                    .into(circle_imageview);

            menu_image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    menuBottomDialog = BottomDialog.create(getSupportFragmentManager())
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    initView(Constant.positionInAlbum, v);
                                }
                            })
                            .setLayoutRes(R.layout.dialog_all_song_fragment)
                            .setDimAmount(0.5f)
                            .setTag("BottomDialog")
                            .show();
                }
            });
        }
        back_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The empty-string concatenation shows a null title or artist as the text "null".
        txt_song_name.setText("" + Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
        txt_artist_name.setText("" + Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
        musicPlayerService = new MusicPlayerService();
        // isPlayingFirst is set by the first play tap. Until then the total time and favourite
        // icon keep their layout state, unless a song-info event arrives.
        if (Constant.isPlayingFirst) {
            updateSongInfor();
        }
        if (musicPlayerService.isPlaying()) {
            image_play.setImageResource(R.drawable.pause);
        } else {
            image_play.setImageResource(R.drawable.play);
        }
        // Shuffle and repeat are static flags, so the icons carry over between openings of this
        // screen.
        if (Constant.repeate) {
            image_repeat.setImageResource(R.drawable.repeat_on);
        } else {
            image_repeat.setImageResource(R.drawable.repeat_off);
        }
        if (Constant.shuffle) {
            image_shuffel.setImageResource(R.drawable.shuffle_on);
        } else {
            image_shuffel.setImageResource(R.drawable.shuffle_off);
        }

    }

    private void click() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The volume bar spans 0 to the music stream's maximum. For example, with a maximum of 15
        // and current volume 7, the bar runs 0..15 and starts at 7.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar_volume.setMax(maxVolume);
        seekbar_volume.setProgress(currentVolume);
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean trackTouch) {
                // Runs for every change, including the setProgress calls from onKeyDown. Flags 0
                // means no system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        image_shuffel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the static flag that the next and previous guards below read.
                if (Constant.shuffle == false) {
                    Constant.shuffle = true;
                    image_shuffel.setImageResource(R.drawable.shuffle_on);

                } else {
                    Constant.shuffle = false;
                    image_shuffel.setImageResource(R.drawable.shuffle_off);
                }
            }
        });
        image_repeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!Constant.repeate) {
                    Constant.repeate = true;
                    image_repeat.setImageResource(R.drawable.repeat_on);

                } else {
                    Constant.repeate = false;
                    image_repeat.setImageResource(R.drawable.repeat_off);

                }
            }
        });
        image_fav.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty stored string leaves allFileDatas as it was, initially an empty list,
                // so the toggle then works on that list.
                if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                    allFileDatas = new ArrayList<>();
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
                }
                // The heart was on, so the tap removes the song. The probe carries only the path,
                // so contains and remove depend on how SongData.equals compares it with the stored
                // full entries.
                if (isFavorite) {
                    isFavorite = false;
                    image_fav.setImageResource(R.drawable.favorite_off);
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (allFileDatas.contains(songData)) {
                        allFileDatas.remove(songData);
                    }
                } else {
                    isFavorite = true;
                    image_fav.setImageResource(R.drawable.favorite_fill);
                    // Adding to an empty list skips the duplicate check. Otherwise the same
                    // path-only probe keeps repeated taps from adding the song twice.
                    if (allFileDatas.size() == 0) {
                        allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    } else {
                        SongData songData = new SongData();
                        songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                        if (!allFileDatas.contains(songData)) {
                            allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                        }
                    }

                }

                // The whole list is serialised and saved on every tap, replacing the stored
                // favourites.
                SharedPreferencesUtil1.setFavouriteData(getApplicationContext(), gson.toJson(allFileDatas));
                Log.d("TAG", "onClick: " + allFileDatas.size());
            }
        });
        seekbar_song_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The start and stop events bracket a user drag so EventBus subscribers can tell
                // it is in progress.
                EventBus.getDefault().post(new MessageEvent("volum_booster_start_change_seekbar"));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventBus.getDefault().post(new MessageEvent("volum_booster_stop_change_seekbar"));
                // Before the first play there is no player to seek.
                if (MusicPlayerService.mMediaPlayer == null) {
                    return;
                }
                // forward or backward to certain seconds
                int currentPosition = Utilities.progressToTimer(seekBar.getProgress(),
                        MusicPlayerService.getInstance().getMediaPlayer().getDuration());
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.getMediaPlayer().seekTo(currentPosition);
            }
        });
        // Same seek as the linear bar, but driven by the arc bar's progress value passed in as i.
        arcSeekBar.setOnStopTrackingTouch(new ProgressListener() {
            @Override
            public void invoke(int i) {
                EventBus.getDefault().post(new MessageEvent("volum_booster_stop_change_seekbar"));
                if (MusicPlayerService.mMediaPlayer == null) {
                    return;
                }
                // forward or backward to certain seconds
                int currentPosition = Utilities.progressToTimer(i,
                        MusicPlayerService.getInstance().getMediaPlayer().getDuration());
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.getMediaPlayer().seekTo(currentPosition);
            }
        });

        arcSeekBar.setOnStartTrackingTouch(new ProgressListener() {
            @Override
            public void invoke(int i) {
                EventBus.getDefault().post(new MessageEvent("volum_booster_start_change_seekbar"));
            }
        });
        arcSeekBar.setOnProgressChangedListener(new ProgressListener() {
            @Override
            public void invoke(int i) {

            }
        });
        image_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // In play order the last song of the list has no next one; shuffle's service picks.
                if (Constant.shuffle || Constant.mListSongPlaylist.size() - 2 >= Constant.positionInAlbum) {

                    EventBus.getDefault().post(new MessageEvent("volume_booster_next"));
                    musicPlayerService = MusicPlayerService.getInstance();
                    musicPlayerService.clickNextMusic();
                    // Art comes from the position the service moved to.
                    long albums = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
                    Glide.with(PlaySongActivity.this)
                            .load("content://media/external/audio/albumart/" + albums)
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.ic_launcher))
                            .into(circle_imageview);
                } else {
                    Toast.makeText(PlaySongActivity.this, "You Played Last Song..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        image_pre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("count", ":====" + count);
                // In play order the first song of the list has no previous one; shuffle's service picks.
                if (Constant.shuffle || Constant.positionInAlbum != 0) {
                    EventBus.getDefault().post(new MessageEvent("volume_booster_pre"));
                    musicPlayerService = MusicPlayerService.getInstance();
                    musicPlayerService.clickPreMusic();
                    long albums = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
                    Glide.with(PlaySongActivity.this)
                            .load("content://media/external/audio/albumart/" + albums)
                            .apply(new RequestOptions()
                                    .placeholder(R.mipmap.ic_launcher))
                            .into(circle_imageview);
                } else {
                    Toast.makeText(PlaySongActivity.this, "You Played First Song..", Toast.LENGTH_SHORT).show();
                }

            }
        });
        image_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon follows the state before this tap. The play and pause events handled in
                // onMessageEvent set it again once the service reacts.
                if (musicPlayerService.isPlaying()) {
                    image_play.setImageResource(R.drawable.pause);
                } else {
                    image_play.setImageResource(R.drawable.play);
                }
                try {
                    // Taps closer than 500 ms apart are ignored. For example, a tap 300 ms after
                    // the last handled one gives delta 300: the timestamp is reset and the method
                    // returns, so rapid tapping keeps pushing the window forward.
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    if (delta < 500) {
                        timeClickPause = System.currentTimeMillis();
                        return;
                    }

                    // An empty playlist only shows a toast and still stamps the time below.
                    if (Constant.mListSongPlaylist.isEmpty()) {
                        ToastUtil.showToast(PlaySongActivity.this, "No Media");
                    } else {
                        musicPlayerService = MusicPlayerService.getInstance();
                        // The very first play starts the song shown, at positionInAlbum. Later taps
                        // toggle the existing player.
                        if (!Constant.isPlayingFirst) {
                            Constant.isPlayingFirst = true;
                            musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                        } else {
                            // After the first play, a tap does nothing unless the service already
                            // holds a MediaPlayer; otherwise clickPlayMusic toggles it.
                            if (musicPlayerService.getMediaPlayer() != null) {
                                Constant.isPlayingFirst = true;
                                musicPlayerService.clickPlayMusic();
                            }
                        }
                    }
                    // Stamped only after a handled tap, so the next tap must come at least 500 ms
                    // later to count.
                    timeClickPause = System.currentTimeMillis();
                } catch (Exception e) {
                    // Any failure in the tap is printed and the tap is otherwise dropped.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The check avoids the EventBusException that a second register throws when onStart
            // runs again after onStop. Because unregistering waits for onDestroy, events keep
            // arriving while the screen is in the background.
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
            // Pairs with the registration in onStart. After this, no MessageEvent reaches the
            // destroyed views.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the default posting thread mode, this runs on the poster's thread. It changes views, so
     * these events must be posted from the main thread.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {

        // Messages not listed are ignored, including the next and previous events this activity
        // posts itself, which it also receives while registered.
        switch (messageEvent.getMessage()) {
            case "volume_booster_play": {
                Log.d("getEventBus11", "ACTION_PLAY");
                image_play.setImageResource(R.drawable.pause);
                // isplay is cleared on play and set on pause.
                Constant.isplay = false;
                break;
            }
            case "volume_booster_pause": {
                Log.d("getEventBus11", "ACTION_PAUSE");
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                break;
            }
            case "volum_booster_update_song_info": {
                Log.d("getEventBus11", "ACTION_UPDATE_SONG_INFO");
                // A new song is taken as playing, so the pause icon is shown along with the
                // refreshed labels.
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                break;
            }
            case "volum_booster_update_currentime": {
                Log.d("getEventBus11", "ACTION_UPDATE_TIME");
                updateSeekBar(messageEvent);
                break;
            }
        }
    }

    /**
     * Refreshes labels, total time and the favourite, shuffle and repeat icons for
     * positionInAlbum. Any failure, such as a bad index or unreadable file, is logged, and the
     * remaining steps are skipped.
     */
    public void updateSongInfor() {
        try {
            txt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_artist_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            // Fallback text built from the duration stored on the song entry.
            String duration = "" + Utilities.milliSecondsToTimer(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getDuration());
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String durationStr;
            try {
                mmr.setDataSource(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                // This is null for a file without a duration tag; the song's own duration shows then.
                durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                // The exception then reaches the outer catch.
                mmr.release();
            }
            // The metadata value is milliseconds as text, for example "215000" is parsed to 215000
            // before formatting.
            txt_total_duration.setText(durationStr == null ? duration : Utilities.milliSecondsToTimer(Long.parseLong(durationStr)));

            // Reloads favourites so the heart reflects changes saved elsewhere.
            if (!SharedPreferencesUtil1.getFavouriteData(getApplicationContext()).equals("")) {
                allFileDatas = new ArrayList<>();
                allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getApplicationContext()), type);
            }

            SongData songData = new SongData();
            songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
            // Uses the same path-only probe as the heart button, so both agree on what counts as a
            // favourite.
            isFavorite = allFileDatas.contains(songData);
            if (allFileDatas.contains(songData)) {
                image_fav.setImageResource(R.drawable.favorite_fill);
            } else {
                image_fav.setImageResource(R.drawable.favorite_off);
            }
            if (Constant.shuffle) {
                image_shuffel.setImageResource(R.drawable.shuffle_on);
            } else {
                image_shuffel.setImageResource(R.drawable.shuffle_off);
            }
            if (Constant.repeate) {
                image_repeat.setImageResource(R.drawable.repeat_on);
            } else {
                image_repeat.setImageResource(R.drawable.repeat_off);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys move the on-screen bar one step, and the bar's listener sets the stream
        // volume. SeekBar clamps to 0..max, so pressing up at 15 of 15 changes nothing. Returning
        // true stops the system's own volume handling for these keys.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                seekbar_volume.setProgress(seekbar_volume.getProgress() + 1);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                seekbar_volume.setProgress(seekbar_volume.getProgress() - 1);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void updateSeekBar(MessageEvent messageEvent) {
        // Both bars get the same progress value, so they must share one scale for the event's
        // progress to mean the same point on each.
        seekbar_song_duration.setProgress(messageEvent.getmProgress());
        arcSeekBar.setProgress(messageEvent.getmProgress());
        txt_current_duration.setText(messageEvent.getmCurrentTime());
    }

    /**
     * Rebinds the four menu fields to the just-inflated sheet. Each action acts on the list entry
     * at the position captured when the sheet was bound.
     */
    private void initView(int position, View view) {
        add_to_playlist = view.findViewById(R.id.add_to_playlist);
        delete_song_file = view.findViewById(R.id.delete_song_file);
        song_detail = view.findViewById(R.id.song_detail);
        share = view.findViewById(R.id.share);

        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.addtoplaylist(PlaySongActivity.this, getSupportFragmentManager(), Constant.mListSongPlaylist.get(position), 0);

            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // Opens a second sheet for confirmation. Deletion happens only from its delete
                // button.
                baseBottomDialog = BottomDialog.create(getSupportFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View view) {
                                initDelete(view, position);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }
        });

        song_detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(PlaySongActivity.this, Constant.mListSongPlaylist.get(position));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.share(PlaySongActivity.this, Constant.mListSongPlaylist.get(position).getPath());
            }
        });
    }

    private void initDelete(View view, int position) {
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        Button btn_delete = view.findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // FileProvider.getUriForFile throws IllegalArgumentException if the file is not
                // under a path declared for the authority "<package name>.provider".
                File file = new File(Constant.mListSongPlaylist.get(position).getPath());
                Uri uri = FileProvider.getUriForFile(
                        PlaySongActivity.this,
                        getApplicationContext()
                                .getPackageName() + ".provider", file);
                ContentResolver contentResolver = getContentResolver();


                contentResolver.delete(uri, null, null);

                // The recent list is matched with the full SongData from the playlist, not a
                // path-only probe, before it is saved back.
                allFileDatas = new ArrayList<>();
                if (!SharedPreferencesUtil1.getRecentSongData(PlaySongActivity.this).equals("")) {
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(PlaySongActivity.this), type);
                }
                if (allFileDatas.contains(Constant.mListSongPlaylist.get(position))) {
                    allFileDatas.remove(Constant.mListSongPlaylist.get(position));
                }
                SharedPreferencesUtil1.setRecentSongData(PlaySongActivity.this, gson.toJson(allFileDatas));
                allFileDatas = new ArrayList<>();
                // Same removal and save for the favourites list.
                if (!SharedPreferencesUtil1.getFavouriteData(PlaySongActivity.this).equals("")) {
                    allFileDatas = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(PlaySongActivity.this), type);
                }
                if (allFileDatas.contains(Constant.mListSongPlaylist.get(position))) {
                    allFileDatas.remove(Constant.mListSongPlaylist.get(position));
                }
                SharedPreferencesUtil1.setFavouriteData(PlaySongActivity.this, gson.toJson(allFileDatas));
                DBAdapter db = new DBAdapter(PlaySongActivity.this);
                db.open();
                // Also removes the song's row from the local database, keyed by its file path.
                db.deleteFolderSong(Constant.mListSongPlaylist.get(position).getPath());
                db.close();

                // remove(Object) drops the first entry equal to this one, which shifts every later
                // song down by one index.
                Constant.mListSongPlaylist.remove(Constant.mListSongPlaylist.get(position));
                // clickNextMusic plays the entry after positionInAlbum (under repeat, that entry
                // itself), and the following song now sits at position.
                Constant.positionInAlbum = Constant.repeate ? position : position - 1;

                // Tells subscribers a track change is coming, then asks the service to play the
                // song that took the deleted one's place.
                EventBus.getDefault().post(new MessageEvent("volume_booster_next"));
                musicPlayerService = MusicPlayerService.getInstance();
                musicPlayerService.clickNextMusic();
                baseBottomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the confirmation sheet; the file and lists stay as they are.
                baseBottomDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen without the default back handling; playback stays with
        // the service.
        finish();
    }
}
