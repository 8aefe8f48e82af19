/*
 * Stand-in for the Samsung platform's add/delete list animator (com.samsung.android.animation
 * .SemAddDeleteListAnimator), which animates rows of a ListView in and out. AOSP has no such animator and the app's
 * listener only logs, so it is decoration: the stand-in keeps its list and listener and animates nothing.
 */
package com.samsung.android.animation;

import android.content.Context;
import android.widget.ListView;

public class SemAddDeleteListAnimator {
    private final ListView mListView;
    private OnAddDeleteListener mListener;

    public interface OnAddDeleteListener {
        void onAdd();

        void onDelete();

        void onAnimationStart(boolean addMode);

        void onAnimationEnd(boolean addMode);
    }

    public SemAddDeleteListAnimator(Context context, ListView listView) {
        mListView = listView;
    }

    public void setOnAddDeleteListener(OnAddDeleteListener listener) {
        mListener = listener;
    }
}
