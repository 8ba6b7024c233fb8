package com.weltalin.app2019.musicplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.activity.RecentSongsActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: a fresh app state, waiting for the app's background work, and reading
 * the screens and the folder table.
 */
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
        new FolderSongsActivity().setArrayList(new ArrayList<SongData>());
        new RecentSongsActivity().setArrayList(new ArrayList<SongData>());
        MusicPlayerService.mMediaPlayer = null;
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** The view of the screen's tab showing that fragment, once the tab has set its list's adapter. */
    static View page(FragmentActivity screen, Class<? extends Fragment> tab) throws Exception {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                final View page = f.getView();
                waitFor(() -> ((RecyclerView) page.findViewById(R.id.all_song_recyclerview)).getAdapter() != null);
                return page;
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** The list of the screen's tab showing that fragment, once the tab has set its adapter. */
    static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab) throws Exception {
        return page(screen, tab).findViewById(R.id.all_song_recyclerview);
    }

    /** The row at position, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The bottom sheet on show. */
    static View sheet(FragmentActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentByTag("BottomDialog").getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The paths of the folder's songs in DBAdapter's folder table. */
    static List<String> folderTable(Context context, String folder) {
        DBAdapter db = new DBAdapter(context).open();
        List<String> paths = new ArrayList<>();
        try (Cursor c = db.getFolderSongData(folder)) {
            while (c.moveToNext()) {
                paths.add(c.getString(6));
            }
        }
        db.close();
        return paths;
    }

    /** Follows the screen's latest start of cls into that screen. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        while (true) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertNotNull(cls.getSimpleName() + " was not started", intent);
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps once the screen's 500 ms guard against double taps has passed. */
    static void tapLater(View view) throws InterruptedException {
        Thread.sleep(600);
        tap(view);
    }

    /** Lets the given time of playback pass. */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static boolean playing() {
        return new MusicPlayerService().isPlaying();
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int progress(Activity activity, int id) {
        return ((ProgressBar) activity.findViewById(id)).getProgress();
    }

    static List<String> titles(String json) {
        List<String> titles = new ArrayList<>();
        List<SongData> songs = new Gson().fromJson(json, new TypeToken<List<SongData>>() {
        }.getType());
        for (SongData song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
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
