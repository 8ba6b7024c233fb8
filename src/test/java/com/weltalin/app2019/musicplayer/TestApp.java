package com.weltalin.app2019.musicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.activity.RecentSongsActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** What the tests share: a fresh app state, and waiting for the app's background work. */
final class TestApp {

    private TestApp() {
    }

    /**
     * Static state outlives a test in Robolectric's sandbox: the playback state, the song lists
     * handed to the song screens, the player and the screens still registered on the default
     * EventBus.
     */
    static void reset() throws Exception {
        Constant.mListSongPlaylist = new ArrayList<SongData>();
        Constant.PLAY_LIST = new ArrayList<SongData>();
        Constant.positionInAlbum = 0;
        Constant.Play_name = "";
        Constant.isPlayingFirst = false;
        Constant.isplay = false;
        Constant.shuffle = false;
        Constant.repeate = false;
        Constant.playall = false;
        Constant.isallfolder = false;
        new FolderSongsActivity().getArrayList(new ArrayList<SongData>());
        new RecentSongsActivity().getArrayList(new ArrayList<SongData>());
        MusicPlayerService.mMediaPlayer = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds, while background threads finish. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
