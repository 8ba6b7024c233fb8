/*
 * Drives the song menu on the Songs tab, a folder screen, the recents screen and the player by
 * tapping a row's menu icon and then an entry of the bottom sheet. setUp writes three WAV files
 * and stores the full song list as JSON, both as favourites and as recent songs. Each delete can
 * then be checked against the file, the visible list, both stored lists and the folder table.
 * Screens are reached by clicking on MainActivity and launching the activity it started, and the
 * main looper is idled after each menu tap so posted work finishes.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.row;
import static com.weltalin.app2019.musicplayer.TestApp.sheet;
import static com.weltalin.app2019.musicplayer.TestApp.list;
import static com.weltalin.app2019.musicplayer.TestApp.text;
import static com.weltalin.app2019.musicplayer.TestApp.folderTable;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.activity.AllSongsActivity;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.activity.PlaySongActivity;
import com.weltalin.app2019.musicplayer.activity.RecentSongsActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.fragment.AlbumsFragment;
import com.weltalin.app2019.musicplayer.fragment.AllSongFragment;
import com.weltalin.app2019.musicplayer.fragment.FoldersFragment;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.ImusicQueryFromMediaStore;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;
import com.weltalin.app2019.musicplayer.utility.UtilFunctions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceHost;

/** The song menu (add, delete, details, share) of the four screens that offer it. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private File alpha, bravo, charlie;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        File music = temp.newFolder("music");
        alpha = Wav.write(music, "a.wav", "Alpha", "Ann", "One", 3000);
        // Length is in milliseconds: 140000 ms becomes "2:20 min" in the details dialog and a file
        // of 1,120,172 bytes.
        bravo = Wav.write(music, "b.wav", "Bravo", "Bob", "Two", 140000); // over 1 MB
        charlie = Wav.write(music, "c.wav", "Charlie", "Cid", "One", 2000);
        DeviceHost.mediaFolder(music);
        // every song is a favourite and a recent one
        String all = new Gson().toJson(ImusicQueryFromMediaStore.getAllListSong(app));
        SharedPreferencesUtil1.setFavouriteData(app, all);
        SharedPreferencesUtil1.setRecentSongData(app, all);
    }

    @Test
    public void deleteOnAFolderScreenRemovesTheSongEverywhere() throws Exception {
        AllSongsActivity all = openAllSongs();
        // Row 0 of the Folders tab is the music folder. Its click starts FolderSongsActivity,
        // which DeviceHost then launches from the recorded intent.
        row(list(all, FoldersFragment.class), 0).performClick();
        FolderSongsActivity screen = DeviceHost.launch(FolderSongsActivity.class,
                shadowOf(all).getNextStartedActivity());
        RecyclerView songs = screen.findViewById(R.id.all_song_recyclerview);

        // Row 0 is Alpha. After the delete, the list, the file and all three stored lists must
        // have dropped it.
        menu(screen, songs, 0, R.id.delete_song_file);
        sheet(screen).findViewById(R.id.btn_delete).performClick();

        assertFalse(alpha.exists());
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(songs));
        assertGoneFromStoredLists(alpha);
    }

    @Test
    public void deleteOnTheRecentsScreenRemovesTheSong() throws Exception {
        RecentSongsActivity screen = openRecents();
        RecyclerView songs = screen.findViewById(R.id.all_song_recyclerview);

        // Row 2 is Charlie, which the recents list and both stored lists must lose.
        menu(screen, songs, 2, R.id.delete_song_file);
        sheet(screen).findViewById(R.id.btn_delete).performClick();

        assertFalse(charlie.exists());
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(songs));
        assertEquals(paths(alpha, bravo), stored(SharedPreferencesUtil1.getRecentSongData(app)));
        assertEquals(paths(alpha, bravo), stored(SharedPreferencesUtil1.getFavouriteData(app)));
    }

    @Test
    public void deleteOnThePlayerPlaysTheNextSong() throws Exception {
        AllSongsActivity all = openAllSongs();
        RecyclerView songs = list(all, AllSongFragment.class);
        row(songs, 0).performClick(); // plays Alpha
        all.findViewById(R.id.layout_play).performClick();
        PlaySongActivity player = DeviceHost.launch(PlaySongActivity.class,
                shadowOf(all).getNextStartedActivity());

        // The player's own menu icon opens the same sheet. Deleting the playing song must move
        // playback on to Bravo, and the Songs tab list behind the player must update too.
        player.findViewById(R.id.menu_image).performClick();
        sheet(player).findViewById(R.id.delete_song_file).performClick();
        sheet(player).findViewById(R.id.btn_delete).performClick();
        idle();

        assertFalse(alpha.exists());
        assertEquals("Bravo", text(player, R.id.txt_song_name));
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertGoneFromStoredLists(alpha);
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(songs)); // the Songs tab hears it
    }

    @Test
    public void theSongsTabMenuActsOnItsRowAfterAnAlbumPlayedAndDeleteRemovesTheSongEverywhere() throws Exception {
        AllSongsActivity all = openAllSongs();
        TestApp.tap(row(list(all, AlbumsFragment.class), 0));
        FolderSongsActivity one = TestApp.open(all, FolderSongsActivity.class); // Alpha, Charlie
        // Alpha now plays from the album's list. The Songs tab menu below must still act on the
        // row it was opened from, whose position differs in the album's list.
        TestApp.tap(row(one.findViewById(R.id.all_song_recyclerview), 0));
        RecyclerView songs = list(all, AllSongFragment.class);

        menu(all, songs, 1, R.id.song_detail);
        assertEquals("Bravo", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.text));
        menu(all, songs, 2, R.id.share);
        // The share chooser wraps the send intent, and its stream must name c.wav, the file of row
        // 2.
        Intent send = shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("c.wav", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // The playlist is created directly in the database, so the add-to-playlist sheet shows it
        // as its first child.
        DBAdapter db = new DBAdapter(app).open();
        db.insertPlaylisname("Mix");
        db.close();
        menu(all, songs, 1, R.id.add_to_playlist);
        TestApp.tap(((ViewGroup) sheet(all).findViewById(R.id.lyt_playlist)).getChildAt(0));
        // Bravo, from row 1, must be the playlist's first song.
        assertEquals("Bravo", UtilFunctions.getPlaylistSongs(app, "Mix").get(0).getTitle());
        TestApp.tap(row(songs, 1)); // plays Bravo
        // Bravo is deleted while it is the playing song.
        menu(all, songs, 1, R.id.delete_song_file);
        sheet(all).findViewById(R.id.btn_delete).performClick();
        assertFalse(bravo.exists());
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(songs));
        assertGoneFromStoredLists(bravo);
        TestApp.tap(row(songs, 1)); // Charlie, now where Bravo was
        assertEquals("Charlie", text(all, R.id.txt_currnt_song_name));
        menu(all, songs, 0, R.id.delete_song_file); // a row above the playing one
        sheet(all).findViewById(R.id.btn_delete).performClick();
        // Deleting Alpha above Charlie shifts the rows. The player opened next must still show
        // Charlie, not the song that took its old position.
        TestApp.tap(all.findViewById(R.id.layout_play));
        assertEquals("Charlie", text(TestApp.open(all, PlaySongActivity.class), R.id.txt_song_name));
    }

    @Test
    public void cancelKeepsTheSongAndAFileAlreadyGoneStillLeavesTheLists() throws Exception {
        RecentSongsActivity screen = openRecents();
        RecyclerView songs = screen.findViewById(R.id.all_song_recyclerview);

        menu(screen, songs, 0, R.id.delete_song_file);
        // Cancel must leave the file, the list and the stored recents exactly as they were.
        sheet(screen).findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(alpha.exists());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(songs));
        assertEquals(paths(alpha, bravo, charlie), stored(SharedPreferencesUtil1.getRecentSongData(app)));

        assertTrue(alpha.delete()); // removed by another app
        // The file is gone before the delete, yet the row must still leave the list and the stored
        // recents.
        menu(screen, songs, 0, R.id.delete_song_file);
        sheet(screen).findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("Bravo", "Charlie"), titles(songs));
        assertEquals(paths(bravo, charlie), stored(SharedPreferencesUtil1.getRecentSongData(app)));
    }

    @Test
    public void detailsShowTheChosenSongWithItsSizeInKbOrMb() throws Exception {
        AllSongsActivity screen = openAllSongs();
        RecyclerView songs = list(screen, AllSongFragment.class);

        menu(screen, songs, 1, R.id.song_detail); // Bravo, while Alpha is the current entry
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bravo", text(details, R.id.text));
        // Each id holds what these asserts fix, regardless of its name: height holds the length,
        // mimetype the size and date the file's path.
        assertEquals("Two", text(details, R.id.path));
        assertEquals("Bob", text(details, R.id.width));
        assertEquals("2:20 min", text(details, R.id.height));
        // 1,120,172 / 1,048,576 = 1.068, shown with two decimals as 1.07 MB; the text carries
        // padding, hence trim().
        assertEquals("1.07 MB", text(details, R.id.mimetype).trim()); // 1,120,172 bytes
        assertEquals(bravo.getAbsolutePath(), text(details, R.id.date));
        details.findViewById(R.id.btn_close).performClick();
        assertFalse(details.isShowing());

        menu(screen, songs, 0, R.id.song_detail);
        details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alpha", text(details, R.id.text));
        assertEquals("0:03 min", text(details, R.id.height));
        // 24,172 / 1024 = 23.605, rounded to 23.61 KB, so a file this small is given in KB.
        assertEquals("23.61 KB", text(details, R.id.mimetype).trim()); // 24,172 bytes

        // Telling the metadata shadow that Charlie has no duration must leave the length field
        // empty instead of failing.
        ShadowMediaMetadataRetriever.addMetadata(charlie.getAbsolutePath(), METADATA_KEY_DURATION, null);
        menu(screen, songs, 2, R.id.song_detail); // a file without a duration tag
        details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Charlie", text(details, R.id.text));
        assertEquals("", text(details, R.id.height));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        RecentSongsActivity screen = openRecents();

        // Row 1 of the recents list is Bravo.
        menu(screen, (RecyclerView) screen.findViewById(R.id.all_song_recyclerview), 1, R.id.share);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's FileProvider authority, and querying it must report
        // Bravo's file name and byte size.
        assertEquals("com.weltalin.app2019.musicplayer.provider", stream.getAuthority());
        try (Cursor c = app.getContentResolver().query(stream, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("b.wav", c.getString(c.getColumnIndex("_display_name")));
            assertEquals(bravo.length(), c.getLong(c.getColumnIndex("_size")));
        }
    }

    // ---- screens ----

    private AllSongsActivity openAllSongs() throws Exception {
        MainActivity home = DeviceHost.launch(MainActivity.class);
        home.findViewById(R.id.all_song_layout).performClick();
        final AllSongsActivity all = DeviceHost.launch(AllSongsActivity.class,
                shadowOf(home).getNextStartedActivity());
        // Both tabs fill their lists asynchronously, so the test polls until the Songs and Folders
        // adapters exist before any row is read.
        TestApp.waitFor(() -> list(all, AllSongFragment.class).getAdapter() != null
                && list(all, FoldersFragment.class).getAdapter() != null);
        return all;
    }

    private RecentSongsActivity openRecents() {
        MainActivity home = DeviceHost.launch(MainActivity.class);
        home.findViewById(R.id.recent_layout).performClick();
        // Unlike openAllSongs, no wait follows, so the recents list is read right after launch.
        return DeviceHost.launch(RecentSongsActivity.class, shadowOf(home).getNextStartedActivity());
    }



    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Titles come from each row's txt_title view, so they reflect what the adapter has
            // bound, not the stored data.
            titles.add(((TextView) row(list, i).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the row's menu icon, then the entry of the bottom sheet. */
    private static void menu(FragmentActivity screen, RecyclerView list, int position, int entry) {
        row(list, position).findViewById(R.id.image_menu).performClick();
        sheet(screen).findViewById(entry).performClick();
        // The looper is idled so the dialog or deletion posted by the entry's click has run before
        // the caller checks anything.
        idle();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }



    // ---- what is stored ----

    private void assertGoneFromStoredLists(File song) {
        // The expected rest keeps setUp's order of Alpha, Bravo, Charlie minus the deleted path,
        // so the stored lists must keep that order too.
        List<String> rest = new ArrayList<>(paths(alpha, bravo, charlie));
        rest.remove(song.getAbsolutePath());
        assertEquals(rest, stored(SharedPreferencesUtil1.getFavouriteData(app)));
        assertEquals(rest, stored(SharedPreferencesUtil1.getRecentSongData(app)));
        // The folder table for "music" must drop the path as well.
        assertEquals(rest, folderTable(app, "music"));
    }

    private static List<String> stored(String json) {
        List<String> paths = new ArrayList<>();
        // The stored JSON is read back as SongData and reduced to paths, so lists compare by file
        // and ignore the other fields.
        ArrayList<SongData> songs = new Gson().fromJson(json, new TypeToken<ArrayList<SongData>>() {
        }.getType());
        for (SongData song : songs) {
            paths.add(song.getPath());
        }
        return paths;
    }


    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }
}
