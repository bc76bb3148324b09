// Part of the stand-in for the XPopup library, which isn't served: the image viewer this app asks
// XPopup.Builder.asImageViewer for, on Android's own ImageView; the app's loader fills it.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

class ImageViewerPopup extends CenterPopupView {
    private final int position;
    private final List<Object> urls;
    private final XPopupImageLoader loader;

    ImageViewerPopup(Context context, int position, List<Object> urls, XPopupImageLoader loader) {
        super(context);
        this.position = position;
        this.urls = urls;
        this.loader = loader;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismiss());
        addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (urls != null && !urls.isEmpty() && loader != null) {
            // The position is kept within the list: the caller may pass a position for a longer list.
            int index = Math.max(0, Math.min(position, urls.size() - 1));
            loader.loadImage(index, urls.get(index), imageView);
        }
    }
}
