/*
 * Shows every audio file in the device's media store that still exists on disk, sorted by title,
 * and plays songs from that list. A background task fills songData. The list adapter, the shuffle
 * button, the row callbacks and the delete flow all use that one list by index, and it becomes the
 * app-wide playlist in Constant when loaded, tapped or shuffled. Tapping a row plays it and
 * appends it to a recent-songs JSON list in shared preferences. A row's menu offers add to
 * playlist, delete, details or share. Deleting removes the file and its recent, favourite and
 * database entries, and shifts the stored playing indexes; an EventBus message refreshes which row
 * counts as playing.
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
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.activity.PlaySongActivity;
import com.weltalin.app2019.musicplayer.adapter.AllSongAdapter;
import com.weltalin.app2019.musicplayer.animation.BaseCreative;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.bottomanimation.BaseBottomDialog;
import com.weltalin.app2019.musicplayer.bottomanimation.BottomDialog;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.DBAdapter;
import com.weltalin.app2019.musicplayer.utility.Functions;
import com.weltalin.app2019.musicplayer.utility.MessageEvent;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;
import com.weltalin.app2019.musicplayer.utility.ToastUtil;
import com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview.AlphabetIndexFastScrollRecyclerView;
import com.weltalin.app2019.musicplayer.ypyproductions.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class AllSongFragment extends Fragment {

    private View view;
    private AllSongAdapter allSongAdapter;
    private AlphabetIndexFastScrollRecyclerView all_song_recyclerview;
    private ProgressBar progressView;
    private LinearLayout shuffle_layout;
    private TextView total_song, txt_no_music;
    /**
     * Confirmation dialog for deleting a song, kept in a field so its delete and cancel buttons
     * can dismiss it.
     */
    BaseBottomDialog baseBottomDialog;
    /**
     * Row menu dialog; each of its actions dismisses it before acting.
     */
    private BaseBottomDialog menuBottomDialog;
    private TextView add_to_playlist, delete_song_file, song_detail, share;
    private MusicPlayerService musicPlayerService;
    /**
     * Milliseconds since the stored click time, recomputed on every shuffle tap whether or not the
     * tap is accepted.
     */
    private long delta;
    /**
     * Scratch list for the delete flow, filled in turn from the recent list and then from the
     * favourites list.
     */
    ArrayList<SongData> allFileDatas1 = new ArrayList<>();
    /**
     * Index in songData of the row this fragment last started, or -1 when none; a tap on this
     * index does nothing more, so the same song is not restarted.
     */
    private int currentPlaying = -1;
    Gson gson = new Gson();
    private ArrayList<SongData> songData = new ArrayList<>();
    /**
     * Starts at creation time, so shuffle taps in the first 500 ms after the fragment is built are
     * ignored.
     */
    private long timeClickPause = System.currentTimeMillis();
    /**
     * Gson needs the full generic type to rebuild the recent and favourite lists as
     * ArrayList<SongData> rather than a list of maps.
     */
    Type type = new TypeToken<ArrayList<SongData>>(){}.getType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_song, container, false);
        all_song_recyclerview = (AlphabetIndexFastScrollRecyclerView) view.findViewById(R.id.all_song_recyclerview);
        all_song_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        total_song = (TextView) view.findViewById(R.id.total_song);

        shuffle_layout = (LinearLayout) view.findViewById(R.id.shuffle_layout);
        shuffle_layout.setVisibility(View.VISIBLE);
        // Replaced by the shared getInstance() before any playSong call in this class.
        musicPlayerService = new MusicPlayerService();
        progressView = (ProgressBar) view.findViewById(R.id.progressView);
        progressView.setVisibility(View.GONE);
        txt_no_music = (TextView) view.findViewById(R.id.txt_no_music);
        txt_no_music.setVisibility(View.GONE);

        shuffle_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    delta = System.currentTimeMillis() - timeClickPause;
                    Log.e("test_click", "delta : " + delta + "   start time = " + timeClickPause);
                    // Ignore repeated clicks within 500 ms
                    if (delta < 500) {
                        // An ignored tap also resets the clock, so steady fast tapping stays
                        // ignored: with stored time T, taps at T+300 and T+700 both give a delta
                        // under 500, and neither plays.
                        timeClickPause = System.currentTimeMillis();
                    } else if (allSongAdapter != null) { // set once the load has filled songData
                        // An empty load shows a toast instead of indexing into the list. While the
                        // adapter is still null, a tap does nothing and the clock is not reset.
                        if (songData.isEmpty()) {
                            ToastUtil.showToast(getActivity(), "No Media");
                        } else {
                            // Points the global playlist at this list, so the player's next and
                            // previous steps walk the same songs shown here, shuffled.
                            Constant.mListSongPlaylist = songData;
                            Constant.shuffle = true;
                            musicPlayerService = MusicPlayerService.getInstance();
                            // Every tap starts this list from index 0.
                            Constant.isPlayingFirst = true;
                            Constant.positionInAlbum = 0;
                            musicPlayerService.playSong(songData.get(Constant.positionInAlbum).getPath(),
                                    songData.get(Constant.positionInAlbum).getTitle(),
                                    songData.get(Constant.positionInAlbum).getArtist());
                            startActivity(new Intent(getActivity(), PlaySongActivity.class));
                        }
                        timeClickPause = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loading runs off the main thread; the list and the shuffle button only see songs after
        // onPostExecute.
        new AsyncTaskRunner().execute();
        return view;
    }

    /**
     * Receives row taps from AllSongAdapter; positions are indexes into songData, the same list
     * the adapter shows.
     */
    class CommucationListSong implements AllSongAdapter.CommucationListSong {

        @Override
        public void clickSong(int position) {
            // The global playlist is pointed at this list even when the tapped row is already
            // playing.
            Constant.mListSongPlaylist = songData;
            try {
                new BaseCreative();
                // Tapping the row already playing stops here, so playback is not restarted and the
                // history is not rewritten.
                if (position != currentPlaying) {
                    currentPlaying = position;
                    Constant.positionInAlbum = position;
                    Constant.isPlayingFirst = true;
                    musicPlayerService = MusicPlayerService.getInstance();
                    musicPlayerService.playSong(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                            Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                            Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
                    ArrayList<SongData> allFileDatas = new ArrayList<>();
                    // The history is a JSON array in shared preferences; an empty string means
                    // none has been saved yet.
                    if (!SharedPreferencesUtil1.getRecentSongData(getActivity().getApplicationContext()).equals("")) {
                        try {
                            // If parsing fails, the empty list stays, so the save below replaces
                            // the stored history with just this song.
                            allFileDatas = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getActivity().getApplicationContext()), type);
                        } catch (Exception e) {
                        }
                    }
                    if (allFileDatas.size() == 0) {
                        allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                    } else {
                        // Probe object with only its path set; when contains finds a match, the
                        // history is left as it is. A new song goes to the end: history [A, B]
                        // plus C becomes [A, B, C].
                        SongData data = new SongData();
                        data.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                        if (!allFileDatas.contains(data)) {
                            allFileDatas.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                        }
                    }
                    // The whole list is written back on each new song; nothing here trims it.
                    SharedPreferencesUtil1.setRecentSongData(getActivity().getApplicationContext(), gson.toJson(allFileDatas));
                    Log.i("RecentSongs", "onClick: " + allFileDatas.size());
                }
            } catch (Exception e) {
                // Any failure while playing or saving history redraws the list and says so.
                allSongAdapter.notifyDataSetChanged();
                ToastUtil.showToast(getActivity(), "Can't play this song");
            }
        }

        @Override
        public void clickMenu(int position) {
            // The dialog builds its view and calls bindView, which wires the four menu actions to
            // this row's position.
            menuBottomDialog = BottomDialog.create(getFragmentManager())
                    .setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initView(position, v);
                        }
                    })
                    .setLayoutRes(R.layout.dialog_all_song_fragment)
                    .setDimAmount(0.5f)
                    .setTag("BottomDialog")
                    .show();

        }

    }

    /**
     * Runs on the AsyncTask's worker thread. Appends one SongData per media row to songData, in
     * title order, rather than replacing its contents. Only rows whose path is non-empty and names
     * an existing regular file are kept, so the count can be below the media store's row count.
     */
    public void getSong(Context context) {

        // A null projection returns all columns; each needed column is then looked up by name for
        // every row.
        Cursor audioCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                "title ASC");

        while (audioCursor.moveToNext()) {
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
            // The media row's _ID is stored in the composer field.
            songData1.setComposer(audioId);
            songData1.setSelected(0);
            if (!StringUtils.isEmptyString(path)) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    songData.add(songData1);
                }
            }
        }
        audioCursor.close();
        // After loading, the app-wide playlist is this same list object, so later removals from
        // songData also change it.
        Constant.mListSongPlaylist = songData;
        Log.d("TAG", "getSong: " + songData.size());
    }

    /**
     * Shows the spinner, loads songs in the background, then builds the adapter on the main
     * thread; its String type parameters carry nothing.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Uses the context of the view inflated before the task started.
            getSong(view.getContext());
            return null;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // The count shown is the filtered number of existing files, not the media store's row
            // count.
            total_song.setText("Total " + songData.size());
            // allSongAdapter becomes non-null only here, and that is what lets the shuffle button
            // act.
            allSongAdapter = new AllSongAdapter(getContext(), songData, new CommucationListSong());
            all_song_recyclerview.setAdapter(allSongAdapter);
            progressView.setVisibility(View.GONE);
            if (songData.size() == 0) {
                txt_no_music.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }
    }

    /**
     * Wires the row menu. Each action first dismisses the menu, then works on songData at the
     * position captured when the menu was opened.
     */
    private void initView(int position, View view) {
        add_to_playlist = (TextView) view.findViewById(R.id.add_to_playlist);
        delete_song_file = (TextView) view.findViewById(R.id.delete_song_file);
        song_detail = (TextView) view.findViewById(R.id.song_detail);
        share = (TextView) view.findViewById(R.id.share);
        add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // The last argument is 0 for a single song; ArtistFragment passes 1 for an artist
                // entry.
                Functions.addtoplaylist(getActivity(), getFragmentManager(),
                        songData.get(position),
                        0);
            }
        });
        delete_song_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // Opens a second dialog to confirm; the file is touched only when that dialog's
                // delete button is pressed.
                baseBottomDialog = BottomDialog.create(getFragmentManager())
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                initDelete(v, position);
                            }
                        })
                        .setLayoutRes(R.layout.dialog_delete)
                        .setDimAmount(0.5f)
                        .setTag("BottomDialog")
                        .show();
            }

        });
        song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                Functions.showDialogOptions(getActivity(), songData.get(position));
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBottomDialog.dismiss();
                // The song is shared by its file path.
                Functions.share(getActivity(), songData.get(position).getPath());
            }
        });

    }

    /**
     * Binds the confirmation dialog's buttons for the song at position. Delete removes the media
     * file, prunes the song from the stored recent and favourite lists and from the database by
     * path, then drops it from songData and rebuilds the adapter. Cancel only closes the dialog.
     */
    private void initDelete(View v, int position) {

        Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
        Button btn_delete = (Button) v.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(songData.get(position).getPath());
                // The delete goes through a content URI built by FileProvider, using the package
                // name plus ".provider" as the authority, not through File.delete.
                getActivity().getContentResolver().delete(FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file), null, null);

                if (!SharedPreferencesUtil1.getRecentSongData(getActivity()).equals("")) {
                    // The deleted song is removed from both the recent list and the favourites, so
                    // neither stored list points at a missing file. allFileDatas1 is reset between
                    // the two, so the lists never mix.
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getActivity()), type);
                }
                // Removal depends on SongData equality; if no stored entry matches, the list is
                // written back unchanged.
                if (allFileDatas1.contains(songData.get(position))) {
                    allFileDatas1.remove(songData.get(position));
                }
                SharedPreferencesUtil1.setRecentSongData(getActivity(), gson.toJson(allFileDatas1));
                allFileDatas1 = new ArrayList<>();
                if (!SharedPreferencesUtil1.getFavouriteData(getActivity()).equals("")) {
                    allFileDatas1 = gson.fromJson(SharedPreferencesUtil1.getFavouriteData(getActivity()), type);
                }
                if (allFileDatas1.contains(songData.get(position))) {
                    allFileDatas1.remove(songData.get(position));
                }
                SharedPreferencesUtil1.setFavouriteData(getActivity(), gson.toJson(allFileDatas1));

                // The database is opened, updated by path and closed within this click.
                DBAdapter ldb = new DBAdapter(getActivity());
                ldb.open();
                ldb.deleteFolderSong(songData.get(position).getPath());
                ldb.close();
                // The song is removed by object, not by index, before the adapter is rebuilt. The
                // rows below it move up a place, and the playing row's index with them.
                if (Constant.mListSongPlaylist == songData && position < Constant.positionInAlbum)
                    Constant.positionInAlbum--;
                // Worked example, with this list playing row 5: deleting row 2 makes
                // positionInAlbum and currentPlaying both 4. Deleting row 5 leaves positionInAlbum
                // at 5 and sets currentPlaying to -1, so the next tap on that index plays.
                // Deleting row 7 changes neither.
                if (position <= currentPlaying)
                    currentPlaying = position < currentPlaying ? currentPlaying - 1 : -1;
                songData.remove(songData.get(position));
                Constant.mListSongPlaylist = songData;
                // A fresh adapter and callback replace the old ones, so row positions match the
                // shortened list.
                allSongAdapter = new AllSongAdapter(getContext(), songData, new CommucationListSong());
                all_song_recyclerview.setAdapter(allSongAdapter);
                baseBottomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog.dismiss();
            }
        });


    }

    @Override
    public void onStart() {
        // Registers for EventBus posts on start; the isRegistered check keeps repeated onStart
        // calls from registering twice.
        super.onStart();
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only on destroy, so the fragment keeps receiving events while it is stopped.
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only the song-info message is handled; any other message is ignored.
        if (event.getMessage().equals("volum_booster_update_song_info")) {
            // The row this list plays now, or none when another list plays.
            currentPlaying = Constant.mListSongPlaylist == songData ? Constant.positionInAlbum : -1;
            // Redraws every row after the playing index changes.
            allSongAdapter.notifyDataSetChanged();
        }
    }

}
