/*
 * Stand-in for the Samsung platform's desktop mode manager (com.samsung.android.desktopmode.SemDesktopModeManager):
 * it tells whether the phone runs as a desktop (DeX). AOSP has no such mode, so it is never on.
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public static boolean isDesktopMode() {
        return false;
    }
}
