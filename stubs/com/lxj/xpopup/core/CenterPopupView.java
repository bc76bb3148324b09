// Stand-in for XPopup's CenterPopupView, which isn't served: only the calls this app makes, written
// from its call sites: a popup in the middle of the screen showing the subclass's getImplLayoutId().
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    /** Layout of the popup's content, or 0. */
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
}
