// Stand-in for XPopup's BasePopupView, which isn't served: only the calls this app makes, written
// from its call sites, on Android's own Dialog and views. The popup is a FrameLayout that shows in a
// Dialog; its subclass's layout is inflated into it the first time it is shown.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();

    private Dialog dialog;
    private Runnable afterDismiss;

    public BasePopupView(Context context) {
        super(context);
    }

    /** Layout inflated as the whole popup, or 0. */
    protected abstract int getPopupLayoutId();

    /** Inflates the popup's layout into this view; called once, before onCreate(). */
    protected void initPopupContent() {
        inflateLayout(getPopupLayoutId());
    }

    /** Called once, after the content is in place and before the popup first shows. */
    protected void onCreate() {
    }

    /** Called each time the popup has been shown. */
    protected void onShow() {
    }

    /** Called each time the popup has been closed. */
    protected void onDismiss() {
    }

    /** Height cap in pixels; 0 means none. */
    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    public BasePopupView show() {
        if (dialog == null) {
            initPopupContent();
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setOnDismissListener(d -> {
                onDismiss();
                Runnable r = afterDismiss;
                afterDismiss = null;
                if (r != null) r.run();
            });
            onCreate();
        }
        // The flags may have been changed in onCreate(), so they are applied on every show.
        dialog.setCanceledOnTouchOutside(popupInfo.isDismissOnTouchOutside);
        dialog.setCancelable(popupInfo.isDismissOnBackPressed);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            placeWindow(lp, dm);
            View anchor = popupInfo.atView;
            if (anchor != null) {
                int[] loc = new int[2];
                anchor.getLocationOnScreen(loc);
                lp.gravity = Gravity.TOP | Gravity.START;
                lp.x = loc[0];
                lp.y = loc[1] + anchor.getHeight();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            window.setAttributes(lp);
            int mode = popupInfo.moveUpToKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
            if (popupInfo.autoOpenSoftInput) mode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            window.setSoftInputMode(mode);
        }
        dialog.show();
        if (popupInfo.isRequestFocus) {
            setFocusableInTouchMode(true);
            requestFocus();
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Closes the popup and runs the given code once it is closed. */
    public void dismissWith(Runnable runnable) {
        if (dialog != null && dialog.isShowing()) {
            afterDismiss = runnable;
            dialog.dismiss();
        } else if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getMaxHeight();
        if (max > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? max : Math.min(size, max);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Window size and place: centred, 85% of the screen's width. */
    void placeWindow(WindowManager.LayoutParams lp, DisplayMetrics dm) {
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (dm.widthPixels * 0.85f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    void inflateLayout(int layoutId) {
        if (layoutId != 0) LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }
}
