/*
 * Stand-in for the Samsung platform's drag-and-drop list animator (com.samsung.android.animation
 * .SemDragAndDropListAnimator), which AOSP does not have. While dragging is on, each row the controller lets drag
 * shows the grab handle drawable (placed by the gravity and padding given); a touch that goes down on a handle
 * drags that row, and lifting it over another row asks the controller canDrop(from, to) and then dropDone(from, to),
 * both in ListView positions. The list keeps its own touch listener: the animator listens on the rows, which it
 * finds as the ListView adds them.
 */
package com.samsung.android.animation;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.android.sem.SemPlatform;

import java.util.WeakHashMap;

public class SemDragAndDropListAnimator extends SemAbsDragAndDropAnimator {
    private final Context mContext;
    private final ListView mListView;
    private int mHandleResId;
    private int mHandleGravity = Gravity.END | Gravity.CENTER_VERTICAL;
    private final Rect mHandlePadding = new Rect();
    /** The rows listened to, with the handle drawn on each (null until it is made). */
    private final WeakHashMap<View, Drawable> mHandles = new WeakHashMap<>();

    private View mDragView;
    private int mDragFrom = AdapterView.INVALID_POSITION;
    private float mDownY;

    public SemDragAndDropListAnimator(Context context, ListView listView) {
        mContext = context;
        mListView = listView;
        mListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                attachRow(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void setDragGrabHandleDrawable(int resId) {
        mHandleResId = resId;
        refreshHandles();
    }

    public void setDragGrabHandlePositionGravity(int gravity) {
        mHandleGravity = gravity;
        refreshHandles();
    }

    public void setDragGrabHandlePadding(int left, int top, int right, int bottom) {
        mHandlePadding.set(left, top, right, bottom);
        refreshHandles();
    }

    @Override
    public void setDraggable(boolean draggable) {
        super.setDraggable(draggable);
        refreshHandles();
    }

    private void attachRow(final View row) {
        if (mHandles.containsKey(row)) {
            return;
        }
        mHandles.put(row, null);
        row.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                updateHandle(v);
            }
        });
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRowTouch(v, event);
            }
        });
    }

    private void refreshHandles() {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            updateHandle(mListView.getChildAt(i));
        }
    }

    /**
     * The handle of a row: added to its overlay once, then placed and shown or hidden on each layout.
     */
    private void updateHandle(View row) {
        if (mHandleResId == 0) {
            return;
        }
        Drawable handle = mHandles.get(row);
        if (handle == null) {
            handle = mContext.getDrawable(mHandleResId).mutate();
            mHandles.put(row, handle);
            row.getOverlay().add(handle);
        }
        handle.setBounds(getHandleBounds(row, handle));
        handle.setAlpha(canDragRow(row) ? 255 : 0);
    }

    private Rect getHandleBounds(View row, Drawable handle) {
        int width = handle.getIntrinsicWidth() > 0 ? handle.getIntrinsicWidth() : row.getHeight();
        int height = handle.getIntrinsicHeight() > 0 ? handle.getIntrinsicHeight() : row.getHeight();
        Rect container = new Rect(mHandlePadding.left, mHandlePadding.top,
                row.getWidth() - mHandlePadding.right, row.getHeight() - mHandlePadding.bottom);
        Rect bounds = new Rect();
        Gravity.apply(mHandleGravity, width, height, container, bounds, mListView.getLayoutDirection());
        return bounds;
    }

    private boolean canDragRow(View row) {
        if (!mDraggable || mDndController == null || row.getParent() != mListView) {
            return false;
        }
        int position = mListView.getPositionForView(row);
        return position != AdapterView.INVALID_POSITION && mDndController.canDrag(position);
    }

    private boolean onRowTouch(View row, MotionEvent event) {
        // The row's own coordinates, moved into the list's: the event was mapped through the row's translation.
        float listY = row.getTop() + row.getTranslationY() + event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                updateHandle(row);
                Drawable handle = mHandles.get(row);
                if (handle == null || !canDragRow(row)
                        || !getHandleBounds(row, handle).contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                mDragView = row;
                mDragFrom = mListView.getPositionForView(row);
                mDownY = listY;
                mListView.requestDisallowInterceptTouchEvent(true);
                if (mDndListener != null) {
                    mDndListener.onDragAndDropStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragView == row) {
                    row.setTranslationY(listY - mDownY);
                }
                return mDragView == row;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != row) {
                    return false;
                }
                row.setTranslationY(0f);
                int from = mDragFrom;
                mDragView = null;
                mDragFrom = AdapterView.INVALID_POSITION;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int to = SemPlatform.semPointToNearPosition(mListView, row.getLeft() + (int) event.getX(), (int) listY);
                    if (to != AdapterView.INVALID_POSITION && to != from && mDndController.canDrop(from, to)) {
                        mDndController.dropDone(from, to);
                    }
                }
                if (mDndListener != null) {
                    mDndListener.onDragAndDropEnd();
                }
                return true;
            default:
                return mDragView == row;
        }
    }
}
