// Stand-in for XPopup's popup settings, which aren't served: only the options this app sets through
// XPopup.Builder and the two dismiss flags it turns off itself, written from its call sites.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    /** Whether a touch outside the popup closes it. */
    public boolean isDismissOnTouchOutside = true;
    /** Whether the back key closes the popup. */
    public boolean isDismissOnBackPressed = true;
    /** Whether the window moves up out of the soft keyboard's way. */
    public boolean moveUpToKeyboard = true;
    /** Whether the soft keyboard opens with the popup. */
    public boolean autoOpenSoftInput = false;
    /** Whether the popup itself takes the focus when shown. */
    public boolean isRequestFocus = true;
    /** Height cap in pixels; 0 means none. */
    public int maxHeight = 0;
    /** View the popup is shown below, or null. */
    public View atView;
}
