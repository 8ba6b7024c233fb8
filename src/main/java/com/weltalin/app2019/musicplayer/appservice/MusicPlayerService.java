/*
 * Drives one static MediaPlayer from the shared queue in Constant. playSong loads and starts a
 * path. The next and previous buttons and the end of a song all go through playAt to pick the next
 * index, and clickPlayMusic toggles pause. Screens reach the running service through the static
 * instance set in onCreate and learn of changes from EventBus messages named by string. While a
 * song plays, a main-thread Runnable posts the elapsed time once a second, unless the bus reports
 * a seek bar drag.
 */
package com.weltalin.app2019.musicplayer.appservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.MessageEvent;
import com.weltalin.app2019.musicplayer.utility.Utilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Random;

/**
 * Plays Constant.mListSongPlaylist at Constant.positionInAlbum through one static MediaPlayer and
 * tells the screens over EventBus: a new song, play, pause, and once a second the time played.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener {
    private static final long UPDATE_INTERVAL_MS = 1000;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
     * not running.
     */
    private static MusicPlayerService instance;
    /**
     * Created on the first playSong and reused after that; onDestroy releases it and sets it back
     * to null.
     */
    public static MediaPlayer mMediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /** True while the user drags a seek bar, so time updates do not move it under the finger. */
    private boolean changingSeekBar = false;

    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // The chain stops by itself: once the player is paused or gone it does not post again,
            // and playSong or clickPlayMusic restart it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                if (!changingSeekBar) {
                    // The timer text and the progress percentage come from the same reading, so
                    // they agree.
                    long current = mMediaPlayer.getCurrentPosition();
                    EventBus.getDefault().post(new MessageEvent("volum_booster_update_currentime",
                            Utilities.milliSecondsToTimer(current),
                            Utilities.getProgressPercentage(current, mMediaPlayer.getDuration())));
                }
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static MusicPlayerService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(updateTime);
        EventBus.getDefault().unregister(this);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        instance = null;
        super.onDestroy();
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /** Reads the static player, so it answers on any instance. */
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public void playSong(String path, String title, String artist) {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setOnCompletionListener(this);
            }
            // reset returns a reused player to its idle state so a new data source can be set;
            // prepare is synchronous and blocks this thread until the file is ready.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // isplay is false while playing and true while paused, which clickPlayMusic also follows.
        Constant.isplay = false;
        EventBus.getDefault().post(new MessageEvent("volum_booster_update_song_info"));
        startTimeUpdates();
    }

    /** Pauses a playing song, resumes a paused one. */
    public void clickPlayMusic() {
        if (mMediaPlayer == null) {
            return;
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            Constant.isplay = true;
            EventBus.getDefault().post(new MessageEvent("volume_booster_pause"));
        } else {
            mMediaPlayer.start();
            Constant.isplay = false;
            EventBus.getDefault().post(new MessageEvent("volume_booster_play"));
            // Restarts the time updates, which stopped when the pause made the Runnable skip
            // reposting.
            startTimeUpdates();
        }
    }

    public void clickNextMusic() {
        playAt(Constant.positionInAlbum + 1);
    }

    public void clickPreMusic() {
        playAt(Constant.positionInAlbum - 1);
    }

    /**
     * Plays the song at position, wrapping past either end of the list. Repeat plays the current
     * song again instead; shuffle picks another song at random.
     */
    private void playAt(int position) {
        int size = Constant.mListSongPlaylist.size();
        if (size == 0) {
            return;
        }
        // Repeat takes priority over shuffle and also applies to the next and previous buttons,
        // which then replay the same index.
        if (Constant.repeate) {
            position = Constant.positionInAlbum;
        } else if (Constant.shuffle && size > 1) {
            // The offset from 1 to size-1 never lands on the current index: with size 5 at index
            // 2, nextInt(4) gives 0 to 3, so the new index is 3, 4, 0 or 1.
            position = (Constant.positionInAlbum + 1 + random.nextInt(size - 1)) % size;
        }
        // Folds any int into 0 to size-1, negatives included: previous from index 0 with size 5
        // gives -1, and (-1 % 5 + 5) % 5 = 4, the last song.
        Constant.positionInAlbum = (position % size + size) % size;
        SongData song = Constant.mListSongPlaylist.get(Constant.positionInAlbum);
        playSong(song.getPath(), song.getTitle(), song.getArtist());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Playback moves on by itself, and the end of the last song wraps to the first.
        clickNextMusic();
    }

    private void startTimeUpdates() {
        // Removing first keeps a single chain running; a second post would double the rate of time
        // events.
        handler.removeCallbacks(updateTime);
        handler.post(updateTime);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only these two messages are acted on; any other MessageEvent on the bus is ignored here.
        if ("volum_booster_start_change_seekbar".equals(event.getMessage())) {
            changingSeekBar = true;
        } else if ("volum_booster_stop_change_seekbar".equals(event.getMessage())) {
            changingSeekBar = false;
        }
    }
}
