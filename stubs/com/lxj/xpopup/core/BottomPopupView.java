// Stand-in for XPopup's BottomPopupView, which isn't served: only the calls this app makes, written
// from its call sites: a full-width sheet at the bottom of the screen showing getImplLayoutId().
package com.lxj.xpopup.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    /** Layout of the sheet's content, or 0. */
    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected int getPopupLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        inflateLayout(getImplLayoutId());
    }

    @Override
    void placeWindow(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
