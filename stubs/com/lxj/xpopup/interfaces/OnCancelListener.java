// Stand-in for XPopup's OnCancelListener, which isn't served: written from this app's call sites.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    /** The cancel button was pressed. */
    void onCancel();
}
