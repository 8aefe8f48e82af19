/*
 * Stand-in for the Samsung platform's extensions of AOSP classes: the sem* members that the Samsung framework adds
 * to View, ListView, AdapterView, SearchView, InputMethodManager, Preference, WindowManager.LayoutParams and
 * Configuration. They cannot be added to the AOSP classes, so each call site passes the receiver as the first
 * argument here instead. Each member does the nearest AOSP thing where the app depends on it, and nothing where it
 * is device decoration (hover popups, pen multi-selection, summary colours, window extension flags).
 */
package com.samsung.android.sem;

import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.samsung.android.widget.SemHoverPopupWindow;

public class SemPlatform {

    /** AdapterView.SemMultiSelectionListener: a pen drag over rows. */
    public interface SemMultiSelectionListener {
        void onMultiSelectionStarted(int x, int y);

        void onMultiSelectionEnded(int x, int y);
    }

    /** AdapterView.SemLongPressMultiSelectionListener: a long press, then a drag over rows. */
    public interface SemLongPressMultiSelectionListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onLongPressMultiSelectionStarted(int x, int y);

        void onLongPressMultiSelectionEnded(int x, int y);
    }

    /** AdapterView.SemOnMultiSelectedListener. */
    public interface SemOnMultiSelectedListener {
        void onMultiSelected(AdapterView<?> parent, View view, int position, long id,
                             boolean set, boolean control, boolean clear);

        void onMultiSelectStart(int mode, int position);

        void onMultiSelectStop(int mode, int position);
    }

    // View: hover popups (pen/mouse hover labels) do not exist on AOSP.
    public static void semSetHoverPopupType(View view, int type) {
    }

    public static SemHoverPopupWindow semGetHoverPopup(View view, boolean createIfNotExist) {
        return null;
    }

    // ListView / AdapterView: pen and long-press multi-selection and Ctrl-click selection do not exist on AOSP.
    public static void semSetDragBlockEnabled(AbsListView listView, boolean enabled) {
    }

    public static void semSetMultiSelectionListener(AbsListView listView, SemMultiSelectionListener listener) {
    }

    public static void semSetLongPressMultiSelectionEnabled(AbsListView listView, boolean enabled) {
    }

    public static void semSetLongPressMultiSelectionListener(AbsListView listView,
                                                             SemLongPressMultiSelectionListener listener) {
    }

    public static void semSetCtrlKeyPressed(AbsListView listView, boolean pressed) {
    }

    /**
     * The position of the row under (x, y) in the list's coordinates, or else of the shown row nearest to y;
     * INVALID_POSITION when no row is shown.
     */
    public static int semPointToNearPosition(AbsListView listView, int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position != AdapterView.INVALID_POSITION) {
            return position;
        }
        int nearest = -1;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int distance = y < child.getTop() ? child.getTop() - y : Math.max(0, y - child.getBottom());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        return nearest < 0 ? AdapterView.INVALID_POSITION : listView.getFirstVisiblePosition() + nearest;
    }

    // SearchView: its own text field.
    public static AutoCompleteTextView semGetAutoCompleteView(SearchView searchView) {
        return findAutoComplete(searchView);
    }

    private static AutoCompleteTextView findAutoComplete(View view) {
        if (view instanceof AutoCompleteTextView) {
            return (AutoCompleteTextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AutoCompleteTextView found = findAutoComplete(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // InputMethodManager: no accessory (cover) keyboard on AOSP; minimizing the soft input is hiding it.
    public static boolean semIsAccessoryKeyboard(InputMethodManager inputMethodManager) {
        return false;
    }

    public static void semMinimizeSoftInput(InputMethodManager inputMethodManager, IBinder windowToken, int height) {
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
    }

    // Preference: the summary colour is decoration.
    public static void semSetSummaryColorToColorPrimaryDark(Preference preference, boolean enabled) {
    }

    // WindowManager.LayoutParams: the vendor window flags are not in AOSP.
    public static void semAddExtensionFlags(WindowManager.LayoutParams params, int flags) {
    }

    // Configuration: AOSP has no keyboard cover, so the screen is never covered by one (1 would be covered).
    public static int semMobileKeyboardCovered(Configuration configuration) {
        return 0;
    }
}
