// Part of the stand-in for the XPopup library, which isn't served: the confirm and input-confirm
// popups this app asks XPopup.Builder for, built in code on Android's own views.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

class ConfirmPopup extends CenterPopupView {
    private final CharSequence title;
    private final CharSequence content;
    private final CharSequence cancelText;
    private final CharSequence confirmText;
    private final boolean hideCancel;
    OnConfirmListener confirmListener;
    OnCancelListener cancelListener;

    boolean input;
    CharSequence inputContent;
    CharSequence hint;
    int inputType;
    OnInputConfirmListener inputConfirmListener;
    private EditText editText;

    ConfirmPopup(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                 CharSequence confirmText, boolean hideCancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.cancelText = TextUtils.isEmpty(cancelText) ? "取消" : cancelText;
        this.confirmText = TextUtils.isEmpty(confirmText) ? "确定" : confirmText;
        this.hideCancel = hideCancel;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        Context context = getContext();
        int pad = Views.dp(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, Views.dp(context, 8));

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setGravity(Gravity.CENTER);
            box.addView(tvTitle);
        }
        if (!TextUtils.isEmpty(content)) {
            TextView tvContent = new TextView(context);
            tvContent.setText(content);
            tvContent.setTextSize(15);
            tvContent.setPadding(0, Views.dp(context, 12), 0, 0);
            box.addView(tvContent);
        }
        if (input) {
            editText = new EditText(context);
            editText.setInputType(inputType);
            editText.setHint(hint);
            editText.setText(inputContent);
            if (inputContent != null) editText.setSelection(editText.getText().length());
            box.addView(editText);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (!hideCancel) {
            Button cancel = new Button(context);
            cancel.setText(cancelText);
            // This stub dismisses before calling onCancel, while XPopup calls onCancel first and
            // then dismisses.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (cancelListener != null) cancelListener.onCancel();
            });
            buttons.addView(cancel);
        }
        Button confirm = new Button(context);
        confirm.setText(confirmText);
        // This stub always dismisses, and does so before calling the listener. XPopup calls the
        // confirm listener first and dismisses afterwards only when autoDismiss is set, so a
        // listener here runs with the popup already dismissing.
        confirm.setOnClickListener(v -> {
            dismiss();
            if (input) {
                if (inputConfirmListener != null) inputConfirmListener.onConfirm(editText.getText().toString());
            } else if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        buttons.addView(confirm);
        box.addView(buttons);
        addView(box);
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (input && popupInfo.autoOpenSoftInput) editText.requestFocus();
    }
}
