/*
 * Stand-in for the Samsung platform's drag-and-drop animator base (com.samsung.android.animation
 * .SemAbsDragAndDropAnimator), which AOSP does not have. It keeps the controller that decides what may be dragged and
 * where it may be dropped, the listener told when a drag starts and ends, and whether dragging is on; the list
 * animator (SemDragAndDropListAnimator) does the dragging.
 */
package com.samsung.android.animation;

public abstract class SemAbsDragAndDropAnimator {
    protected DragAndDropController mDndController;
    protected DragAndDropListener mDndListener;
    protected boolean mDraggable;

    public interface DragAndDropController {
        boolean canDrag(int position);

        boolean canDrop(int fromPosition, int toPosition);

        void dropDone(int fromPosition, int toPosition);
    }

    public interface DragAndDropListener {
        void onDragAndDropStart();

        void onDragAndDropEnd();
    }

    public void setDragAndDropController(DragAndDropController controller) {
        mDndController = controller;
    }

    public void setDragAndDropEventListener(DragAndDropListener listener) {
        mDndListener = listener;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }
}
