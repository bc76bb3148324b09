// Stand-in for the XPopup library, which isn't served: only the calls this app makes, written from
// its call sites, on Android's own Dialog and views. XPopup.Builder keeps the options the code sets
// and makes the popups the code asks for; each popup shows in an android.app.Dialog.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class XPopup {

    public static class Builder {
        private final Context context;
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder moveUpToKeyboard(boolean moveUp) {
            popupInfo.moveUpToKeyboard = moveUp;
            return this;
        }

        public Builder autoOpenSoftInput(boolean autoOpen) {
            popupInfo.autoOpenSoftInput = autoOpen;
            return this;
        }

        public Builder isRequestFocus(boolean requestFocus) {
            popupInfo.isRequestFocus = requestFocus;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            popupInfo.maxHeight = maxHeight;
            return this;
        }

        /** The popup is shown just below this view. */
        public Builder atView(View view) {
            popupInfo.atView = view;
            return this;
        }

        /** Gives the app's own popup these options; show() it to see it. */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }

        /** Title, content, "取消" and "确定". */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        /** Empty button texts fall back to "取消"/"确定"; isHideCancel leaves the cancel button out. */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                       CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                       OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopup popup = new ConfirmPopup(context, title, content, cancelBtnText, confirmBtnText, isHideCancel);
            popup.confirmListener = confirmListener;
            popup.cancelListener = cancelListener;
            return asCustom(popup);
        }

        /** A confirm popup with an input field prefilled with inputContent, of the given InputType. */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            CharSequence hint, int inputType, OnInputConfirmListener inputConfirmListener) {
            return asInputConfirm(title, content, inputContent, hint, null, inputType, inputConfirmListener);
        }

        /** As above, with the confirm button's text. */
        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            CharSequence hint, CharSequence confirmBtnText, int inputType,
                                            OnInputConfirmListener inputConfirmListener) {
            ConfirmPopup popup = new ConfirmPopup(context, title, content, null, confirmBtnText, false);
            popup.input = true;
            popup.inputContent = inputContent;
            popup.hint = hint;
            popup.inputType = inputType;
            popup.inputConfirmListener = inputConfirmListener;
            return asCustom(popup);
        }

        /** A sheet at the bottom with a title and one row per item; a null data shows no rows. */
        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return asBottomList(title, data, null, false, selectListener);
        }

        /** As above, with an icon per row (iconIds may be null). Dragging the sheet is not offered. */
        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, boolean enableDrag,
                                          OnSelectListener selectListener) {
            return asCustom(new BottomListPopup(context, title, data, iconIds, selectListener));
        }

        /** A list shown below the view given to atView(). */
        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener selectListener) {
            return asCustom(new AttachListPopup(context, data, iconIds, selectListener));
        }

        /**
         * Shows urls[currentPosition] through imageLoader; a tap closes it. srcView and
         * srcViewUpdateListener (the code passes null) are not used.
         */
        public BasePopupView asImageViewer(ImageView srcView, int currentPosition, List<Object> urls,
                                           Object srcViewUpdateListener, XPopupImageLoader imageLoader) {
            return asCustom(new ImageViewerPopup(context, currentPosition, urls, imageLoader));
        }
    }
}
