// Stand-in for Android-PickerView's time-change listener, which isn't served: written from this
// app's call sites (TimePickerBuilder.setTimeSelectChangeListener).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    /** The chosen date changed while the picker is open. */
    void onTimeSelectChanged(Date date);
}
