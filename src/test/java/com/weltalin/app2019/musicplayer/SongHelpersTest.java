/*
 * Exercises the static helpers of Functions and ImusicQueryFromMediaStore against a Robolectric
 * media store filled from a temporary folder. Before each test, setUp writes two WAV files, Alpha
 * and Bravo, and hands the folder to DeviceHost so the media queries return them. The tests set
 * ringtones, delete songs through the confirmation dialog, list songs, and check the network,
 * duration and album-art helpers. The private helpers look media rows up with the app's own
 * getIdFromContentUri, so the test finds rows the same way the app does.
 */
package com.weltalin.app2019.musicplayer;

import static com.weltalin.app2019.musicplayer.TestApp.folderTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.ImusicQueryFromMediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.DeviceHost;

/** The helpers Functions and ImusicQueryFromMediaStore offer to their callers. */
@RunWith(RobolectricTestRunner.class)
public class SongHelpersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private File music, alpha, bravo;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        music = temp.newFolder("music");
        // The last argument is the length in milliseconds, so Alpha runs 3 s and Bravo 2 s.
        alpha = Wav.write(music, "a.wav", "Alpha", "Ann", "One", 3000);
        bravo = Wav.write(music, "b.wav", "Bravo", "Bob", "Two", 2000);
        DeviceHost.mediaFolder(music);
    }

    @Test
    public void setAsRingtoneMarksTheSongsRowOrInsertsOneAndMakesItTheDefault() throws Exception {
        SongData known = ImusicQueryFromMediaStore.getAllListSong(app).get(0);
        Functions.SetAsRingtone(app, known);
        // Alpha already has a media row, and its id is read back from getComposer(). The default
        // ringtone must be exactly that row's URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Long.parseLong(known.getComposer())), defaultRingtone());
        assertRingtoneRow(defaultRingtone(), alpha);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());

        // This file is written after the folder was handed to DeviceHost, so it has no media row,
        // as the next assert checks. SetAsRingtone must insert one and make it the default.
        File unknown = Wav.write(temp.newFolder("new"), "n.wav", "New", "Nia", "Three", 1000);
        assertNull(Functions.getIdFromContentUri(app, unknown.getAbsolutePath()));
        Functions.SetAsRingtone(app, song(unknown.getAbsolutePath(), "New"));
        assertRingtoneRow(defaultRingtone(), unknown);

        // The toast count is cleared so the checks below see only what a directory path does: the
        // default stays on the new file and no toast appears.
        ShadowToast.reset();
        Functions.SetAsRingtone(app, song(music.getAbsolutePath(), "a folder"));
        assertRingtoneRow(defaultRingtone(), unknown);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deleteSongAsksThenRemovesTheFileItsMediaRowAndFolderRow() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DBAdapter db = new DBAdapter(app).open();
        // Every song gets a folder row under "music", so the test can see the delete remove it
        // from that table too.
        for (SongData song : ImusicQueryFromMediaStore.getAllListSong(app)) {
            db.insertFolderSong(song, "music");
        }
        db.close();
        final Throwable[] crash = {null};
        // An exception thrown on any thread lands in crash[0] and fails the final assert instead
        // of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Functions.callback = null; // no playlist made yet

        // Cancelling the dialog must leave both the file and its media row.
        deleteSong(screen, bravo, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(bravo.exists());
        assertTrue(mediaRow(bravo.getAbsolutePath()) != null);

        deleteSong(screen, alpha, AlertDialog.BUTTON_POSITIVE);
        // The folder row goes away asynchronously, so the test polls until one row is left before
        // checking the file and the media row.
        TestApp.waitFor(() -> folderTable(app, "music").size() == 1);
        assertFalse(alpha.exists());
        assertNull(mediaRow(alpha.getAbsolutePath()));
        assertEquals(Arrays.asList(bravo.getAbsolutePath()), folderTable(app, "music"));

        // a second delete of the same song finds no file: nothing more happens
        final int[] refreshed = {0};
        // Constructing Functions installs this counting callback. Only Bravo's delete should bump
        // it, since Alpha's file and row are already gone and id() passes -1 for Alpha.
        new Functions(() -> refreshed[0]++);
        deleteSong(screen, alpha, AlertDialog.BUTTON_POSITIVE);
        deleteSong(screen, bravo, AlertDialog.BUTTON_POSITIVE);
        TestApp.waitFor(() -> !bravo.exists());
        TestApp.waitFor(() -> refreshed[0] == 1);
        assertNull(crash[0]);
        // The handler is global to the JVM, so it is cleared for the tests that follow.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void songQueryListsEachExistingFileOnceByTitle() throws Exception {
        File vanished = Wav.write(music, "z.wav", "Zulu", "Zoe", "One", 1000);
        DeviceHost.mediaFolder(music);
        assertTrue(vanished.delete()); // its media row stays

        // Both lists hold only Alpha and Bravo, in title order, because Zulu's row points at a
        // missing file.
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(ImusicQueryFromMediaStore.getAllListSong(app)));
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(ImusicQueryFromMediaStore.getdatawithoutads()));
        // A second getAllListSong must not append its songs again to what getdatawithoutads
        // returns.
        ImusicQueryFromMediaStore.getAllListSong(app);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(ImusicQueryFromMediaStore.getdatawithoutads()));
    }

    @Test
    public void networkAlbumArtAndDurationHelpers() {
        assertTrue(ImusicQueryFromMediaStore.isNetworkAvailable(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected network by default; clearing the active network info
        // makes the helper return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ImusicQueryFromMediaStore.isNetworkAvailable(app));

        // 754000 ms is 754 s, or 12 min 34 s; without hours the result is minutes and two-digit
        // seconds.
        assertEquals("12:34", Functions.convertDuration(754000));
        assertEquals("1:12:34", Functions.convertDuration(4354000));
        assertEquals("1:05", Functions.convertDuration(65000));
        // 3725000 ms is 1 h 2 min 5 s, expected as "1:2:05": seconds are padded to two digits,
        // minutes after an hour are not.
        assertEquals("1:2:05", Functions.convertDuration(3725000));
        // The first song's album is expected to have no album-art URI.
        assertNull(ImusicQueryFromMediaStore.getAlbumartURI(app,
                ImusicQueryFromMediaStore.getAllListSong(app).get(0).getAlbumId()));
    }

    // ---- helpers ----

    private void deleteSong(Activity screen, File file, int button) {
        // The dialog that deleteSong shows is answered with the given button. The main looper is
        // then drained so any work posted by the click runs before the caller asserts.
        Functions.deleteSong(screen, file.getAbsolutePath(), id(file));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(File file) {
        Uri row = mediaRow(file.getAbsolutePath());
        // A path without a row gives -1, which is what the second delete of Alpha passes.
        return row == null ? -1 : (int) ContentUris.parseId(row);
    }

    /** The media row of that path, found by the app's own lookup; null when there is none. */
    private Uri mediaRow(String path) {
        String id = Functions.getIdFromContentUri(app, path);
        return id == null ? null
                : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id));
    }

    /** The media row at uri is the file's and is marked as a ringtone. */
    private void assertRingtoneRow(Uri uri, File file) {
        try (Cursor c = app.getContentResolver().query(uri, new String[]{
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getAbsolutePath(), c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    private Uri defaultRingtone() {
        // This is the system default ringtone that SetAsRingtone is expected to change.
        return RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Only path and title are set, as needed for the file without a row and for the folder case.
     */
    private static SongData song(String path, String title) {
        SongData song = new SongData();
        song.setPath(path);
        song.setTitle(title);
        return song;
    }


    private static List<String> titles(List<SongData> songs) {
        List<String> titles = new ArrayList<>();
        for (SongData song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
