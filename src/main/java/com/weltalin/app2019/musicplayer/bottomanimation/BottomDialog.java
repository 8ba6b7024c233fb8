/*
 * Collects a dialog's settings through setters that each return the same object, then shows it
 * with the manager stored by create. It defaults to a dim of 0.2 and the tag "BottomDialog". The
 * layout comes from setLayoutRes, and filling its views is left to the ViewListener.
 */
package com.weltalin.app2019.musicplayer.bottomanimation;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A bottom dialog built in one chain: create, set the layout and a listener that binds its views,
 * then show.
 */
public class BottomDialog extends BaseBottomDialog {
    private FragmentManager mFragmentManager;
    private ViewListener mViewListener;
    private int mLayoutRes;
    private float mDimAmount = 0.2f;
    private String mTag = "BottomDialog";

    public interface ViewListener {
        void bindView(View v);
    }

    /**
     * The only place mFragmentManager is set, so show() without arguments needs the dialog to come
     * from here.
     */
    public static BottomDialog create(FragmentManager manager) {
        BottomDialog dialog = new BottomDialog();
        dialog.mFragmentManager = manager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener listener) {
        mViewListener = listener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public BottomDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public BottomDialog setTag(String tag) {
        mTag = tag;
        return this;
    }

    @Override
    public int getLayoutRes() {
        return mLayoutRes;
    }

    @Override
    public void bindView(View v) {
        // With no listener the inflated views are shown as they are.
        if (mViewListener != null) {
            mViewListener.bindView(v);
        }
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    /**
     * Returns this, so a caller can keep the dialog for dismissing later.
     */
    public BaseBottomDialog show() {
        show(mFragmentManager);
        return this;
    }
}
