/*
 * Lists the media store's artists that have at least one existing audio file, each with its count
 * of such files, and opens an artist's songs in FolderSongsActivity. A background task walks the
 * artist table. For each artist it runs a second query over the audio table that counts existing
 * files and caches that artist's songs in the static map by name. Tapping a row hands the cached
 * list to FolderSongsActivity, and the row menu passes the artist entry to the shared
 * add-to-playlist helper.
 */
package com.weltalin.app2019.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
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
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ArtistFragment extends Fragment {
    /**
     * Maps an artist name to that artist's songs whose files exist, filled during loading. This
     * class only puts into it, replacing a name's entry on each load, and names with no songs are
     * stored too.
     */
    public static HashMap<String, ArrayList<SongData>> stringArrayListHashMap = new HashMap<>();
    private View view;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private ProgressBar progressView;
    private TextView txt_no_music;
    /**
     * Artist rows shown by the adapter; loading appends to it, and this class never clears it.
     */
    private ArrayList<SongData> artistData = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_artist, container, false);
        init();
       
        new AsyncTaskRunner().execute();
        return view;
    }

    private void init() {
        all_song_recyclerview = (AlphabetIndexFastScrollRecyclerView) view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        progressView = (ProgressBar) view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txt_no_music = (TextView) view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);
    }

    /**
     * Receives row taps; positions index artistData.
     */
    class CommucationListSong implements ArtistAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            Constant.isallfolder = true;
            // The list is looked up by getAlbum(), which holds the artist name set during loading,
            // so it matches the key getNoArtistSong used.
            new FolderSongsActivity().setArrayList(stringArrayListHashMap.get(artistData.get(position).getAlbum()));
            Intent i= new Intent(getActivity(),FolderSongsActivity.class);
            // The artist name is also passed as the "name" extra.
            i.putExtra("name",artistData.get(position).getAlbum());
            startActivity(i);
        }
        @Override
        public void clickMenu(int position) {
            // The last argument is 1 here, where AllSongFragment passes 0 for a single song.
            Functions.addtoplaylist(getActivity(), getFragmentManager(),
                    artistData.get(position),
                    1);
        }
    }

    /**
     * Runs on the worker thread. Queries all artists sorted by name and appends to artistData each
     * one whose own audio query finds at least one existing file; both branches return artistData.
     */
    public ArrayList<SongData> artist_list(Context context) {
        Cursor allFiles = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "artist ASC");

        allFiles.moveToFirst();
        if (allFiles != null && allFiles.getCount() > 0) {
            do {
                int idColum = allFiles.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
                allFiles.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int songColum = allFiles.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);

                SongData songData = new SongData();
                songData.setAlbumId(idColum);
                // The artist name is kept in the album field, and numofSong holds the name too
                // until a count replaces it below.
                songData.setAlbum(allFiles.getString(songColum));
                songData.setNumofSong(allFiles.getString(songColum));
                songData.setArtist(allFiles.getString(idColum));
                songData.setSelected(0);
                // One extra audio query per artist, which also fills the static map for this name.
                int numOfSong = getNoArtistSong(context, allFiles.getString(songColum));
                // Artists with no existing files are left out. One whose 3 media rows all point at
                // deleted files counts 0 and is skipped; one with 3 rows and 1 missing file is
                // listed with 2.
                if (numOfSong != 0) {
                    songData.setNumofSong(String.valueOf(numOfSong));
                    artistData.add(songData);
                }

            } while (allFiles.moveToNext());
            allFiles.close();
            return artistData;
        } else {
            allFiles.close();
            return artistData;
        }
    }

    /**
     * Returns how many of the artist's rows have an existing file, and caches those songs under
     * the artist's name.
     */
    public int getNoArtistSong(Context context, String artistName) {
        Cursor audioCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Media.ARTIST + " = ?",
                new String[]{artistName},
                null);
        // Built fresh on each call and stored under artistName, replacing any earlier list for
        // that name.
        ArrayList<SongData>mListSongPlaylist = new ArrayList<>();

        audioCursor.moveToFirst();
        int size = 0;

        // A query with no matching rows skips the do-while, so the artist counts no songs.
        if (audioCursor.getCount() > 0) do {
            String title = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long duration = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long albumId = audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String audioId = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String fileSize = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            SongData songData1 = new SongData();
            songData1.setTitle(title);
            songData1.setSize(fileSize);
            songData1.setAlbum(album);
            songData1.setArtist(artist);
            songData1.setDuration(duration);
            songData1.setPath(path);
            songData1.setAlbumId(albumId);
            songData1.setComposer(audioId);
            songData1.setSelected(0);
            // Only rows with a non-empty path to an existing regular file are counted and cached,
            // so the count can be below the artist's media row count.
            if (!StringUtils.isEmptyString(path)) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    size++;
                    mListSongPlaylist.add(songData1);
                    Log.e("audioId", "    " + path);
                }
            }

        } while (audioCursor.moveToNext());
        // Stored even when empty, so every artist queried gets a map entry.
        stringArrayListHashMap.put(artistName,mListSongPlaylist);
        audioCursor.close();
        Log.d("SIZE", "SIZE: " + artistName + "   "+stringArrayListHashMap.size());
        return size;
    }
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Uses the inflated view's context; artistData is filled before onPostExecute reads
            // it.
            artist_list(view.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // The adapter is built once, after loading ends.
            all_song_recyclerview.setAdapter(new ArtistAdapter(getActivity(), artistData, new CommucationListSong()));
            progressView.setVisibility(View.GONE);
            if (artistData.size() == 0) {
                // The shared empty-state view is given this list's own wording.
                txt_no_music.setText("No Artist");
                txt_no_music.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }
    }

}
