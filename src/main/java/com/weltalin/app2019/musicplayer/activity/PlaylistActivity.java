package com.weltalin.app2019.musicplayer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weltalin.app2019.musicplayer.fragment.Playlist_Fragment;

/** The home screen's playlists: the Playlist tab's fragment on a screen of its own. */
public class PlaylistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Playlist_Fragment())
                    .commit();
        }
    }
}
