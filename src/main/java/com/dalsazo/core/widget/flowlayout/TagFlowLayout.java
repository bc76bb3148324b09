/*
 * Shows one child view per adapter item and tracks tapped positions in mSelectedView. Both
 * setAdapter and the adapter's onChanged clear that set and rebuild every child through
 * changeAdapter, which seeds selection from the adapter's preselected positions. Each tap then
 * toggles one position and sends a copy of the set to the OnSelectListener.
 */
package com.dalsazo.core.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link FlowLayout} of tags from a {@link TagAdapter}. Tapping a tag toggles its selection
 * (shown through {@link View#setSelected}) and reports the selected positions to the
 * {@link OnSelectListener}.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mTagAdapter;
    /**
     * Positions currently selected, kept in step with each child's selected state; taps change
     * this set but never the adapter's preselected one.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The adapter is dereferenced here, so it must not be null; unlike onChanged, this path
        // does not notify the OnSelectListener.
        mTagAdapter.setOnDataChangedListener(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public OnSelectListener getOnSelectListener() {
        return mOnSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * The adapter's selection was set: show it and report it.
     */
    @Override
    public void onChanged() {
        mSelectedView.clear();
        changeAdapter();
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Clearing first keeps a rebuild from stacking a second set of children.
        removeAllViews();
        Set<Integer> preChecked = mTagAdapter.getPreCheckedList();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final int position = i;
            // Only positions from 0 to getCount minus one are checked, so with 3 items a
            // preselected set {1, 9} selects just position 1.
            if (preChecked.contains(i)) {
                mSelectedView.add(i);
                tagView.setSelected(true);
            }
            tagView.setOnClickListener(v -> toggle(v, position));
            addView(tagView);
        }
    }

    private void toggle(View tagView, int position) {
        // The int is boxed for Set.remove(Object), whose true result means the position was
        // selected, so one call both tests and deselects.
        if (mSelectedView.remove(position)) {
            tagView.setSelected(false);
        } else {
            mSelectedView.add(position);
            tagView.setSelected(true);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }
}
