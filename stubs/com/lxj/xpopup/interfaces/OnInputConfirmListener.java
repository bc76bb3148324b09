// Stand-in for XPopup's OnInputConfirmListener, which isn't served: written from this app's call sites.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    /** The confirm button was pressed with the given text in the input field. */
    void onConfirm(String text);
}
