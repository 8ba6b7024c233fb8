/*
 * Robolectric tests that open the library screens from the home screen over a temporary music
 * folder and check what each screen lists, plays and stores. Each test writes a small library with
 * writeLibrary, indexes it through DeviceHost.mediaFolder and drives the UI with taps. The rows
 * helper lays a RecyclerView out at a fixed size so its rows exist, then reads each row as title
 * and second line. One file is deleted after indexing, so most assertions also check that songs
 * whose file is gone are left out of every tab.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.list;
import static com.weltalin.app2019.musicplayer.TestApp.open;
import static com.weltalin.app2019.musicplayer.TestApp.page;
import static com.weltalin.app2019.musicplayer.TestApp.text;
import static com.weltalin.app2019.musicplayer.TestApp.row;
import static com.weltalin.app2019.musicplayer.TestApp.sheet;
import static com.weltalin.app2019.musicplayer.TestApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltalin.app2019.musicplayer.activity.AllSongsActivity;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.adapter.DifferentAllSongAdapter;
import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.activity.RecentSongsActivity;
import com.weltalin.app2019.musicplayer.activity.SearchActivity;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.fragment.AlbumsFragment;
import com.weltalin.app2019.musicplayer.fragment.AllSongFragment;
import com.weltalin.app2019.musicplayer.fragment.ArtistFragment;
import com.weltalin.app2019.musicplayer.fragment.FoldersFragment;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceHost;

/** The library screens: the five tabs, favourites, recents and search, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * JUnit makes a fresh temporary directory for each test and deletes it afterwards, so no test
     * sees another's music files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File music;

    @Before
    public void setUp() throws Exception {
        // Runs before each test: TestApp.reset() comes first, then a new, empty music folder for
        // that test's library.
        TestApp.reset();
        music = temp.newFolder("music");
    }

    /** jazz: Charlie; rock: Delta, Alpha; old: Bravo, whose file is gone after indexing. */
    private void writeLibrary() throws Exception {
        for (String dir : new String[]{"jazz", "old", "rock"}) {
            assertTrue(new File(music, dir).mkdir());
        }
        Wav.write(new File(music, "jazz"), "c.wav", "Charlie", "Ann", "Blue", 1000);
        Wav.write(new File(music, "old"), "d.wav", "Bravo", "Cid", "Green", 1000);
        Wav.write(new File(music, "rock"), "a.wav", "Delta", "Ann", "Blue", 2000);
        Wav.write(new File(music, "rock"), "b.wav", "Alpha", "Bob", "Red", 1500);
        DeviceHost.mediaFolder(music);
        // Deleted only after mediaFolder has indexed it, so the index still holds Bravo while its
        // file is gone; the counts below (3 songs, no Cid, no Green album, no old folder) show
        // that such entries are dropped.
        assertTrue(new File(music, "old/d.wav").delete());
    }

    @Test
    public void libraryOpensOnFiveTabsInStepWithThePager() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        TabLayout tabs = library.findViewById(R.id.tablayout);
        ViewPager pager = library.findViewById(R.id.viewpager);

        assertEquals(5, tabs.getTabCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Songs", "Artist", "Albums", "Folder", "Playlist"), names);
        // Selecting tab 3 must move the pager to page 3, and moving the pager to page 1 must
        // select tab 1, so tabs and pager stay linked both ways.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void songsTabListsExistingSongsByTitle() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        View songs = page(library, AllSongFragment.class);
        RecyclerView list = songs.findViewById(R.id.all_song_recyclerview);

        // Bravo's file is gone, so only three of the four indexed songs count, and the rows come
        // sorted by title.
        assertEquals("Total 3", text(songs, R.id.total_song));
        assertEquals(Arrays.asList("Alpha / Bob", "Charlie / Ann", "Delta / Ann"), rows(list));
        tap(row(list, 0));
        tap(library.findViewById(R.id.image_next)); // Charlie
        // Tapping row 0 again while Charlie plays switches back to Alpha, that row's song.
        tap(row(list, 0));
        assertEquals("Alpha", text(library, R.id.txt_currnt_song_name));
        MusicPlayerService.getInstance().onDestroy(); // the system stops the player
        // With the service gone, tapping a song must report that it cannot play rather than crash.
        tap(row(list, 1));
        assertEquals("Can't play this song", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsLeftBeforeTheirLoadsStartDoNotCrash() throws Exception {
        writeLibrary();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are collected instead of run, so every load the library screen starts is
        // still pending when the screen is destroyed on the next line.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity home = DeviceHost.launch(MainActivity.class);
        tap(home.findViewById(R.id.all_song_layout));
        Robolectric.buildActivity(AllSongsActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // The loads run only now, after their fragments are destroyed, and idling the main looper
        // delivers their results; the test passes when none of this throws.
        for (Runnable load : loads) {
            load.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyLibrarySaysSoOnEachTab() throws Exception {
        // Indexes an empty folder, so every tab loads with nothing to show.
        DeviceHost.mediaFolder(music);
        AllSongsActivity library = openLibrary();

        View songs = page(library, AllSongFragment.class);
        assertEquals("Total 0", text(songs, R.id.total_song));
        assertEquals("No Music", visibleText(songs, R.id.txt_no_music));
        assertEquals("No Artist", visibleText(page(library, ArtistFragment.class), R.id.txt_no_music));
        assertEquals("No Album", visibleText(page(library, AlbumsFragment.class), R.id.txt_no_music));
        assertEquals("No Folder", visibleText(page(library, FoldersFragment.class), R.id.txt_no_music));
    }

    @Test
    public void artistTabCountsSongsAndOpensAnArtist() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        RecyclerView list = list(library, ArtistFragment.class);

        // Rows read artist / song count; Cid is absent because Bravo, its only song, has no file.
        assertEquals(Arrays.asList("Ann / 2 Songs", "Bob / 1 Songs"), rows(list));
        assertEquals(0, new ArtistFragment().getNoArtistSong(library, "Nobody"));
        // Row 0 is Ann, so the screen it opens is titled Ann and lists her two songs.
        FolderSongsActivity ann = openRow(library, list, 0);
        assertEquals("Ann", text(ann, R.id.txt_title));
        assertEquals("Total 2", text(ann, R.id.total_song));
        assertEquals(Arrays.asList("Charlie / Ann", "Delta / Ann"), rows(ann.findViewById(R.id.all_song_recyclerview)));
    }

    @Test
    public void albumsTabCountsSongsOpensAnAlbumAndAddsItToAPlaylist() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        RecyclerView list = list(library, AlbumsFragment.class);

        // Album rows carry the album's artist and song count in the second line; Green is absent
        // because its only song's file is gone.
        assertEquals(Arrays.asList("Blue / Ann | 2 Songs", "Red / Bob | 1 Songs"), rows(list));
        assertEquals(0, AlbumsFragment.numOfsongs(library, "Nothing"));
        FolderSongsActivity red = openRow(library, list, 1);
        assertEquals("Red", text(red, R.id.txt_title));
        assertEquals(Arrays.asList("Alpha / Bob"), rows(red.findViewById(R.id.all_song_recyclerview)));

        // Row 0 is Blue, so adding it to Mix stores both Blue songs, Charlie from jazz and Delta
        // from rock.
        assertEquals(Arrays.asList("Charlie", "Delta"), addRowToPlaylistMix(library, list, 0));
    }

    @Test
    public void folderTabFillsTheFolderTableAndOpensAFolder() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        RecyclerView list = list(library, FoldersFragment.class);

        // Folder rows show the directory name and song count; old is absent because its one file
        // is gone.
        assertEquals(Arrays.asList("jazz / 1 Songs", "rock / 2 Songs"), rows(list));
        File alpha = new File(music, "rock/b.wav");
        // Opening the folder tab must already have filled the folder table, so its rows are read
        // directly through DBAdapter.
        DBAdapter db = new DBAdapter(library).open();
        try (Cursor rock = db.getFolderSongData("rock")) {
            assertEquals(2, rock.getCount());
            rock.moveToFirst();
            Long.parseLong(rock.getString(0)); // the song's MediaStore _ID
            // Columns 1 to 6 hold the title, the duration 1500 given to Wav.write, the artist, the
            // album, the folder name and the absolute path.
            assertEquals(Arrays.asList("Alpha", "1500", "Bob", "Red", "rock", alpha.getAbsolutePath()),
                    Arrays.asList(rock.getString(1), rock.getString(2), rock.getString(3),
                            rock.getString(4), rock.getString(5), rock.getString(6)));
            Long.parseLong(rock.getString(7)); // the album id, parsed as Functions.addFolderPlaylist does
            // Column 8 is the file's length in bytes, stored as a decimal string.
            assertEquals(String.valueOf(alpha.length()), rock.getString(8));
        } finally {
            db.close();
        }

        // Row 1 is rock; its screen lists Alpha and Delta, the two songs the table holds for it.
        FolderSongsActivity rock = openRow(library, list, 1);
        assertEquals("rock", text(rock, R.id.txt_title));
        assertEquals(Arrays.asList("Alpha / Bob", "Delta / Ann"), rows(rock.findViewById(R.id.all_song_recyclerview)));
    }

    @Test
    public void aTappedSongOfAFolderPlaysAndItsRowIsMarked() throws Exception {
        writeLibrary();
        AllSongsActivity library = openLibrary();
        FolderSongsActivity rock = openRow(library, list(library, FoldersFragment.class), 1);
        RecyclerView songs = rock.findViewById(R.id.all_song_recyclerview);

        // Row 1 holds Delta, since rock lists Alpha first.
        row(songs, 1).performClick();

        // Asked on a new instance, so this holds only if the playing state is shared across
        // instances rather than kept per object.
        assertTrue(new MusicPlayerService().isPlaying());
        assertEquals("Delta", text(rock, R.id.txt_currnt_song_name));
        // Only the playing row takes PLAYING_COLOR; the other row keeps NORMAL_COLOR.
        assertEquals(DifferentAllSongAdapter.PLAYING_COLOR, titleColor(row(songs, 1)));
        assertEquals(DifferentAllSongAdapter.NORMAL_COLOR, titleColor(row(songs, 0)));
    }

    @Test
    public void favouritesFromHomeListTheFavouriteSongsOrSayThereAreNone() throws Exception {
        writeLibrary();
        MainActivity home = DeviceHost.launch(MainActivity.class);
        // With no favourites stored, the tile answers with a toast.
        tap(home.findViewById(R.id.favorite_layout));
        assertEquals("No Any Data", ShadowToast.getTextOfLatestToast());

        // Favourites are stored as a Gson JSON array of SongData; only path, title and artist are
        // set, which is all the rows show.
        SharedPreferencesUtil1.setFavouriteData(home, new Gson().toJson(Arrays.asList(song("rock/b.wav", "Alpha", "Bob"))));
        home = DeviceHost.launch(MainActivity.class);
        tap(home.findViewById(R.id.favorite_layout));
        FolderSongsActivity favourites = open(home, FolderSongsActivity.class);
        assertEquals("Favourites", text(favourites, R.id.txt_title));
        assertEquals(Arrays.asList("Alpha / Bob"), rows(favourites.findViewById(R.id.all_song_recyclerview)));
    }

    @Test
    public void recentsFromHomeListTheRecentSongsAndHideTheAdOverlayWhenNoAdComes() throws Exception {
        writeLibrary();
        SharedPreferencesUtil1.setRecentSongData(RuntimeEnvironment.getApplication(), new Gson().toJson(
                Arrays.asList(song("rock/a.wav", "Delta", "Ann"), song("jazz/c.wav", "Charlie", "Ann"))));
        MainActivity home = DeviceHost.launch(MainActivity.class);

        tap(home.findViewById(R.id.recent_layout));
        RecentSongsActivity recents = open(home, RecentSongsActivity.class);
        assertEquals("Recents", text(recents, R.id.txt_title));
        assertEquals("Total 2", text(recents, R.id.total_song));
        // Recents keep the stored order, Delta before Charlie, instead of sorting by title.
        assertEquals(Arrays.asList("Delta / Ann", "Charlie / Ann"), rows(recents.findViewById(R.id.all_song_recyclerview)));
        View overlay = recents.findViewById(R.id.ll_Ad_Progress);
        // The overlay starts visible and must be gone after 2 s, well before the 5 s fallback, so
        // it was hidden because no ad came and not by the timer.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // before the 5 s fallback
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void searchListsTitlesContainingTheTextPlaysATapAndSaysWhenNothingMatches() throws Exception {
        writeLibrary();
        MainActivity home = DeviceHost.launch(MainActivity.class);
        tap(home.findViewById(R.id.image_search));
        SearchActivity search = open(home, SearchActivity.class);
        EditText field = search.findViewById(R.id.edt_search);
        RecyclerView list = search.findViewById(R.id.search_recyclerview);

        // HA matches Alpha and Charlie but not Delta, so the match ignores case and looks anywhere
        // in the title.
        field.setText("HA");
        assertEquals(Arrays.asList("Alpha / Bob", "Charlie / Ann"), rows(list));
        assertEquals(View.GONE, search.findViewById(R.id.txt_no_result).getVisibility());
        // Child 1 is Charlie; the tap plays it, and the home screen's song name follows.
        tap(list.getChildAt(1));
        assertTrue(MusicPlayerService.getInstance().isPlaying());
        assertEquals("Charlie", text(home, R.id.txt_song_name));

        // A text matching nothing empties the list and shows the no-result label.
        field.setText("zzz");
        assertEquals(0, rows(list).size());
        assertEquals("No Song Found", visibleText(search, R.id.txt_no_result));
    }

    // ---- helpers ----

    private AllSongsActivity openLibrary() {
        // Opens the library from the home screen's all-songs tile and returns the screen that tap
        // started.
        MainActivity home = DeviceHost.launch(MainActivity.class);
        tap(home.findViewById(R.id.all_song_layout));
        return open(home, AllSongsActivity.class);
    }

    /** Taps the list's row and opens the FolderSongsActivity it starts. */
    private static FolderSongsActivity openRow(Activity screen, RecyclerView list, int row) {
        // Lays the list out first; without that, getChildAt would find no row to tap.
        rows(list);
        tap(list.getChildAt(row));
        return open(screen, FolderSongsActivity.class);
    }

    /**
     * Taps the row's menu, picks the stored playlist "Mix" in the sheet that opens and returns the titles
     * the playlist then holds.
     */
    private static List<String> addRowToPlaylistMix(FragmentActivity activity, RecyclerView list, int row) {
        DBAdapter db = new DBAdapter(activity).open();
        // Mix must exist before the menu opens, so the sheet lists it as its first entry.
        db.insertPlaylisname("Mix");
        db.close();
        rows(list);
        list.getChildAt(row).findViewById(R.id.image_menu).performClick();
        ViewGroup names = sheet(activity).findViewById(R.id.lyt_playlist);
        assertEquals("Mix", ((TextView) names.getChildAt(0)).getText().toString());
        // Choosing Mix adds the row's songs; the playlist is then read back in insertion order,
        // since getPlaylistSongs sorts by rowid.
        names.getChildAt(0).performClick();

        List<String> titles = new ArrayList<>();
        db = new DBAdapter(activity).open();
        try (Cursor songs = db.getPlaylistSongs("Mix")) {
            while (songs.moveToNext()) {
                titles.add(songs.getString(1));
            }
        } finally {
            db.close();
        }
        return titles;
    }

    private static int titleColor(View row) {
        return ((TextView) row.findViewById(R.id.txt_title)).getCurrentTextColor();
    }

    /** Lays the list out and reads its rows as "title / second line". */
    private static List<String> rows(RecyclerView list) {
        // A fixed, exact 480 by 1600 size gives the list room to bind its rows; only rows that fit
        // are read, which lists of at most three rows are expected to do.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.txt_title) + " / " + text(list.getChildAt(i), R.id.txt_artist));
        }
        return rows;
    }

    private SongData song(String file, String title, String artist) {
        // Only path, title and artist are set; the other SongData fields keep their defaults.
        SongData song = new SongData();
        song.setPath(new File(music, file).getAbsolutePath());
        song.setTitle(title);
        song.setArtist(artist);
        return song;
    }



    private static String visibleText(View root, int id) {
        // Fails unless the view is visible, so a hidden label with the right text does not pass.
        assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        return text(root, id);
    }

    private static String visibleText(Activity activity, int id) {
        // Reads from the activity's decor view, so any view in its window can be found.
        return visibleText(activity.getWindow().getDecorView(), id);
    }
}
