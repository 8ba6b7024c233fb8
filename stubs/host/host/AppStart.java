/*
 * The start of the app on the Robolectric host (not part of the app, and not a test): indexes a
 * folder of music as the device's media database, opens the home screen, and prints what it
 * shows. Run only on request:
 *   mvn -B -q test -Dtest=AppStart -Dmusic.folder=/path/to/folder -Dsurefire.failIfNoSpecifiedTests=false
 * Its name matches none of surefire's default test patterns, so a plain `mvn test` skips it.
 */
package host;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String name = System.getProperty("music.folder");
        if (name == null || name.trim().isEmpty()) {
            fail("Name the music folder: -Dmusic.folder=/path/to/folder");
        }
        File folder = new File(name).getAbsoluteFile();
        if (!folder.isDirectory()) {
            fail("music.folder is not a folder: " + folder);
        }
        DeviceHost.mediaFolder(folder);
        MainActivity home = DeviceHost.launch(MainActivity.class);

        System.out.println("Songs: " + text(home, R.id.total_all_song));
        System.out.println("Favourites: " + text(home, R.id.total_favourite));
        System.out.println("Playlists: " + text(home, R.id.total_playlist));
        System.out.println("Recents: " + text(home, R.id.total_recent));
        System.out.println("Last played: " + text(home, R.id.txt_song_name));
        System.out.println("Artist: " + text(home, R.id.txt_singer));
        System.out.flush();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "(not shown)" : view.getText().toString();
    }
}
