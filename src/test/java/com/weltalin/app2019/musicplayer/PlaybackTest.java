/*
 * Tests playback across the home screen, the song lists with their mini players and the player
 * service. Each test starts from TestApp.reset() and a library of short WAV files in a temporary
 * folder, made by home(). It launches screens through DeviceHost, taps buttons and list rows,
 * moves simulated time with play(), and reads back texts, drawables, progress and the playing
 * flag. Playback state is shared between screens, so a state set on one screen is checked again on
 * screens opened later. A second reset() in a test is read as a fresh app start, and what the app
 * stored before it, such as the recents and the last played song, is expected to survive.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.tap;
import static com.weltalin.app2019.musicplayer.TestApp.tapLater;
import static com.weltalin.app2019.musicplayer.TestApp.play;
import static com.weltalin.app2019.musicplayer.TestApp.text;
import static com.weltalin.app2019.musicplayer.TestApp.open;
import static com.weltalin.app2019.musicplayer.TestApp.page;
import static com.weltalin.app2019.musicplayer.TestApp.playing;
import static com.weltalin.app2019.musicplayer.TestApp.image;
import static com.weltalin.app2019.musicplayer.TestApp.progress;
import static com.weltalin.app2019.musicplayer.TestApp.row;
import static com.weltalin.app2019.musicplayer.TestApp.sheet;
import static com.weltalin.app2019.musicplayer.TestApp.titles;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltalin.app2019.musicplayer.activity.AllSongsActivity;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.activity.PlaySongActivity;
import com.weltalin.app2019.musicplayer.activity.RecentSongsActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.appservice.SupportService;
import com.weltalin.app2019.musicplayer.fragment.AlbumsFragment;
import com.weltalin.app2019.musicplayer.fragment.AllSongFragment;
import com.weltalin.app2019.musicplayer.fragment.FoldersFragment;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceHost;

/** Playback from the home screen, the song lists and their mini player, and the service's rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * JUnit gives each test its own empty folder and removes it afterwards, so the song files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Puts the app back to a starting state before every test. Tests call it again partway
        // through to start the app afresh on what was stored.
        TestApp.reset();
    }

    @Test
    public void homePlayButtonPlaysTheFirstSongThenPausesAndResumesIgnoringAQuickSecondTapAndListScreensShowItsState() throws Exception {
        MainActivity home = home();
        // Before anything plays, the home screen's top row already names Alpha, the first of the
        // three songs when they are ordered by title.
        assertEquals("Alpha", text(home, R.id.txt_song_name));

        // The first tap starts Alpha. The plain tap that follows at once comes too soon and must
        // change nothing, so the player ends up playing rather than paused again.
        tapLater(home.findViewById(R.id.image_play));
        tap(home.findViewById(R.id.image_play)); // too quick: ignored, the icon stays
        assertTrue(playing());
        assertEquals(R.drawable.pause, image(home, R.id.image_play));

        tapLater(home.findViewById(R.id.image_play));
        assertFalse(playing());
        assertEquals(R.drawable.play, image(home, R.id.image_play));
        // This list screen is created only after the pause, so it must read the paused state when
        // it starts. It is then taken down through pause, stop and destroy so that it does not
        // stay alive for the rest of the test.
        ActivityController<RecentSongsActivity> recents = Robolectric.buildActivity(RecentSongsActivity.class).setup();
        assertEquals(R.drawable.play, image(recents.get(), R.id.image_play)); // a list screen opened later
        recents.pause().stop().destroy();

        // Resuming must continue Alpha rather than move to another song. A list screen launched
        // after the resume must show the pause icon.
        tapLater(home.findViewById(R.id.image_play));
        assertTrue(playing());
        assertEquals(R.drawable.pause, image(home, R.id.image_play));
        assertEquals("Alpha", text(home, R.id.txt_song_name));
        assertEquals(R.drawable.pause, image(DeviceHost.launch(RecentSongsActivity.class), R.id.image_play));
    }

    @Test
    public void homePlayButtonOnAnEmptyLibrarySaysNoMedia() throws Exception {
        // An empty folder as the media folder gives a library with no songs at all.
        DeviceHost.mediaFolder(temp.getRoot());
        MainActivity home = DeviceHost.launch(MainActivity.class);

        tapLater(home.findViewById(R.id.image_play));

        // With no songs, a toast is the only visible result: nothing plays and the icon stays on
        // play.
        assertEquals("No Media", ShadowToast.getTextOfLatestToast());
        assertFalse(playing());
        assertEquals(R.drawable.play, image(home, R.id.image_play));
    }

    @Test
    public void miniPlayerPlaysSkipsPastTheLastSongToTheFirstAndShowsProgress() throws Exception {
        AllSongsActivity songs = allSongs(home());
        ImageView playButton = songs.findViewById(R.id.image_play);

        tapLater(playButton);
        assertEquals("Alpha", text(songs, R.id.txt_currnt_song_name));
        assertEquals(R.drawable.pause, image(songs, R.id.image_play));
        // Three seconds into a ten-second song the bar reads 30, which is 3000 of 10000 ms as a
        // percentage.
        play(3000);
        assertEquals(30, progress(songs, R.id.song_progressbar));

        // From Alpha, three taps on next give Bravo, Charlie and then Alpha again. The mini player
        // wraps round at the end of the list instead of stopping there.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tap(songs.findViewById(R.id.image_next));
            shown.add(text(songs, R.id.txt_currnt_song_name));
        }
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), shown);

        // Each tap on the mini player's play button flips both the playing flag and the icon.
        tapLater(playButton);
        assertFalse(playing());
        assertEquals(R.drawable.play, image(songs, R.id.image_play));
        tapLater(playButton);
        assertTrue(playing());
        assertEquals(R.drawable.pause, image(songs, R.id.image_play));
    }

    @Test
    public void tappedSongPlaysJoinsTheRecentsOnceAndIsShownOnTheNextLaunch() throws Exception {
        AllSongsActivity songs = allSongs(home());
        RecyclerView list = TestApp.list(songs, AllSongFragment.class);

        // In title order, rows 1, 0 and 1 are Bravo, Alpha and Bravo. Bravo is tapped twice but
        // must appear only once in the recents, with the most recent first, giving Bravo then
        // Alpha.
        for (int row : new int[]{1, 0, 1}) {
            tap(list.findViewHolderForAdapterPosition(row).itemView);
        }
        assertEquals("Bravo", text(songs, R.id.txt_currnt_song_name));
        assertTrue(playing());
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(SharedPreferencesUtil1.getRecentSongData(songs)));

        TestApp.reset(); // the app is started again
        MainActivity home = DeviceHost.launch(MainActivity.class);
        // After the restart, the top row shows the last song played, Bravo. The recents count of 2
        // comes from what the earlier run stored.
        assertEquals("Bravo", text(home, R.id.txt_song_name));
        assertEquals("2", text(home, R.id.total_recent));
        // Home's play button then plays that stored song rather than the first song in the
        // library.
        tapLater(home.findViewById(R.id.image_play));
        assertTrue(playing());
        assertEquals("Bravo", text(home, R.id.txt_song_name));
    }

    @Test
    public void callPausesPlaybackAndItsEndResumesOnlyWhatItPaused() throws Exception {
        MainActivity home = home();
        tapLater(home.findViewById(R.id.image_play));

        // call() sends a phone-state broadcast. Ringing pauses playback and shows play, going
        // off-hook keeps it paused, and the return to idle resumes playback because the call was
        // what paused it.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(playing());
        assertEquals(R.drawable.play, image(home, R.id.image_play));
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(playing());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(playing());
        assertEquals(R.drawable.pause, image(home, R.id.image_play));

        tapLater(home.findViewById(R.id.image_play)); // the user pauses
        // When the user has already paused, a call that rings and ends must leave playback paused.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(playing());
    }

    @Test
    public void destroyedSupportServiceStartsThePlayerServicesAgain() throws Exception {
        // Only the launch of the home screen matters here; the activity itself is not used.
        home();

        // A SupportService is created and destroyed directly. Idling the main looper afterwards
        // lets any work posted by the destroy run before the started services are read.
        Robolectric.buildService(SupportService.class).create().destroy();
        shadowOf(getMainLooper()).idle();

        // This drains the service starts recorded by the shadow application, one at a time and in
        // order. Exactly two must be there: the player service first, then the support service.
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(MusicPlayerService.class.getName(), SupportService.class.getName()), started);

        // Launching and closing one more home screen must leave the number of registered receivers
        // unchanged. Whatever a home screen registers must therefore be unregistered when it is
        // destroyed.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // a second home, closed
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void shuffleRowsPlayTheirListFromTheStartWithShuffleOnAndOnAnEmptyListOnlySayNoMedia() throws Exception {
        MainActivity home = home();
        AllSongsActivity all = allSongs(home);
        RecyclerView songs = TestApp.list(all, AllSongFragment.class);
        tap(row(songs, 2)); // Charlie
        // Although Charlie was tapped, the page's shuffle row must start its list from the first
        // song, Alpha, and open the player with shuffle shown on.
        tapLater(page(all, AllSongFragment.class).findViewById(R.id.shuffle_layout));
        PlaySongActivity player = open(all, PlaySongActivity.class);
        assertEquals("Alpha", text(player, R.id.txt_song_name));
        assertEquals(R.drawable.shuffle_on, image(player, R.id.image_shuffel));

        tap(row(songs, 1)); // Bravo, the second song
        // The albums list holds One, with Alpha and Bravo, and Two, with Charlie. Row 1 opens
        // album Two.
        tap(row(TestApp.list(all, AlbumsFragment.class), 1));
        FolderSongsActivity two = open(all, FolderSongsActivity.class); // Charlie alone
        // While Bravo plays, the album screen's shuffle row must switch to the album's own first
        // song.
        tapLater(two.findViewById(R.id.layout_shuffle));
        assertTrue(playing());
        assertEquals("Charlie", text(open(two, PlaySongActivity.class), R.id.txt_song_name));

        // The recents are kept with the most recent first. Their shuffle row therefore starts on
        // Charlie, the song played last.
        tap(home.findViewById(R.id.recent_layout));
        RecentSongsActivity recents = open(home, RecentSongsActivity.class);
        tapLater(recents.findViewById(R.id.layout_shuffle));
        assertTrue(playing());
        assertEquals("Charlie", text(open(recents, PlaySongActivity.class), R.id.txt_song_name));

        TestApp.reset(); // an empty library, playlist and recents list
        // newFolder() returns a fresh empty folder, so this library has no songs.
        DeviceHost.mediaFolder(temp.newFolder());
        all = allSongs(DeviceHost.launch(MainActivity.class));
        // The shuffle row of the all-songs page, of a folder screen and of the recents screen is
        // each tapped in turn. Every one must only show the toast, start no activity and leave
        // Constant.shuffle off.
        for (View row : new View[]{page(all, AllSongFragment.class).findViewById(R.id.shuffle_layout),
                DeviceHost.launch(FolderSongsActivity.class).findViewById(R.id.layout_shuffle),
                DeviceHost.launch(RecentSongsActivity.class).findViewById(R.id.layout_shuffle)}) {
            // The toast and the started-activity records are cleared first, so each pass sees only
            // what its own row caused.
            ShadowToast.reset();
            shadowOf(all).clearNextStartedActivities();
            tapLater(row);
            assertEquals("No Media", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(all).getNextStartedActivity());
            assertFalse(Constant.shuffle);
        }
    }

    @Test
    public void miniPlayersOfTheListsFirstPlayTheSongTheyShowAndShowPauseWhileASongPlays() throws Exception {
        MainActivity home = home();
        AllSongsActivity all = allSongs(home);
        tap(row(TestApp.list(all, AlbumsFragment.class), 1));
        FolderSongsActivity two = open(all, FolderSongsActivity.class); // Charlie alone
        // This folder screen's mini player has not played anything yet, so its play button must
        // start the song it shows, Charlie.
        tapLater(two.findViewById(R.id.image_play));
        assertTrue(playing());
        assertEquals("Charlie", text(two, R.id.txt_currnt_song_name));
        tapLater(two.findViewById(R.id.image_play)); // paused, then its row plays it again
        tap(row(two.findViewById(R.id.all_song_recyclerview), 0));

        // While Charlie plays, album One's screen, the recents screen and the all-songs screen
        // must each show the pause icon.
        tap(row(TestApp.list(all, AlbumsFragment.class), 0));
        assertEquals(R.drawable.pause, image(open(all, FolderSongsActivity.class), R.id.image_play));
        tap(home.findViewById(R.id.recent_layout));
        assertEquals(R.drawable.pause, image(open(home, RecentSongsActivity.class), R.id.image_play));
        assertEquals(R.drawable.pause, image(allSongs(home), R.id.image_play));

        TestApp.reset(); // the app is started again on Charlie, the last song played
        all = allSongs(DeviceHost.launch(MainActivity.class));
        // The all-songs mini player must play the song it shows, the stored Charlie, not the first
        // song, Alpha.
        tapLater(all.findViewById(R.id.image_play));
        assertEquals("Charlie", text(all, R.id.txt_currnt_song_name));

        // A second restart checks the same rule for the recents screen's mini player.
        TestApp.reset();
        home = DeviceHost.launch(MainActivity.class);
        tap(home.findViewById(R.id.recent_layout));
        RecentSongsActivity recents = open(home, RecentSongsActivity.class);
        tapLater(recents.findViewById(R.id.image_play));
        assertEquals("Charlie", text(recents, R.id.txt_currnt_song_name));
    }

    @Test
    public void aRowTappedAgainAfterNextPlaysAndADeleteAboveThePlayingSongKeepsItAndCountsTheRest() throws Exception {
        // Delta, in album Two, is written into the folder before home() writes the other three, so
        // the library runs from Alpha to Delta.
        Wav.write(temp.getRoot(), "d.wav", "Delta", "Dan", "Two", 10000);
        MainActivity home = home();
        // The recents are seeded with the current playlist, all four songs, so the recents screen
        // used in the second pass lists them too.
        SharedPreferencesUtil1.setRecentSongData(home, new Gson().toJson(Constant.mListSongPlaylist));
        AllSongsActivity all = allSongs(home);
        tap(row(TestApp.list(all, FoldersFragment.class), 0));
        FragmentActivity screen = open(all, FolderSongsActivity.class); // Alpha to Delta
        // The first pass runs on the folder screen and the second on the recents screen. Each
        // array gives, in order, the song expected after the taps, the total after the delete, and
        // the song that next moves to after that.
        for (String[] next : new String[][]{{"Bravo", "Total 3", "Charlie"}, {"Charlie", "Total 2", "Delta"}}) {
            RecyclerView rows = screen.findViewById(R.id.all_song_recyclerview);
            // Tapping row 1, moving to the next song and tapping row 1 again must replay row 1's
            // song. In the first pass that is Bravo, in the second Charlie.
            tap(row(rows, 1));
            tap(screen.findViewById(R.id.image_next));
            tap(row(rows, 1));
            assertEquals(next[0], text(screen, R.id.txt_currnt_song_name));
            // Row 0's file sits above the playing song and is deleted through its menu sheet and
            // the confirm button. That is Alpha in the first pass, bringing the total to 3, and
            // Bravo in the second, bringing it to 2.
            tap(row(rows, 0).findViewById(R.id.image_menu));
            tap(sheet(screen).findViewById(R.id.delete_song_file));
            tap(sheet(screen).findViewById(R.id.btn_delete));
            assertEquals(next[1], text(screen, R.id.total_song));
            play(3000);
            tap(row(rows, 0)); // the playing song, a row higher now: not started again
            // The bar still reads 30, three of ten seconds. The tap on the shifted row therefore
            // left the song running rather than starting it again.
            assertEquals(30, progress(screen, R.id.song_progressbar));
            // Next starts from the playing song's new place in the shortened list, giving Charlie
            // in the first pass and Delta in the second.
            tap(screen.findViewById(R.id.image_next));
            assertEquals(next[2], text(screen, R.id.txt_currnt_song_name));
            tap(home.findViewById(R.id.recent_layout));
            screen = open(home, RecentSongsActivity.class); // Bravo to Delta
        }
    }

    // --- helpers ---

    /** The home screen on a library of three ten-second songs, listed by title. */
    private MainActivity home() throws Exception {
        return home(temp.getRoot());
    }

    /**
     * Writes three songs of ten seconds each. Alpha and Bravo share album One and Charlie has
     * album Two, which the album-row tests rely on. It then points the device at the folder and
     * launches home. PlayerScreenTest builds its library with this method too.
     */
    static MainActivity home(File folder) throws Exception {
        Wav.write(folder, "c.wav", "Charlie", "Cid", "Two", 10000);
        Wav.write(folder, "a.wav", "Alpha", "Ann", "One", 10000);
        Wav.write(folder, "b.wav", "Bravo", "Bob", "One", 10000);
        DeviceHost.mediaFolder(folder);
        return DeviceHost.launch(MainActivity.class);
    }

    private static AllSongsActivity allSongs(MainActivity home) throws Exception {
        home.findViewById(R.id.all_song_layout).performClick();
        AllSongsActivity songs = open(home, AllSongsActivity.class);
        TextView total = page(songs, AllSongFragment.class).findViewById(R.id.total_song);
        // The total text is filled in only once the song list has loaded. Waiting for it keeps
        // callers from tapping rows that do not exist yet.
        TestApp.waitFor(() -> total.getText().toString().startsWith("Total"));
        return songs;
    }

    /**
     * Sends the system's phone-state-changed broadcast with the given state, then idles the main
     * looper so receivers have run before the caller asserts.
     */
    private static void call(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(getMainLooper()).idle();
    }

}
