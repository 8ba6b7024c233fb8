/*
 * Tests the full player screen, PlaySongActivity, on the three ten-second songs built by
 * PlaybackTest.home. Each test reaches the player from the home screen's top row, either after
 * starting the first song or after a restart with Bravo stored as the last song played. Tests move
 * simulated time with play() and check the player's texts and icons, its seek bar and arc bar, the
 * favourites stored in shared preferences, the music stream volume and the picture request behind
 * the album art. The home field is replaced whenever a test restarts the app, so the helpers act
 * on whichever home screen is current.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.image;
import static com.weltalin.app2019.musicplayer.TestApp.open;
import static com.weltalin.app2019.musicplayer.TestApp.play;
import static com.weltalin.app2019.musicplayer.TestApp.playing;
import static com.weltalin.app2019.musicplayer.TestApp.progress;
import static com.weltalin.app2019.musicplayer.TestApp.sheet;
import static com.weltalin.app2019.musicplayer.TestApp.tap;
import static com.weltalin.app2019.musicplayer.TestApp.tapLater;
import static com.weltalin.app2019.musicplayer.TestApp.text;
import static com.weltalin.app2019.musicplayer.TestApp.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.marcinmoskala.arcseekbar.ArcSeekBar;
import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.activity.PlaySongActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import host.DeviceHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The player screen (PlaySongActivity), opened from the home screen's top row on three songs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * restartOnBravo and the two-song part of the shuffle test replace this screen after a reset.
     * openPlayer and backHome always act on whichever screen it holds.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        home = PlaybackTest.home(temp.getRoot()); // Alpha, Bravo, Charlie: ten seconds each
    }

    @Test
    public void songPlayedFromTheHomeScreenMovesItsTimeAndEndsInTheNextSong() throws Exception {
        PlaySongActivity player = playFirstSongInPlayer();

        assertEquals("Alpha", text(player, R.id.txt_song_name));
        assertEquals("Ann", text(player, R.id.txt_artist_name));
        // A song of 10000 ms is shown as minutes:seconds, so its total reads 0:10.
        assertEquals("0:10", text(player, R.id.txt_total_duration));
        assertEquals(R.drawable.pause, image(player, R.id.image_play));

        // After two seconds the time reads 0:02, and both bars read 20, that is 2000 of 10000 ms.
        play(2000);
        assertEquals("0:02", text(player, R.id.txt_current_duration));
        assertEquals(20, progress(player, R.id.seekbar_song_duration));
        assertEquals(20, arc(player).getProgress());

        // Nine more seconds run past the ten-second end, so playback has moved on to Bravo and the
        // home screen's row has followed.
        play(9000);
        assertEquals("Bravo", text(player, R.id.txt_song_name));
        assertEquals("Bravo", text(home, R.id.txt_song_name));
        assertTrue(playing());
    }

    @Test
    public void seekBarAndArcBarSeekAndHoldTheTimeWhileDragged() throws Exception {
        PlaySongActivity player = playFirstSongInPlayer();
        play(1000);
        SeekBar bar = player.findViewById(R.id.seekbar_song_duration);
        // The bar's listener is called directly, in the order a drag would call it: start
        // tracking, move, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        drag.onStartTrackingTouch(bar);
        bar.setProgress(60);
        play(2000);
        assertEquals("0:01", text(player, R.id.txt_current_duration)); // held while dragged
        // Releasing the bar seeks to 60 % of ten seconds, six seconds.
        drag.onStopTrackingTouch(bar);
        play(1000);
        assertShowsAbout(player, 6); // 60 % of 0:10

        touch(arc(player), MotionEvent.ACTION_DOWN); // the top of the arc: half way
        String held = text(player, R.id.txt_current_duration);
        play(2000);
        assertEquals(held, text(player, R.id.txt_current_duration));
        // Releasing the touch on the arc seeks to its half-way point, five seconds of ten. One
        // second later the time reads 0:05 or 0:06.
        touch(arc(player), MotionEvent.ACTION_UP);
        play(1000);
        assertShowsAbout(player, 5);
    }

    @Test
    public void menuAndFirstPlayTakeTheSongShownAndNextAndPreviousStopAtTheListsEnds() throws Exception {
        PlaySongActivity player = restartOnBravo(); // nothing has played yet
        SeekBar bar = player.findViewById(R.id.seekbar_song_duration);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar); // no player yet
        // Both releases happen before anything has played. The test only needs them not to throw.
        touch(arc(player), MotionEvent.ACTION_UP);
        // The menu's detail item opens an alert that names the song shown, Bravo, even though
        // nothing has played yet.
        tap(player.findViewById(R.id.menu_image));
        sheet(player).findViewById(R.id.song_detail).performClick();
        assertEquals("Bravo", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.text));

        // The first play takes the song the screen shows, Bravo, not the first song of the list.
        tapLater(player.findViewById(R.id.image_play));
        assertEquals("Bravo", text(player, R.id.txt_song_name));
        // Bravo's art request model is kept so later views can be compared with it.
        Object bravo = art(player);

        // Next from Bravo reaches Charlie. A second next at the end of the list stays on Charlie
        // and shows the last-song toast, with no wrap-round to Alpha.
        assertEquals(Arrays.asList("Charlie", "Charlie"), tapAndRead(player, R.id.image_next, 2));
        assertEquals("You Played Last Song..", ShadowToast.getTextOfLatestToast());
        assertNotEquals(bravo, art(player)); // Charlie's album

        // Previous returns to Bravo, and the art model equals the one kept earlier.
        assertEquals(Collections.singletonList("Bravo"), tapAndRead(player, R.id.image_pre, 1));
        assertEquals(bravo, art(player));
        // Two taps on previous give Alpha and then Alpha again at the start of the list, along
        // with the first-song toast.
        assertEquals(Arrays.asList("Alpha", "Alpha"), tapAndRead(player, R.id.image_pre, 2));
        assertEquals("You Played First Song..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repeatReplaysTheSongAndShuffleMovesToAnotherAtRandomEvenPastTheListsEnds() throws Exception {
        PlaySongActivity player = playFirstSongInPlayer();
        play(3000);

        // With repeat on, next replays the current song from 0:00 instead of moving on to Bravo.
        tap(player.findViewById(R.id.image_repeat));
        assertEquals(R.drawable.repeat_on, image(player, R.id.image_repeat));
        tap(player.findViewById(R.id.image_next));
        assertEquals("Alpha", text(player, R.id.txt_song_name));
        assertEquals("0:00", text(player, R.id.txt_current_duration));
        tap(player.findViewById(R.id.image_repeat));
        assertEquals(R.drawable.repeat_off, image(player, R.id.image_repeat));

        tap(player.findViewById(R.id.image_shuffel));
        assertEquals(R.drawable.shuffle_on, image(player, R.id.image_shuffel));
        // Twenty shuffle steps are called straight on the service, and each must change the song.
        // The whole order must also differ from the plain sequence Alpha, Bravo, Charlie repeated,
        // so shuffle is not plain next.
        List<String> order = new ArrayList<>(Collections.singletonList("Alpha"));
        for (int i = 0; i < 20; i++) {
            MusicPlayerService.getInstance().clickNextMusic();
            order.add(text(player, R.id.txt_song_name));
            assertNotEquals(order.get(i), order.get(i + 1));
        }
        // inTurn holds the 21 titles that plain next would give, starting from Alpha: i % 3 picks
        // Alpha, Bravo, Charlie in turn.
        List<String> inTurn = new ArrayList<>();
        for (int i = 0; i <= 20; i++) {
            inTurn.add(Arrays.asList("Alpha", "Bravo", "Charlie").get(i % 3));
        }
        assertNotEquals(inTurn, order);
        tap(player.findViewById(R.id.image_shuffel));
        assertEquals(R.drawable.shuffle_off, image(player, R.id.image_shuffel));

        // On two songs shuffle's pick is always the other one, past either end of the list too.
        TestApp.reset();
        // Deleting Charlie's file and clearing the stored last play makes the restarted app a
        // two-song library that starts on Alpha.
        new File(temp.getRoot(), "c.wav").delete();
        SharedPreferencesUtil1.setLastPlay(home, "");
        DeviceHost.mediaFolder(temp.getRoot());
        home = DeviceHost.launch(MainActivity.class);
        player = playFirstSongInPlayer();
        tap(player.findViewById(R.id.image_shuffel));
        assertEquals(Arrays.asList("Bravo", "Alpha"), tapAndRead(player, R.id.image_next, 2));
        assertEquals(Collections.singletonList("Bravo"), tapAndRead(player, R.id.image_pre, 1));
    }

    @Test
    public void favouriteToggleAddsAndRemovesTheSongTheHomeScreenCounts() throws Exception {
        PlaySongActivity player = playFirstSongInPlayer();

        // The heart tap stores Alpha as the only favourite. Back on the home screen the favourites
        // count then reads 1 Songs.
        tap(player.findViewById(R.id.image_fav));
        assertEquals(R.drawable.favorite_fill, image(player, R.id.image_fav));
        assertEquals(Collections.singletonList("Alpha"), titles(SharedPreferencesUtil1.getFavouriteData(player)));
        assertEquals("1 Songs", backHome(player));

        ShadowMediaMetadataRetriever.reset(); // files without a duration tag
        player = openPlayer(); // reopened on a favourite: one tap takes it out
        assertEquals(R.drawable.favorite_fill, image(player, R.id.image_fav));
        // With the retriever's data cleared, the total still reads 0:10.
        assertEquals("0:10", text(player, R.id.txt_total_duration));
        tap(player.findViewById(R.id.image_fav));
        assertEquals(R.drawable.favorite_off, image(player, R.id.image_fav));
        assertEquals(Collections.emptyList(), titles(SharedPreferencesUtil1.getFavouriteData(player)));
        assertEquals("0 Songs", backHome(player));
    }

    @Test
    public void deleteBeforeAnyPlayLeavesTheFavouritesOutOfTheRecents() throws Exception {
        // Alpha alone is stored as a favourite before anything has played.
        SharedPreferencesUtil1.setFavouriteData(home, new Gson().toJson(Constant.mListSongPlaylist.subList(0, 1)));
        PlaySongActivity player = restartOnBravo();
        tap(player.findViewById(R.id.image_fav)); // reads the favourites (Alpha), adds Bravo
        tap(player.findViewById(R.id.menu_image));
        // Deleting Bravo through the menu must leave only Charlie in the recents. Neither the
        // favourite Alpha nor the deleted Bravo stays there.
        sheet(player).findViewById(R.id.delete_song_file).performClick();
        sheet(player).findViewById(R.id.btn_delete).performClick();
        assertEquals(Collections.singletonList("Charlie"), titles(SharedPreferencesUtil1.getRecentSongData(player)));
    }

    @Test
    public void volumeBarAndVolumeKeysSetTheMusicVolume() throws Exception {
        PlaySongActivity player = openPlayer();
        AudioManager audio = player.getSystemService(AudioManager.class);
        SeekBar volume = player.findViewById(R.id.seekbar_volume);
        // The volume bar's maximum equals the music stream's maximum volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

        // Moving the bar to 3 sets the stream to 3. Each volume key then moves the stream and the
        // bar together by one step: up to 4, then down twice to 2.
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, volume.getProgress());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // --- helpers ---

    private PlaySongActivity playFirstSongInPlayer() throws Exception {
        // Home's play button starts the first song, Alpha, before the player opens.
        tapLater(home.findViewById(R.id.image_play));
        return openPlayer();
    }

    /** The player after a restart of the app that last played Bravo, the 2nd of 3 songs. */
    private PlaySongActivity restartOnBravo() throws Exception {
        // Bravo, at index 1 of the playlist, is stored as the last song played before the reset,
        // so the relaunched home screen shows it.
        SharedPreferencesUtil1.setLastPlay(home, new Gson().toJson(Constant.mListSongPlaylist.get(1)));
        TestApp.reset();
        home = DeviceHost.launch(MainActivity.class);
        return openPlayer();
    }

    private PlaySongActivity openPlayer() {
        home.findViewById(R.id.top_layout).performClick();
        return open(home, PlaySongActivity.class);
    }

    /** Leaves the player for the home screen, which reloads its counts; returns its favourites count. */
    private String backHome(PlaySongActivity player) {
        // The home screen is handed a cancelled result for the player's intent, with no data.
        shadowOf(home).receiveResult(player.getIntent(), Activity.RESULT_CANCELED, null);
        return text(home, R.id.total_favourite);
    }

    private static List<String> tapAndRead(PlaySongActivity player, int button, int times) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            tap(player.findViewById(button));
            shown.add(text(player, R.id.txt_song_name));
        }
        return shown;
    }

    /** The time shown, updated once a second, is the given second or the one after it. */
    private static void assertShowsAbout(PlaySongActivity player, int seconds) {
        String shown = text(player, R.id.txt_current_duration);
        // For 6 this accepts 0:06 or 0:07. The single "0:0" prefix holds only when seconds is at
        // most 8.
        assertTrue(shown, shown.equals("0:0" + seconds) || shown.equals("0:0" + (seconds + 1)));
    }

    /** What the player's picture was last asked to show: its Glide request's model. */
    private static Object art(PlaySongActivity player) throws Exception {
        // The art view's tag holds the image request, and its private model field is read by
        // reflection. Equal models mean the same picture source was requested.
        Object request = player.findViewById(R.id.circle_imageview).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static ArcSeekBar arc(PlaySongActivity player) {
        return player.findViewById(R.id.arcSeekBar);
    }

    private static void touch(View view, int action) {
        // The event is placed at half the view's width and a y of 0, the top centre of the arc,
        // with a time of 0. It is recycled once dispatched, and play(0) follows with no time
        // passing.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        play(0);
    }
}
