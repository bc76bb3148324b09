// Stand-in for Android-PickerView's OnTimeSelectListener, which isn't served: written from this
// app's call sites.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The confirm button (v) was pressed with this date chosen. */
    void onTimeSelect(Date date, View v);
}
