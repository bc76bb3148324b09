package com.dalsazo.core.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that can be pressed only while every EditText it observes holds text. Java so that
 * Kotlin callers can use both {@code setCanPress(..)} and the {@code canPress} property.
 */
public class ObserverButton extends AppCompatButton {

    private final List<EditText> mEditTexts = new ArrayList<>();
    private boolean canPress;

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkEditText();
        }
    };

    public ObserverButton(Context context) {
        this(context, null);
    }

    public ObserverButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ObserverButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCanPress(false);
    }

    /**
     * Watches the given fields; the button follows their contents from now on.
     */
    public void observer(EditText... editTexts) {
        for (EditText editText : editTexts) {
            mEditTexts.add(editText);
            editText.addTextChangedListener(mWatcher);
        }
        checkEditText();
    }

    /**
     * Enables the button when every observed field holds text, disables it otherwise.
     */
    public void checkEditText() {
        for (EditText editText : mEditTexts) {
            if (TextUtils.isEmpty(editText.getText())) {
                setCanPress(false);
                return;
            }
        }
        setCanPress(true);
    }

    public boolean getCanPress() {
        return canPress;
    }

    public void setCanPress(boolean canPress) {
        this.canPress = canPress;
        setEnabled(canPress);
    }
}
