// Stand-in for Android-PickerView's OnOptionsSelectListener, which isn't served: written from this
// app's call sites.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The confirm button (v) was pressed with these positions chosen in the three lists. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
