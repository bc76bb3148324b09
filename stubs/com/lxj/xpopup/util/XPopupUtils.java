// Stand-in for XPopup's XPopupUtils, which isn't served: only the call this app makes, written from
// its call sites.
package com.lxj.xpopup.util;

import android.content.Context;

public class XPopupUtils {

    /** Height of the window in pixels. */
    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
