// Stand-in for XPopup's OnConfirmListener, which isn't served: written from this app's call sites.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    /** The confirm button was pressed. */
    void onConfirm();
}
