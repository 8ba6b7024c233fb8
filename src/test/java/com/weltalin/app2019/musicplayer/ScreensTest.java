/*
 * Smoke-tests the manifest. One media file is placed and the home screen is launched through
 * DeviceHost. The test then reads the package's declared activities and builds every other one
 * with Robolectric, checking that each stays open and has put a view into its content frame.
 */
package com.weltalin.app2019.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.weltalin.app2019.musicplayer.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
        Wav.write(temp.getRoot(), "a.wav", "Alpha", "Ann", "One", 3000);
        DeviceHost.mediaFolder(temp.getRoot());
        MainActivity home = DeviceHost.launch(MainActivity.class);

        ActivityInfo[] activities = home.getPackageManager()
                .getPackageInfo(home.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The manifest must declare exactly seven activities, so adding or removing one fails here
        // before the loop runs.
        assertEquals(7, activities.length);
        for (ActivityInfo info : activities) {
            // MainActivity is skipped because it was already launched above through DeviceHost.
            if (info.name.equals(MainActivity.class.getName())) {
                continue;
            }
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            // Every screen gets the same intent, carrying the extra "name" set to "All", and
            // setup() takes it to the resumed, visible state.
            Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("name", "All"))
                    .setup().get();
            assertFalse(info.name, activity.isFinishing());
            ViewGroup content = activity.findViewById(android.R.id.content);
            // An empty content frame would mean the screen never set a layout.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
