/*
 * Checks on Robolectric that the home screen shows counts taken from a folder indexed as the
 * device's media database. Each test writes WAV files into a temporary folder and registers it
 * through DeviceHost.mediaFolder, which must come before launch, since the home screen reads its
 * counts as it starts.
 */
package com.weltalin.app2019.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.activity.MainActivity;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import host.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Clears the static app state left over from an earlier test, so counts and lists start
        // empty.
        TestApp.reset();
    }

    @Test
    public void homeScreenCountsTheSongsOfTheMusicFolder() throws Exception {
        File music = temp.newFolder("music");
        Wav.write(music, "a.wav", "Morning", "Ann", "Blue", 1500);
        Wav.write(music, "b.wav", "Evening", "Bob", "Blue", 2000);
        // With a null title no ID3v1 tag is written, yet the file still counts as a song.
        Wav.write(music, "c.wav", null, null, null, 1000);
        DeviceHost.mediaFolder(music);

        MainActivity home = DeviceHost.launch(MainActivity.class);

        // Both tagged files and the untagged one are counted, giving 3.
        assertEquals("3", ((TextView) home.findViewById(R.id.total_all_song)).getText().toString());
    }

    @Test
    public void homeScreenOnAnEmptyLibraryShowsItsCountsAndBearsAnEmptyPermissionAnswerAReturnAndBadRecents() throws Exception {
        DeviceHost.mediaFolder(temp.newFolder("music"));

        MainActivity home = DeviceHost.launch(MainActivity.class);

        assertEquals("0", TestApp.text(home, R.id.total_all_song));
        assertEquals("0 playlists", TestApp.text(home, R.id.total_playlist));
        assertEquals("0", TestApp.text(home, R.id.total_recent));

        // Empty arrays, as when the permission dialog is dismissed: the screen must not fail on
        // them.
        home.onRequestPermissionsResult(1001, new String[0], new int[0]); // a cancelled request
        TestApp.tap(home.findViewById(R.id.all_song_layout));
        // Returns from the song screen with RESULT_OK and null data.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        SharedPreferencesUtil1.setRecentSongData(home, "x"); // unreadable
        TestApp.tap(home.findViewById(R.id.recent_layout));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
