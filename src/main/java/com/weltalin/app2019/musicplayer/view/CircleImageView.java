/*
 * Subclasses the library's CircleImageView without changes, and each of the three constructors
 * passes its arguments straight to the superclass, so layouts can name the view by the app's own
 * package.
 */
package com.weltalin.app2019.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/** The served de.hdodenhof CircleImageView under the app's own name. */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
