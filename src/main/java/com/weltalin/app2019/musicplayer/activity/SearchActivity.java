/*
 * Filters the device's song list as the user types and lets the user play a match or add it to a
 * playlist. onCreate loads every song once into allSongs. Each text change rebuilds the result
 * list that the adapter shows, so a position reported by the adapter is an index into result. A
 * tap copies result into the player's queue in Constant and starts the song through the running
 * MusicPlayerService.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.adapter.AllSongAdapter;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.ImusicQueryFromMediaStore;

import java.util.ArrayList;

/**
 * Lists the songs whose title contains the typed text, ignoring case; a tap plays one.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * The adapter holds this same list, so search clears and refills it in place; assigning a new
     * list here would leave the adapter showing the old one.
     */
    private final ArrayList<SongData> result = new ArrayList<>();
    private ArrayList<SongData> allSongs;
    private AllSongAdapter adapter;
    private TextView txt_no_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        txt_no_result = findViewById(R.id.txt_no_result);
        RecyclerView search_recyclerview = findViewById(R.id.search_recyclerview);
        search_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllSongAdapter(this, result, new CommucationListSong());
        search_recyclerview.setAdapter(adapter);
        // Read only here, so songs added to the device while this screen is open do not show until
        // the screen is created again.
        allSongs = ImusicQueryFromMediaStore.getAllListSong(this);
        EditText edt_search = findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // Runs the filter once before anything is typed, so the list and the no-result text are
        // set from the start.
        search("");
    }

    private void search(String text) {
        result.clear();
        for (SongData song : allSongs) {
            // Songs with no title never match. Both sides are lowercased, so typing "LOVE" matches
            // a title "Love Song".
            if (song.getTitle() != null && song.getTitle().toLowerCase().contains(text.toLowerCase())) {
                result.add(song);
            }
        }
        adapter.notifyDataSetChanged();
        txt_no_result.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class CommucationListSong implements AllSongAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            // A copy, so typing later, which clears result, does not change the queue that next
            // and previous walk through.
            Constant.mListSongPlaylist = new ArrayList<>(result);
            // The tapped index in the filtered copy becomes the queue position, so next and
            // previous move through the filtered songs.
            Constant.positionInAlbum = position;
            Constant.isPlayingFirst = true;
            SongData song = result.get(position);
            MusicPlayerService.getInstance().playSong(song.getPath(), song.getTitle(), song.getArtist());
        }

        @Override
        public void clickMenu(int position) {
            Functions.addtoplaylist(SearchActivity.this, getSupportFragmentManager(), result.get(position), 0);
        }
    }
}
