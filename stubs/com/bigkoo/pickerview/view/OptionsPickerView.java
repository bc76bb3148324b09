// Stand-in for Android-PickerView's OptionsPickerView, which isn't served: only the calls this app
// makes, written from its call sites. Up to three linked Android NumberPickers (the second and third
// lists follow the first's choice); "确定" reports the three positions to the listener. An item shows
// its IPickerViewData text, or its toString().
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<? extends T> items1;
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;
    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** The lists: options2Items.get(i) belongs to options1Items.get(i), and so on; the last two may be null. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        pickerRow.removeAllViews();
        picker1 = addPicker();
        picker2 = items2 != null ? addPicker() : null;
        picker3 = items3 != null ? addPicker() : null;
        fill(picker1, items1);
        fillLinked();
        picker1.setOnValueChangedListener((p, o, n) -> fillLinked());
        if (picker2 != null) picker2.setOnValueChangedListener((p, o, n) -> fillThird());
    }

    private void fillLinked() {
        if (picker2 != null) fill(picker2, at(items2, picker1.getValue()));
        fillThird();
    }

    private void fillThird() {
        if (picker3 != null) {
            List<? extends List<? extends T>> third = at(items3, picker1.getValue());
            fill(picker3, picker2 != null ? at(third, picker2.getValue()) : null);
        }
    }

    private static <E> E at(List<? extends E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(n, 1)];
        texts[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    @Override
    void onConfirm(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(picker1 != null ? picker1.getValue() : 0,
                    picker2 != null ? picker2.getValue() : 0, picker3 != null ? picker3.getValue() : 0, v);
        }
    }
}
