// Stand-in for XPopup's OnSelectListener, which isn't served: written from this app's call sites.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    /** The row at position, showing text, was chosen. */
    void onSelect(int position, String text);
}
