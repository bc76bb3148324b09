package com.dalsazo.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "− count +" control kept between a minimum (1 unless set) and a maximum (unbounded unless set).
 * Java so that Kotlin callers can use both the setters and the properties.
 */
public class CountClickView extends LinearLayout {

    /**
     * Called after a click on − or +. Callers implement only the methods they need.
     */
    public interface OnClickAfterListener {
        /** After − or + changed the count; {@code currCount} is the new count. */
        default void onAfterClick(int currCount) {
        }

        /** After − or + changed the count; {@code value} is the new count. */
        default void onAfter(int value) {
        }

        /** − was pressed at the minimum; the count stays. */
        default void onMin() {
        }
    }

    private final TextView mTvMinus;
    private final TextView mTvCount;
    private final TextView mTvPlus;
    private int maxCount = Integer.MAX_VALUE;
    private int minCount = 1;
    private int currCount = 1;
    private OnClickAfterListener mListener;

    public CountClickView(Context context) {
        this(context, null);
    }

    public CountClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvMinus = addCell("-", 32);
        mTvCount = addCell(String.valueOf(currCount), 44);
        mTvPlus = addCell("+", 32);
        mTvMinus.setOnClickListener(v -> {
            if (currCount > minCount) {
                setCurrCount(currCount - 1);
                notifyAfter();
            } else if (mListener != null) {
                mListener.onMin();
            }
        });
        mTvPlus.setOnClickListener(v -> {
            if (currCount < maxCount) {
                setCurrCount(currCount + 1);
                notifyAfter();
            }
        });
    }

    private TextView addCell(String text, int widthDp) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#181818"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, Color.parseColor("#cccccc"));
        tv.setBackground(border);
        addView(tv, new LayoutParams(dp(widthDp), dp(28)));
        return tv;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void notifyAfter() {
        if (mListener != null) {
            mListener.onAfterClick(currCount);
            mListener.onAfter(currCount);
        }
    }

    public void setAfterClickListener(OnClickAfterListener listener) {
        mListener = listener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getCurrCount() {
        return currCount;
    }

    /**
     * Shows {@code currCount} as it is, without callbacks.
     */
    public void setCurrCount(int currCount) {
        this.currCount = currCount;
        mTvCount.setText(String.valueOf(currCount));
    }

    public int getCount() {
        return currCount;
    }
}
