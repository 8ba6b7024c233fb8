/*
 * Tests playlists on a library of three one-second songs. Alpha and Beta are by Ann, on albums
 * Blue and Red, in the music folder; Gamma is by Bob, on album Blue, in a live subfolder.
 * Playlists are seeded straight into the database with store() and read back with playlists() and
 * titles(). The screens are driven through row menus, the add-to-playlist bottom sheet (names()
 * and pick()) and alert dialogs (press()). Each test checks both the toast shown and what the
 * database holds afterwards.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.row;
import static com.weltalin.app2019.musicplayer.TestApp.sheet;
import static com.weltalin.app2019.musicplayer.TestApp.text;
import static com.weltalin.app2019.musicplayer.TestApp.list;
import static com.weltalin.app2019.musicplayer.TestApp.open;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.activity.AllSongsActivity;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.activity.PlaylistActivity;
import com.weltalin.app2019.musicplayer.fragment.AlbumsFragment;
import com.weltalin.app2019.musicplayer.fragment.AllSongFragment;
import com.weltalin.app2019.musicplayer.fragment.ArtistFragment;
import com.weltalin.app2019.musicplayer.fragment.FoldersFragment;
import com.weltalin.app2019.musicplayer.fragment.Playlist_Fragment;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.ImusicQueryFromMediaStore;
import com.weltalin.app2019.musicplayer.utility.UtilFunctions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.DeviceHost;

/** Playlists: the add-to-playlist sheet from each list, creating one, and the playlist screens. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Text of the sheet's last row, the one that makes a new playlist rather than naming a stored
     * one.
     */
    private static final String CREATE = "Create new Playlist";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        File music = temp.newFolder("music");
        Wav.write(music, "a.wav", "Alpha", "Ann", "Blue", 1000);
        Wav.write(music, "b.wav", "Beta", "Ann", "Red", 1000);
        // Gamma sits in a subfolder, so it is outside the music folder row, yet it shares album
        // Blue with Alpha.
        Wav.write(temp.newFolder("music", "live"), "c.wav", "Gamma", "Bob", "Blue", 1000);
        DeviceHost.mediaFolder(music);
    }

    @Test
    public void songMenuAddsTheSongToAStoredPlaylistOnlyOnce() throws Exception {
        store("Gym");
        store("Mix");
        AllSongsActivity screen = DeviceHost.launch(AllSongsActivity.class);
        RecyclerView songs = list(screen, AllSongFragment.class);

        // The song menu's add item fills the sheet with the stored playlists, Gym and Mix,
        // followed by the create row.
        rowTitled(songs, "Beta").findViewById(R.id.image_menu).performClick();
        sheet(screen).findViewById(R.id.add_to_playlist).performClick();
        assertEquals(asList("Gym", "Mix", CREATE), names(sheet(screen)));
        pick(sheet(screen), "Mix");
        assertEquals("Beta added into Mix", ShadowToast.getTextOfLatestToast());

        // Adding Beta to Mix a second time is refused with a toast, and Mix still holds one Beta.
        rowTitled(songs, "Beta").findViewById(R.id.image_menu).performClick();
        sheet(screen).findViewById(R.id.add_to_playlist).performClick();
        pick(sheet(screen), "Mix");
        assertEquals("already Inserted", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Beta"), titles("Mix"));
    }

    @Test
    public void artistMenuAddsTheArtistsSongsThePlaylistLacks() throws Exception {
        store("Mix", "Alpha");
        AllSongsActivity screen = DeviceHost.launch(AllSongsActivity.class);

        // The artist row's menu goes straight to the playlist sheet. Mix already holds Alpha, so
        // only Beta is added, giving Alpha, Beta.
        rowTitled(list(screen, ArtistFragment.class), "Ann").findViewById(R.id.image_menu).performClick();
        pick(sheet(screen), "Mix");

        assertEquals("Ann added into Mix", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Alpha", "Beta"), titles("Mix"));
    }

    @Test
    public void albumMenuCreatesAPlaylistHoldingTheAlbumThenAsksForARating() throws Exception {
        AllSongsActivity screen = DeviceHost.launch(AllSongsActivity.class);
        // With no playlists stored, the sheet offers only the create row.
        rowTitled(list(screen, AlbumsFragment.class), "Blue").findViewById(R.id.image_menu).performClick();
        assertEquals(asList(CREATE), names(sheet(screen)));
        pick(sheet(screen), CREATE);

        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) create.findViewById(R.id.edt_playlist_name)).setText("Road");
        create.findViewById(R.id.btn_save).performClick();

        // Road holds album Blue's two songs: Alpha from the music folder and Gamma from the
        // subfolder.
        assertEquals(asList("Road: 2"), playlists());
        assertEquals(asList("Alpha", "Gamma"), titles("Road"));
        assertEquals("Blue added into Road", ShadowToast.getTextOfLatestToast());
        // A second dialog follows the create dialog. Its positive button starts a VIEW intent
        // whose data names the app's own package.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(create, rate);
        press(rate, AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.weltalin.app2019.musicplayer"), market.getData());
    }

    @Test
    public void newPlaylistNeedsANameThatIsNotTaken() throws Exception {
        store("Mix");
        AllSongsActivity screen = DeviceHost.launch(AllSongsActivity.class);
        rowTitled(list(screen, AlbumsFragment.class), "Blue").findViewById(R.id.image_menu).performClick();
        pick(sheet(screen), CREATE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.edt_playlist_name);

        // Saving with an empty name keeps the dialog open and puts an error on the name field.
        dialog.findViewById(R.id.btn_save).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(name.getError());

        // A name already taken only shows a toast. The database still holds a single Mix with no
        // songs.
        name.setText("Mix");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Already created", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Mix: 0"), playlists());
    }

    @Test
    public void homePlaylistsRowListsThePlaylistsAndOpensOne() throws Exception {
        store("Mix", "Alpha", "Beta");
        store("Gym");
        MainActivity home = DeviceHost.launch(MainActivity.class);
        assertEquals("2", count(home.findViewById(R.id.total_playlist)));

        home.findViewById(R.id.playlist_layout).performClick();
        PlaylistActivity screen = open(home, PlaylistActivity.class);
        RecyclerView rows = screen.findViewById(R.id.all_song_recyclerview);
        // Each playlist row shows its song count in its artist text.
        assertEquals("2 Songs", text(rowTitled(rows, "Mix"), R.id.txt_artist));
        assertEquals("0 Songs", text(rowTitled(rows, "Gym"), R.id.txt_artist));

        rowTitled(rows, "Mix").performClick();
        FolderSongsActivity songs = open(screen, FolderSongsActivity.class);
        // A playlist opens in the folder-songs screen, titled with its name and listing its songs
        // in stored order.
        assertEquals("Mix", text(songs.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("Total 2", text(songs.getWindow().getDecorView(), R.id.total_song));
        RecyclerView list = songs.findViewById(R.id.all_song_recyclerview);
        assertEquals(asList("Alpha", "Beta"), asList(text(row(list, 0), R.id.txt_title),
                text(row(list, 1), R.id.txt_title)));
    }

    @Test
    public void folderMenuSaysAlreadyInsertedOnlyWhenItAddsNoSong() throws Exception {
        store("Mix", "Beta");
        AllSongsActivity screen = DeviceHost.launch(AllSongsActivity.class);
        RecyclerView folders = list(screen, FoldersFragment.class);

        // The music folder row covers Alpha and Beta but not Gamma in the subfolder. Beta is
        // already in Mix, so only Alpha is appended after it, giving Beta, Alpha.
        rowTitled(folders, "music").findViewById(R.id.image_menu).performClick();
        pick(sheet(screen), "Mix");
        assertEquals("music added into Mix", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Beta", "Alpha"), titles("Mix"));

        // On the second add both songs are already present and nothing is added; only then does it
        // toast already Inserted.
        rowTitled(folders, "music").findViewById(R.id.image_menu).performClick();
        pick(sheet(screen), "Mix");
        assertEquals("already Inserted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistTabFollowsACreateAndADeleteAndSoDoesTheHomeCount() throws Exception {
        store("Mix", "Alpha");
        MainActivity home = DeviceHost.launch(MainActivity.class);
        assertEquals("1", count(home.findViewById(R.id.total_playlist)));
        home.findViewById(R.id.all_song_layout).performClick();
        // The request that opened the song lists is kept, so a cancelled result can later be sent
        // back to home for it.
        Intent request = shadowOf(home).peekNextStartedActivity();
        AllSongsActivity screen = open(home, AllSongsActivity.class);
        // The playlist tab's list is taken before Road exists, so the later checks read this same
        // list.
        RecyclerView tab = list(screen, Playlist_Fragment.class);
        store("Road", "Beta"); // created from a row menu while the tab was hidden

        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(4).select();
        assertEquals("1 Songs", text(rowTitled(tab, "Road"), R.id.txt_artist));
        // Mix's row menu asks to confirm the delete; the positive button deletes Mix, leaving only
        // Road.
        rowTitled(tab, "Mix").findViewById(R.id.image_menu).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Road: 1"), playlists());
        assertEquals(1, tab.getAdapter().getItemCount());
        // Returning a cancelled result to home makes it show the count again: 1, for Road.
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("1", count(home.findViewById(R.id.total_playlist)));
    }

    // ---- helpers ----

    /** Stores a playlist holding the songs of those titles, as the database keeps it. */
    private void store(String playlist, String... titles) {
        // Songs are added in the library's order, not the order of the titles given. Titles
        // missing from the library are skipped, and with no titles the playlist is stored empty.
        DBAdapter db = new DBAdapter(app).open();
        db.insertPlaylisname(playlist);
        for (SongData song : ImusicQueryFromMediaStore.getAllListSong(app)) {
            if (asList(titles).contains(song.getTitle())) {
                db.insertPlaylistSong(song, playlist);
            }
        }
        db.close();
    }

    /** The stored playlists as "name: song count". */
    private List<String> playlists() {
        List<String> out = new ArrayList<>();
        // Each stored playlist comes back as a SongData whose album field carries the name and
        // whose numofSong carries the count, for example "Mix: 2".
        for (SongData playlist : UtilFunctions.getDatabaseData(app)) {
            out.add(playlist.getAlbum() + ": " + playlist.getNumofSong());
        }
        return out;
    }

    private List<String> titles(String playlist) {
        List<String> out = new ArrayList<>();
        for (SongData song : UtilFunctions.getPlaylistSongs(app, playlist)) {
            out.add(song.getTitle());
        }
        return out;
    }

    private static View rowTitled(RecyclerView list, String title) {
        // Checks every row the adapter reports and fails with the wanted title when none matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (title.equals(text(row, R.id.txt_title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> names(View sheet) {
        ViewGroup rows = sheet.findViewById(R.id.lyt_playlist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(text(rows.getChildAt(i), R.id.txt_playlist_name));
        }
        return out;
    }

    private static void pick(View sheet, String name) {
        ViewGroup rows = sheet.findViewById(R.id.lyt_playlist);
        // The row is found by its index in names(); a name not shown gives -1 and no row to click.
        // Idling the main looper afterwards lets posted toasts and dialogs appear before the test
        // checks them.
        rows.getChildAt(names(sheet).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling afterwards lets the button's posted work run before the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The number a home count shows, with or without its word. */
    private static String count(TextView total) {
        // Keeps the text before the first space, so "2 Songs" becomes "2" and a bare "2" stays
        // "2".
        return total.getText().toString().split(" ")[0];
    }
}
