package com.weltalin.app2019.musicplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.weltalin.app2019.musicplayer.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void homeScreenCountsTheSongsOfTheMusicFolder() throws Exception {
        File music = temp.newFolder("music");
        Wav.write(music, "a.wav", "Morning", "Ann", "Blue", 1500);
        Wav.write(music, "b.wav", "Evening", "Bob", "Blue", 2000);
        Wav.write(music, "c.wav", null, null, null, 1000);
        DeviceHost.mediaFolder(music);

        MainActivity home = DeviceHost.launch(MainActivity.class);

        assertEquals("3", ((TextView) home.findViewById(R.id.total_all_song)).getText().toString());
    }

    @Test
    public void homeScreenOnAnEmptyLibraryCountsNoSongsAndShowsThePlaylists() throws Exception {
        DeviceHost.mediaFolder(temp.newFolder("music"));

        MainActivity home = DeviceHost.launch(MainActivity.class);

        assertEquals("0", TestApp.text(home, R.id.total_all_song));
        assertEquals("0 playlists", TestApp.text(home, R.id.total_playlist));
    }
}
