// Stand-in for XPopup's BottomPopupView, which isn't served: only the calls this app makes, written
// from its call sites: a full-width sheet at the bottom of the screen showing getImplLayoutId().
package com.lxj.xpopup.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BottomPopupView extends CenterPopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    void placeWindow(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
