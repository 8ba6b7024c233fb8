/*
 * A plain RecyclerView subclass whose three constructors pass their arguments straight to
 * RecyclerView and add nothing, so it lays out and scrolls exactly like RecyclerView under this
 * package's name.
 */
package com.weltalin.app2019.musicplayer.view.fastscrollrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The RecyclerView the song lists use. */
public class AlphabetIndexFastScrollRecyclerView extends RecyclerView {

    public AlphabetIndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetIndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
