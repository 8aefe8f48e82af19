/*
 * Stand-in for the Samsung platform's hover popup (com.samsung.android.widget.SemHoverPopupWindow): the label a view
 * shows while a pen or mouse hovers over it. AOSP has no such popup and the app only uses it to label its pager
 * buttons (decoration), so SemPlatform.semGetHoverPopup gives none; the class keeps its content for the callers
 * that compile against it, and has nothing on screen to dismiss.
 */
package com.samsung.android.widget;

public class SemHoverPopupWindow {
    private CharSequence mContent;

    public void setContent(CharSequence content) {
        mContent = content;
    }

    public void dismiss() {
    }
}
