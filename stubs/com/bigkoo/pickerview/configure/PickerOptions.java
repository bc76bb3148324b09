// Part of the stand-in for Android-PickerView, which isn't served: the options this app sets on
// TimePickerBuilder and OptionsPickerBuilder, kept for the picker views.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    public View.OnClickListener cancelListener;
    /** Year, month, day, hour, minute, second: which ones the time picker offers. */
    public boolean[] type = {true, true, true, false, false, false};
    public boolean isDialog;
    public int itemVisibleCount = 3;
    public float lineSpacingMultiplier = 1f;
    public boolean isAlphaGradient;
    public String titleText;
    public int dividerColor;
    /** Colour of the chosen item's text; 0 leaves the default. */
    public int textColorCenter;
    /** Item text size in sp; 0 leaves the default. */
    public int contentTextSize;
}
