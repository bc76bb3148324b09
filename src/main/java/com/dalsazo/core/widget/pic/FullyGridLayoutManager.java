package com.dalsazo.core.widget.pic;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid of picked pictures. Java so that {@code FullyGridLayoutManager.VERTICAL} resolves from
 * Kotlin.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
