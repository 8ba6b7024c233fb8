/*
 * Lists the device's albums from the media store in a scrolling list, loading them on a background
 * task. The view is set up first, then the task reads album rows, counts the songs on disk for
 * each distinct album name, and keeps albums with at least one such song in the fragment's list.
 * While counting, each album's existing songs are cached in a static map keyed by album name,
 * which the click handler later reads to pass the chosen album's songs to the album songs screen.
 * When the task ends, the list is bound to the adapter or an empty-state message is shown.
 */
package com.weltalin.app2019.musicplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.weltalin.app2019.musicplayer.adapter.AlbumAdapter;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumsFragment extends Fragment {

    private View view;
    public AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    /**
     * Filled by album_list on the background thread and read by the adapter and click handlers
     * after the task ends; nothing here clears it, so each call adds rows to what it already
     * holds.
     */
    private ArrayList<SongData> listOfSongs = new ArrayList();
    private ProgressBar progressView;
    private TextView txt_no_music;
    /**
     * Static, so it outlives the fragment and is shared by every instance; numOfsongs replaces an
     * album name's entry each time it counts that album.
     */
    public static HashMap<String, ArrayList<SongData>> stringArrayListHashMap = new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album, container, false);

        // Must run before the task starts, because onPreExecute shows the progressView found in
        // init.
        init();

        AsyncTaskRunner runner = new AsyncTaskRunner();
        runner.execute();
        return view;
    }

    private void init() {
        all_song_recyclerview = (AlphabetIndexFastScrollRecyclerView) view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        progressView = (ProgressBar) view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txt_no_music = (TextView) view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);
    }

    /**
     * Walks album rows sorted by name and adds one SongData for each album name the first time it
     * is seen. If two rows share a name, only the first row's id, artist and art are kept. The
     * song count is stored as text, albums counting 0 are left out, and the returned list is the
     * fragment's own field.
     */
    public ArrayList<SongData> album_list(Context context) {
        ArrayList<String> albumnames = new ArrayList<String>();
        Cursor albumCursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.ALBUM + " ASC");

        int numSongs;
        // A null cursor or one with no rows skips the loop and returns the list unchanged.
        if (albumCursor != null && albumCursor.getCount() > 0) {
            albumCursor.moveToFirst();
            do {
                int albumId = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                Log.e("AlbumInfo", " , " + albumCursor.getString(albumId));
                final int albumName = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
                final int artistName = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
                final int albumImage = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
                numSongs = albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
                SongData songData = new SongData();
                songData.setAlbumId(albumCursor.getLong(albumCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
                songData.setAlbum(albumCursor.getString(albumName));
                songData.setArtist(albumCursor.getString(artistName));
                songData.setAlbumArt(albumCursor.getString(albumImage));
                songData.setSelected(0);
                // albumnames holds the names already seen, so a repeated name is neither counted
                // nor added again.
                if (!albumnames.contains(albumCursor.getString(albumName))) {
                    int numOfsongs = numOfsongs(context, albumCursor.getString(albumName));

                    songData.setNumofSong(String.valueOf(numOfsongs));
                    albumnames.add(albumCursor.getString(albumName));
                    // For example, an album whose files were all deleted counts 0 and is not
                    // shown, though its name is still recorded in albumnames.
                    if (numOfsongs != 0) {
                        listOfSongs.add(songData);
                    }
                    Log.e("numberofsong1", String.valueOf(0));
                }
            } while (albumCursor.moveToNext());
            albumCursor.close();
            return listOfSongs;
        }
        if (albumCursor != null) albumCursor.close();
        return listOfSongs;
    }

    // Counts the album's songs whose files exist and caches them by album name.
    public static int numOfsongs(Context context, String albumName) {
        Uri uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Selects media rows whose album column equals the name, passed as a bound argument, so
        // one entry can gather songs from different album ids that share a name.
        Cursor cursor1 = context.getContentResolver().query(uri2, null,
                "album" + " = ?",
                new String[]{albumName}, null);

        ArrayList<SongData> arrayList = new ArrayList<>();
        int count = 0;
        cursor1.moveToFirst();
        // An album name that no media row has skips the do-while and counts no songs.
        if (cursor1.getCount() > 0) do {

            String title1 = cursor1
                    .getString(cursor1
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
            String artist = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String album = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM));


            final long duration = cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String album_path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
            final long albumId = cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String audio1 = cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media._ID));
            String fileSize = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            SongData songData=new SongData();
            songData.setTitle(title1);
            songData.setSize(fileSize);
            songData.setAlbum(album);
            songData.setArtist(artist);
            songData.setDuration(duration);
            songData.setPath(album_path);
            songData.setAlbumId(albumId);
            // The media row id is kept in the composer field.
            songData.setComposer(audio1);
            songData.setSelected(0);
            // Only rows whose DATA path is non-empty and names an existing regular file are
            // counted. For example, 5 rows with 2 missing files give a count of 3 and a cached
            // list of 3.
            if(!StringUtils.isEmptyString(album_path)) {
                File file = new File(album_path);
                if (file.exists() && file.isFile()) {
                    count = count + 1;
                    arrayList.add(songData);
                    Log.e("audioId", "    " + count);
                }
            }
        }
        while (cursor1.moveToNext());
        cursor1.close();
        // Stored even when the count is 0, replacing any earlier entry for that name.
        stringArrayListHashMap.put(albumName, arrayList);

        return count;
    }


    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and fills listOfSongs and the static map; the return value is
            // unused.
            album_list(view.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread only after album_list has returned, so the adapter gets the
            // complete list.
            all_song_recyclerview.setAdapter(new AlbumAdapter(getActivity(), listOfSongs, new CommucationListSong()));
            progressView.setVisibility(View.GONE);
            // With no album that has an existing file, the empty-state text replaces the list.
            if (listOfSongs.size() == 0) {
                txt_no_music.setText("No Album");
                txt_no_music.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter callback; each position indexes listOfSongs, the same list given to the adapter.
     */
    class CommucationListSong implements AlbumAdapter.CommucationListSong {
        @Override
        public void clickSong(int position) {
            Constant.isallfolder = true;
            FolderSongsActivity songsActivity = new FolderSongsActivity();
            // The map has an entry for this name, because numOfsongs ran for every album added to
            // listOfSongs. The songs are handed over through setArrayList on a new instance before
            // the activity starts with the album name as the "name" extra.
            songsActivity.setArrayList(stringArrayListHashMap.get(listOfSongs.get(position).getAlbum()));
            Intent newScreen = new Intent(getActivity(), FolderSongsActivity.class);
            newScreen.putExtra("name", listOfSongs.get(position).getAlbum());
            startActivity(newScreen);
        }

        @Override
        public void clickMenu(int position) {
            // Passes the tapped album's SongData, with the activity and fragment manager, to
            // Functions.addtoplaylist.
            Functions.addtoplaylist(getActivity(), getFragmentManager(), listOfSongs.get(position),2);
        }
    }
}
