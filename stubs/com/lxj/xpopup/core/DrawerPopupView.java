// Stand-in for XPopup's DrawerPopupView, which isn't served: only the calls this app makes, written
// from its call sites: a full-height drawer at the left edge of the screen showing getImplLayoutId().
package com.lxj.xpopup.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DrawerPopupView extends CenterPopupView {

    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.width = (int) (dm.widthPixels * 0.8f);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
