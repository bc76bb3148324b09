// Stand-in for XPopup's XPopupImageLoader, which isn't served: written from this app's call sites
// (FlowerDetailsActivity.ImageLoader implements it).
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    /** Loads the image at position, from url, into imageView. */
    void loadImage(int position, Object url, ImageView imageView);

    /** The image's file, downloaded if need be, or null. */
    File getImageFile(Context context, Object uri);
}
