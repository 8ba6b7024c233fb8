/*
 * Lists the folders that hold songs and opens a folder's songs on tap. onCreateView starts a
 * background task that runs folder_list. That method rebuilds DBAdapter's folder table from the
 * device's songs and groups the songs by folder name. onPostExecute then sets an ArtistAdapter
 * over folderData on the main thread. folderSongs maps each folder name to its songs, and
 * folderData holds one entry per folder in the same order, so a row position finds its folder
 * name, and that name finds its songs.
 */
package com.weltalin.app2019.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.activity.FolderSongsActivity;
import com.weltalin.app2019.musicplayer.adapter.ArtistAdapter;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.ImusicQueryFromMediaStore;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the folders that hold songs, by folder name, with their song counts. Each entry reuses
 * SongData: album holds the folder name. Loading also fills DBAdapter's folder table.
 */
public class FoldersFragment extends Fragment {
    /**
     * A TreeMap, so folders come out sorted by name in case-sensitive String order: "Zed" sorts
     * before "alpha".
     */
    private final TreeMap<String, ArrayList<SongData>> folderSongs = new TreeMap<>();
    private final ArrayList<SongData> folderData = new ArrayList<>();
    private View view;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private ProgressBar progressView;
    private TextView txt_no_music;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_artist, container, false);
        all_song_recyclerview = view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        progressView = view.findViewById(R.id.progressView);
        txt_no_music = view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);
        // Loading runs off the main thread, and the list stays empty until onPostExecute sets its
        // adapter.
        new AsyncTaskRunner().execute();
        return view;
    }

    /** Groups the songs by the name of their folder and stores them in the folder table. */
    public ArrayList<SongData> folder_list(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        // The table is cleared first so each load stores only the folders of the songs found now.
        dbAdapter.deleteAllFolderSong();
        for (SongData song : ImusicQueryFromMediaStore.getAllListSong(context)) {
            // Only the last path segment is the key, so /a/Music/x.mp3 and /b/Music/y.mp3 both
            // count under "Music", giving one entry with 2 songs.
            String folder = new File(song.getPath()).getParentFile().getName();
            dbAdapter.insertFolderSong(song, folder);
            // The first song of a folder creates its list; later songs of that folder are appended
            // to it.
            if (!folderSongs.containsKey(folder)) {
                folderSongs.put(folder, new ArrayList<SongData>());
            }
            folderSongs.get(folder).add(song);
        }
        // Closed before the summaries are built, since only the in-memory map is used after this.
        dbAdapter.close();
        for (Map.Entry<String, ArrayList<SongData>> entry : folderSongs.entrySet()) {
            SongData folder = new SongData();
            folder.setAlbum(entry.getKey());
            // The count is stored as text, as ArtistAdapter prints it with " Songs".
            folder.setNumofSong(String.valueOf(entry.getValue().size()));
            folderData.add(folder);
        }
        return folderData;
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the results reach the screen only through the fields
            // read in onPostExecute.
            folder_list(view.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the background work, so the adapter is built over the
            // finished list.
            all_song_recyclerview.setAdapter(new ArtistAdapter(getActivity(), folderData, new CommucationListSong()));
            progressView.setVisibility(View.GONE);
            // The empty-state text shows only when no song gave a folder.
            if (folderData.size() == 0) {
                txt_no_music.setText("No Folder");
                txt_no_music.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    class CommucationListSong implements ArtistAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            Constant.isallfolder = true;
            // The tapped row's folder name selects that folder's songs from the map.
            String folder = folderData.get(position).getAlbum();
            // The folder's songs go to FolderSongsActivity through setArrayList, and the folder
            // name goes in the "name" extra.
            new FolderSongsActivity().setArrayList(folderSongs.get(folder));
            Intent intent = new Intent(getActivity(), FolderSongsActivity.class);
            intent.putExtra("name", folder);
            startActivity(intent);
        }

        @Override
        public void clickMenu(int position) {
            Functions.addtoplaylist(getActivity(), getFragmentManager(), folderData.get(position), 3);
        }
    }
}
