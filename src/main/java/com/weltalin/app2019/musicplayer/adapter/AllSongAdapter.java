/*
 * Backs song lists with RecyclerView: onCreateViewHolder inflates a row, onBindViewHolder fills it
 * through the overridable bind and wires both click targets to the listener. Subclasses change
 * only bind, and showArt is their shared way to load an image. The adapter holds the caller's list
 * itself, so a caller that changes that list must call notifyDataSetChanged for the rows to
 * follow.
 */
package com.weltalin.app2019.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weltalin.app2019.musicplayer.R;
import com.weltalin.app2019.musicplayer.model.SongData;

import java.util.ArrayList;

/**
 * Song rows: title, artist and album art. A tap on a row and a tap on its menu icon go to the
 * listener with the row's position. The other list adapters show other fields in the same row.
 */
public class AllSongAdapter extends RecyclerView.Adapter<AllSongAdapter.SongHolder> {
    /**
     * The caller's list, not a copy; its size is the item count, and its indexes are the positions
     * passed to the listener.
     */
    protected final ArrayList<SongData> songData;
    private final CommucationListSong listener;

    public interface CommucationListSong {
        void clickSong(int position);

        void clickMenu(int position);
    }

    public AllSongAdapter(Context context, ArrayList<SongData> songData, CommucationListSong listener) {
        this.songData = songData;
        this.listener = listener;
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        // Handlers are set again on every bind because rows are recycled and each handler must act
        // for the row's current item.
        bind(holder, songData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, so it
                // stays right after items shift without a full rebind.
                listener.clickSong(holder.getAdapterPosition());
            }
        });
        holder.image_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickMenu(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Overridden by the other list adapters; the parent keeps inflation and click handling, so a
     * subclass only fills the views.
     */
    protected void bind(SongHolder holder, SongData song) {
        holder.txt_title.setText(song.getTitle());
        holder.txt_artist.setText(song.getArtist());
        showArt(holder, "content://media/external/audio/albumart/" + song.getAlbumId());
    }

    /** Loads the art into the row, with the launcher icon while it loads or when there is none. */
    protected void showArt(SongHolder holder, String art) {
        // Glide gets the application context, so the load is not tied to one screen's lifecycle.
        Glide.with(holder.itemView.getContext().getApplicationContext())
                .load(art)
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                .into(holder.image_song);
    }

    @Override
    public int getItemCount() {
        return songData.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById calls.
     */
    public static class SongHolder extends RecyclerView.ViewHolder {
        public final TextView txt_title, txt_artist;
        public final ImageView image_song, image_menu;

        SongHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_artist = itemView.findViewById(R.id.txt_artist);
            image_song = itemView.findViewById(R.id.image_song);
            image_menu = itemView.findViewById(R.id.image_menu);
        }
    }
}
