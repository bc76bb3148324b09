/*
 * Shows picked media in a RecyclerView grid of 80dp-high cells built in code, plus one add cell
 * after the last picture while the list is shorter than selectMax. View type depends on position
 * alone, so the add cell is always at index list.size(). Picture cells load their path with Glide,
 * and their × child removes that picture and refreshes the whole grid.
 */
package com.dalsazo.core.widget.pic;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked pictures ({@link LocalMedia}) in a grid, followed by an "add picture" cell while fewer
 * than the maximum are shown. Tapping that cell calls {@link onAddPicClickListener}; with
 * {@code showDelete} each picture carries a "×" that removes it.
 */
public class GridImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    private final Context mContext;
    private final onAddPicClickListener mOnAddPicClickListener;
    private final boolean mShowDelete;
    /**
     * Owned by the adapter: setList and addList copy entries in, and getData returns this live
     * list.
     */
    private final List<LocalMedia> list = new ArrayList<>();
    private int selectMax = 9;

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        this(context, listener, true);
    }

    public GridImageAdapter(Context context, onAddPicClickListener listener, boolean showDelete) {
        mContext = context;
        mOnAddPicClickListener = listener;
        mShowDelete = showDelete;
    }

    public void setSelectMax(int selectMax) {
        // Nothing is notified here, so a new maximum takes effect at the next refresh.
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addList(List<LocalMedia> list) {
        // No cap is applied here; once the list reaches selectMax, getItemCount drops the add
        // cell.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public List<LocalMedia> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three pictures give 4 items, index 3 being the add cell; nine pictures
        // give 9 items and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int size = dp(80);
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        if (viewType == TYPE_ADD) {
            TextView add = new TextView(mContext);
            add.setText("+");
            add.setGravity(Gravity.CENTER);
            add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            add.setTextColor(Color.parseColor("#8c8c8c"));
            add.setBackgroundColor(Color.parseColor("#f2f2f2"));
            cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView delete = new TextView(mContext);
            delete.setText("×");
            delete.setGravity(Gravity.CENTER);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.parseColor("#99000000"));
            delete.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
            // Child order matters: onBindViewHolder reads the image at index 0 and this 20dp
            // delete box at index 1.
            cell.addView(delete, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        }
        // ViewHolder is abstract, so an empty anonymous subclass is used; children are reached by
        // index instead of fields.
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FrameLayout cell = (FrameLayout) holder.itemView;
        if (getItemViewType(position) == TYPE_ADD) {
            cell.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            // Returning here skips the Glide load, since child 0 of an add cell is a TextView, not
            // an ImageView.
            return;
        }
        Glide.with(mContext).load(list.get(position).getPath()).into((ImageView) cell.getChildAt(0));
        cell.getChildAt(1).setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because earlier removals
            // shift indexes; NO_POSITION and out-of-range values are skipped.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && index < list.size()) {
                list.remove(index);
                // A full refresh is needed, since removing a picture can also bring back the add
                // cell.
                notifyDataSetChanged();
            }
        });
    }

    private int dp(int value) {
        // The float result is truncated, e.g. 80dp at density 2.625 gives 210 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
