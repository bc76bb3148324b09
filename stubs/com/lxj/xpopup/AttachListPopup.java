// Part of the stand-in for the XPopup library, which isn't served: the list this app asks
// XPopup.Builder.asAttachList for (shown below the atView() view), built in code on Android's views.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

class AttachListPopup extends CenterPopupView {
    private final String[] data;
    private final int[] iconIds;
    private final OnSelectListener listener;

    AttachListPopup(Context context, String[] data, int[] iconIds, OnSelectListener listener) {
        super(context);
        this.data = data;
        this.iconIds = iconIds;
        this.listener = listener;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        Context context = getContext();
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        Views.addRows(this, list, data, iconIds, listener);
        scroll.addView(list);
        addView(scroll);
    }
}
