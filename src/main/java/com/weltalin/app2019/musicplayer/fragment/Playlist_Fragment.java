/*
 * Shows the stored playlists and opens one on tap. Refresh reads them through
 * UtilFunctions.getDatabaseData and sets a new ArtistAdapter over them. onResume and the tab
 * becoming visible both call Refresh. The menu icon passes this fragment as the Callback to
 * Functions.deletePlaylistItem, whose Refresh redraws the list.
 */
package com.weltalin.app2019.musicplayer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.adapter.ArtistAdapter;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.UtilFunctions;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Lists the stored playlists with their song counts, read again each time the screen or the tab
 * shows and after a delete.
 */
public class Playlist_Fragment extends Fragment implements Functions.Callback {
    /**
     * Replaced on every Refresh; the click handler reads this field, so positions match the
     * adapter set last.
     */
    private ArrayList<SongData> playlists = new ArrayList<>();
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private TextView txt_no_music;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // The playlists are read on the main thread inside Refresh, so no loading indicator is
        // needed.
        view.findViewById(R.id.progressView).setVisibility(View.GONE);
        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setText("No Playlist");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Refresh();
    }

    /** The pager keeps every page resumed, so choosing the tab only makes it visible. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when the list view is still null; isResumed
        // waits for that, and onResume refreshes anyway.
        if (isVisibleToUser && isResumed()) {
            Refresh();
        }
    }

    @Override
    public void Refresh() {
        playlists = UtilFunctions.getDatabaseData(getActivity());
        // A new adapter on every refresh, so rows always come from the list just read.
        all_song_recyclerview.setAdapter(new ArtistAdapter(getActivity(), playlists, new CommucationListSong()));
        txt_no_music.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class CommucationListSong implements ArtistAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            // A playlist's name is kept in the album field, and it selects both the songs and the
            // title passed in "name".
            String name = playlists.get(position).getAlbum();
            new FolderSongsActivity().setArrayList(UtilFunctions.getPlaylistSongs(getActivity(), name));
            Intent intent = new Intent(getActivity(), FolderSongsActivity.class);
            intent.putExtra("name", name);
            startActivity(intent);
        }

        @Override
        public void clickMenu(int position) {
            // This fragment is passed as the Callback, so Refresh can redraw the list after the
            // delete.
            Functions.deletePlaylistItem(getActivity(), playlists.get(position).getAlbum(), Playlist_Fragment.this);
        }
    }
}
