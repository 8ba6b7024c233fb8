/*
 * Hosts five tabbed list pages in a ViewPager kept in step with a TabLayout, above a mini-player
 * bar that mirrors playback state held in static Constant fields (mListSongPlaylist,
 * positionInAlbum, isPlayingFirst, isplay). Taps on the bar drive the MusicPlayerService
 * singleton. EventBus messages posted elsewhere flip the play icon, refresh the song title, artist
 * and art, and move the progress bar. The subscription is made in onStart and dropped in
 * onDestroy. Each song-info message also stores the current song as last played and adds it to a
 * recent list, both kept as JSON in shared preferences.
 */
package com.weltalin.app2019.musicplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.appservice.MusicPlayerService;
import com.weltalin.app2019.musicplayer.fragment.AlbumsFragment;
import com.weltalin.app2019.musicplayer.fragment.AllSongFragment;
import com.weltalin.app2019.musicplayer.fragment.ArtistFragment;
import com.weltalin.app2019.musicplayer.fragment.FoldersFragment;
import com.weltalin.app2019.musicplayer.fragment.Playlist_Fragment;
import com.weltalin.app2019.musicplayer.model.SongData;
import com.weltalin.app2019.musicplayer.test.ViewPagerAdapter;
import com.weltalin.app2019.musicplayer.utility.Constant;
import com.weltalin.app2019.musicplayer.utility.MessageEvent;
import com.weltalin.app2019.musicplayer.utility.SharedPreferencesUtil1;
import com.weltalin.app2019.musicplayer.utility.ToastUtil;
import com.weltalin.app2019.musicplayer.view.CircleImageView;
import com.weltalin.app2019.splashexit.activity.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class AllSongsActivity extends BaseActivity {
    AllSongFragment allSongFragment;
    ArtistFragment artistFragment;
    FoldersFragment foldersFragment;
    AlbumsFragment albumsFragment;
    Playlist_Fragment playlistFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Gson gson = new Gson();
    private LinearLayout layout_play;
    private TextView txt_currnt_song_name, txt_current_song_artist;
    private CircleImageView image_current_song;
    private ImageView image_play, image_next;
    public MusicPlayerService musicPlayerService;
    private ProgressBar song_progressbar;
    /**
     * Starts at construction time, so a play tap within 500 ms of the activity being created is
     * also ignored.
     */
    private long timeClickPause = System.currentTimeMillis(), delta;
    /**
     * Captures the full generic type ArrayList<SongData> so Gson can rebuild the recent list with
     * SongData elements despite erasure.
     */
    Type type = new TypeToken<ArrayList<SongData>>() {
    }.getType();

    private View mDecorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_song);
        init();
        click();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With five pages and a limit of 5, every fragment stays alive once created instead of
        // being rebuilt on swipes.
        viewPager.setOffscreenPageLimit(5);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        mDecorView = getWindow().getDecorView();
        layout_play = findViewById(R.id.layout_play);
        song_progressbar = findViewById(R.id.song_progressbar);
        song_progressbar.setMax(100);
        image_current_song = findViewById(R.id.image_current_song);
        txt_currnt_song_name = findViewById(R.id.txt_currnt_song_name);
        txt_current_song_artist = findViewById(R.id.txt_current_song_artist);
        image_play = findViewById(R.id.image_play);
        image_next = findViewById(R.id.image_next);
        // Before any first play the bar shows the play icon. After that, isplay decides: it is
        // true after a pause message and false after a play message, so false shows the pause
        // icon.
        if (!Constant.isPlayingFirst) {
            image_play.setImageResource(R.drawable.play);
        } else {
            if (!Constant.isplay)
                image_play.setImageResource(R.drawable.pause);
            else
                image_play.setImageResource(R.drawable.play);
        }
        // Fills the bar from the shared playlist; any failure, such as an empty list, is caught
        // inside, leaving the layout defaults.
        updateSongInfor();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the swipe animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes back onto the tabs; together with onTabSelected this keeps tab
                // and page pointing at the same index in both directions.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The order of addFragment calls fixes the page indices 0 to 4 (Songs, Artist, Albums, Folder,
     * Playlist), which must match the tab order in the layout.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        allSongFragment = new AllSongFragment();
        artistFragment = new ArtistFragment();
        albumsFragment = new AlbumsFragment();
        foldersFragment = new FoldersFragment();
        playlistFragment = new Playlist_Fragment();
        adapter.addFragment(allSongFragment, "Songs");
        adapter.addFragment(artistFragment, "Artist");
        adapter.addFragment(albumsFragment, "Albums");
        adapter.addFragment(foldersFragment, "Folder");
        adapter.addFragment(playlistFragment, "Playlist");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared isallfolder flag whenever this screen comes back to the front.
        if (Constant.isallfolder) {
            Constant.isallfolder = false;
        }
    }

    private void click() {
        layout_play.setOnClickListener(view -> {
            startActivity(new Intent(AllSongsActivity.this, PlaySongActivity.class));
        });
        image_play.setOnClickListener(view -> {
            try {
                // Rapid taps are swallowed but still reset the timer. With taps at 0, 300 and 700
                // ms, the second resets it to 300, so the third is also ignored (400 < 500).
                delta = System.currentTimeMillis() - timeClickPause;
                // Ignore taps that follow the previous one within 500 ms
                if (delta < 500) {
                    timeClickPause = System.currentTimeMillis();
                } else {
                    // With nothing in the shared list a toast is shown and the service is not
                    // touched; the timer is still reset below.
                    if (Constant.mListSongPlaylist.isEmpty())
                        ToastUtil.showToast(AllSongsActivity.this, "No Media");
                    else {
                        musicPlayerService = MusicPlayerService.getInstance();
                        // The first press after launch plays the song the bar shows. Later
                        // presses only toggle, and do nothing while the service has no
                        // MediaPlayer.
                        if (!Constant.isPlayingFirst) {
                            Constant.isPlayingFirst = true;
                            // The song comes from the shared list at positionInAlbum, the same
                            // entry updateSongInfor shows in the bar.
                            musicPlayerService.playSong(
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath(),
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle(),
                                    Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist()
                            );
                        } else if (musicPlayerService.getMediaPlayer() != null) {
                            Constant.isPlayingFirst = true;
                            musicPlayerService.clickPlayMusic();
                        }
                    }
                    timeClickPause = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Unlike the play button, next has no debounce or empty-list check; it posts the next
        // event, then asks the service to advance.
        image_next.setOnClickListener(view -> {
            EventBus.getDefault().post(new MessageEvent("volume_booster_next"));
            musicPlayerService = MusicPlayerService.getInstance();
            musicPlayerService.clickNextMusic();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The isRegistered check lets onStart run again after a stop without registering
            // twice, since unregistering only happens in onDestroy.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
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
        // Message strings must match the posters exactly, including the "volume_" and "volum_"
        // spellings; any other message is ignored.
        switch (event.getMessage()) {
            case "volume_booster_play":
                image_play.setImageResource(R.drawable.pause);
                Constant.isplay = false;
                break;
            case "volume_booster_pause":
                image_play.setImageResource(R.drawable.play);
                Constant.isplay = true;
                break;
            case "volum_booster_update_song_info":
                image_play.setImageResource(R.drawable.pause);
                updateSongInfor();
                // The current song is stored as a single JSON object under last play, replacing
                // whatever was there.
                SharedPreferencesUtil1.setLastPlay(getApplicationContext(),
                        gson.toJson(Constant.mListSongPlaylist.get(Constant.positionInAlbum)));
                ArrayList<SongData> listSongRecent = new ArrayList<>();
                // An empty stored string means no recent list yet, so the fresh empty list is
                // kept.
                if (!SharedPreferencesUtil1.getRecentSongData(getApplicationContext()).equals(""))
                    listSongRecent = gson.fromJson(SharedPreferencesUtil1.getRecentSongData(getApplicationContext()), type);
                if (listSongRecent.size() == 0)
                    listSongRecent.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                else {
                    // Builds a probe carrying only the path; contains uses SongData's equals to
                    // match it against stored songs. New songs go to the end, so stored [A, B]
                    // with C playing becomes [A, B, C], while replaying A leaves it unchanged if
                    // matched.
                    SongData songData = new SongData();
                    songData.setPath(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getPath());
                    if (!listSongRecent.contains(songData))
                        listSongRecent.add(Constant.mListSongPlaylist.get(Constant.positionInAlbum));
                }
                // The whole list is written back each time, even when nothing was added.
                SharedPreferencesUtil1.setRecentSongData(getApplicationContext(), gson.toJson(listSongRecent));
                break;
            case "volum_booster_update_currentime":
                updateSeekBar(event);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void updateSongInfor() {
        try {
            txt_currnt_song_name.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getTitle());
            txt_current_song_artist.setText(Constant.mListSongPlaylist.get(Constant.positionInAlbum).getArtist());
            long albumId = Constant.mListSongPlaylist.get(Constant.positionInAlbum).getAlbumId();
            // Album art is loaded from the media store URI built from the album id, with the
            // launcher icon shown until it loads or when it fails.
            Glide.with(getApplicationContext()).load("content://media/external/audio/albumart/" + albumId).apply(new RequestOptions()
                    .placeholder(R.mipmap.ic_launcher)).into(image_current_song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSeekBar(MessageEvent event) {
        // The bar's max is 100 (set in init), so mProgress acts as a percentage; 42 fills 42% of
        // the bar.
        song_progressbar.setProgress(event.getmProgress());
    }
}
