// Part of the stand-in for Android-PickerView, which isn't served: the Dialog the pickers show in,
// written from this app's call sites (getDialog, getDialogContainerLayout, show). The dialog holds
// a container with a bar ("取消", title, "确定") above a row of Android NumberPickers.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    final PickerOptions options;
    final Context context;
    /** The row the pickers go in. */
    final LinearLayout pickerRow;
    private final Dialog dialog;
    private final LinearLayout container;

    BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        FrameLayout root = new FrameLayout(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        if (options.titleText != null) title.setText(options.titleText);
        Button confirm = new Button(context);
        confirm.setText("确定");
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        container.addView(bar);

        pickerRow = new LinearLayout(context);
        pickerRow.setGravity(Gravity.CENTER);
        container.addView(pickerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A Dialog is always created here, whatever isDialog was set to, whereas
        // Android-PickerView creates one only when isDialog(true) is set; otherwise its
        // getDialog() returns null and show() attaches the picker to the activity's content view.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        cancel.setOnClickListener(v -> {
            if (options.cancelListener != null) options.cancelListener.onClick(v);
            dialog.dismiss();
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm(v);
        });
    }

    /** Reports the chosen values; v is the confirm button. */
    abstract void onConfirm(View v);

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }

    /** A NumberPicker in the row, with the text colour and size the builder set. */
    NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (options.textColorCenter != 0) picker.setTextColor(options.textColorCenter);
        if (options.contentTextSize > 0) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                    context.getResources().getDisplayMetrics()));
        }
        pickerRow.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }
}
