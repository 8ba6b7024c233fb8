/*
 * The host's part of running the app on Robolectric, standing in for what a device does by
 * itself: a media database over a folder of music (with the files' durations told to
 * Robolectric's MediaPlayer and MediaMetadataRetriever), a user who taps "Allow" on the
 * permission dialog, and services that really start when startService is called. Used by the
 * start (AppStart) and by tests. Not part of the app.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class DeviceHost {

    /** The services running in the app of the current test, by class name. */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application runningIn;
    private static int startId;

    private DeviceHost() {
    }

    /**
     * Registers the media database over folder and indexes it; tells Robolectric each indexed
     * file's duration, for the ways the app can name the file (path, file uri, media uri).
     * Robolectric resets these between tests, so call it in each test.
     */
    public static MediaStoreProvider mediaFolder(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(folder.getAbsoluteFile());

        final Map<DataSource, Integer> durations = new HashMap<>();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = provider.query(media, new String[]{"_id", "_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                String path = c.getString(1);
                int ms = c.getInt(2);
                String[] names = {path, Uri.fromFile(new File(path)).toString(),
                        ContentUris.withAppendedId(media, c.getLong(0)).toString()};
                for (String name : names) {
                    durations.put(DataSource.toDataSource(name), ms);
                    ShadowMediaMetadataRetriever.addMetadata(name,
                            MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                }
            }
        }
        // Any other source is unknown to the device: setDataSource fails for it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            Integer ms = durations.get(ds);
            return ms == null ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
        return provider;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /**
     * Creates, starts and resumes the activity; answers its permission request as a user tapping
     * "Allow"; creates the services the app started; and runs the main looper until idle.
     */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            String[] permissions = request.requestedPermissions;
            shadowOf(activity.getApplication()).grantPermissions(permissions);
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        }
        runStartedServices();
        return activity;
    }

    /**
     * Creates each service named by a startService call and delivers its start command, as a
     * device would; a service already running here only gets the new command. Repeats until the
     * main looper is idle and no start is pending.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        if (app != runningIn) {
            running.clear();
            runningIn = app;
            startId = 0;
        }
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                return;
            }
            if (intent.getComponent() == null) {
                continue; // an implicit intent names no service of this app
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                running.put(name, service);
                service.startCommand(0, ++startId);
            } else {
                service.get().onStartCommand(intent, 0, ++startId);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name, true, DeviceHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("startService names a missing class: " + name, e);
        }
    }
}
