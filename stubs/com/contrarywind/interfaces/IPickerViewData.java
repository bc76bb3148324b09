// Stand-in for Android-PickerView's IPickerViewData, which isn't served: an item that gives the
// text OptionsPickerView shows for it (the region tree's entities may implement it).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
