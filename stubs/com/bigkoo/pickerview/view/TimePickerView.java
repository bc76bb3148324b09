// Stand-in for Android-PickerView's TimePickerView, which isn't served: only the calls this app
// makes, written from its call sites. One Android NumberPicker per field setType() offers (year,
// month, day, hour, minute, second), starting at now; "确定" reports the date to the listener.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    /** Year, month (1-12), day, hour, minute, second. */
    private final int[] values = new int[6];
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar now = Calendar.getInstance();
        values[0] = now.get(Calendar.YEAR);
        values[1] = now.get(Calendar.MONTH) + 1;
        values[2] = now.get(Calendar.DAY_OF_MONTH);
        values[3] = now.get(Calendar.HOUR_OF_DAY);
        values[4] = now.get(Calendar.MINUTE);
        values[5] = now.get(Calendar.SECOND);
        boolean[] type = options.type;
        for (int i = 0; i < 6; i++) {
            if (type == null || i >= type.length || !type[i]) continue;
            final int field = i;
            NumberPicker picker = addPicker();
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(MAX[i]);
            picker.setValue(values[i]);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                values[field] = newVal;
                Date date = getDate();
                if (options.timeSelectChangeListener != null) options.timeSelectChangeListener.onTimeSelectChanged(date);
            });
            pickers[i] = picker;
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            pickerRow.addView(label);
        }
        getDate();
    }

    /** The chosen date; the day is kept within the chosen month, and its picker's range with it. */
    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1] - 1, 1, values[3], values[4], values[5]);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        values[2] = Math.min(values[2], maxDay);
        if (pickers[2] != null) pickers[2].setMaxValue(maxDay);
        calendar.set(Calendar.DAY_OF_MONTH, values[2]);
        return calendar.getTime();
    }

    @Override
    void onConfirm(View v) {
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(getDate(), v);
    }
}
