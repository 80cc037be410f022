package com.calroto.android.rsadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of {@link IRsAdapterModel}s. Each model's data style is its
 * view type; the {@link IRsHolderFactory} creates the holder for a view type. With an empty list
 * and an empty layout set, one row of that layout is shown instead.
 */
public class RsAdapter extends RecyclerView.Adapter<RsHolder<?>> {

    /**
     * View type of the empty-view row.
     */
    private static final int TYPE_EMPTY = Integer.MIN_VALUE;

    /**
     * Click on the whole row.
     */
    public interface OnItemClickedListener {
        void onItemClick(int position, RsHolder holder);
    }

    /**
     * Click on a view inside a row, reported by the holder through dispatchItemClick.
     */
    public interface OnItemViewClickedListener {
        void onItemViewClick(View view, IRsAdapterModel model, int position, RsHolder holder);
    }

    /**
     * Called after a row has been bound.
     */
    public interface OnHolderBindListener {
        void onHolderBind(RsHolder<?> holder, int position);
    }

    /**
     * Called when the empty view is shown.
     */
    public interface OnEmptyViewListener {
        void onEmptyView();
    }

    private final RecyclerView recyclerView;
    private final IRsHolderFactory holderFactory;
    private final List<IRsAdapterModel> models = new ArrayList<>();
    private OnItemClickedListener itemClickedListener;
    private OnItemViewClickedListener itemViewClickedListener;
    private OnHolderBindListener holderBindListener;
    @LayoutRes
    private int emptyLayoutId;
    private OnEmptyViewListener emptyViewListener;

    public RsAdapter(RecyclerView recyclerView, IRsHolderFactory holderFactory) {
        this.recyclerView = recyclerView;
        this.holderFactory = holderFactory;
    }

    /**
     * The adapter's own list: changes to it show after a notify call.
     */
    public List<? extends IRsAdapterModel> getModels() {
        return models;
    }

    /**
     * Replaces the rows with a copy of the given list and refreshes.
     */
    public void setModels(List<? extends IRsAdapterModel> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<? extends IRsAdapterModel> getData() {
        return getModels();
    }

    public void setData(List<? extends IRsAdapterModel> list) {
        setModels(list);
    }

    /**
     * Appends the given rows.
     */
    public void addModels(List<? extends IRsAdapterModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        boolean wasEmpty = models.isEmpty();
        int start = models.size();
        models.addAll(list);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, list.size());
        }
    }

    /**
     * Removes the row at the position.
     */
    public void removeModel(int position) {
        if (position < 0 || position >= models.size()) {
            return;
        }
        models.remove(position);
        if (models.isEmpty()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Puts the model in place of the row at the position and rebinds that row.
     */
    public void replaceModel(int position, IRsAdapterModel model) {
        models.set(position, model);
        notifyItemChanged(position);
    }

    /**
     * Removes all rows.
     */
    public void clearModels() {
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows one row of the layout while the list is empty; the listener is told each time it is
     * shown.
     */
    public void setEmptyView(@LayoutRes int layoutId, OnEmptyViewListener listener) {
        this.emptyLayoutId = layoutId;
        this.emptyViewListener = listener;
        notifyDataSetChanged();
    }

    public void setItemClickedListener(OnItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    public OnItemViewClickedListener getItemViewClickedListener() {
        return itemViewClickedListener;
    }

    public void setItemViewClickedListener(OnItemViewClickedListener listener) {
        this.itemViewClickedListener = listener;
    }

    public void setHolderBindListener(OnHolderBindListener listener) {
        this.holderBindListener = listener;
    }

    private boolean showsEmptyView() {
        return models.isEmpty() && emptyLayoutId != 0;
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : models.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return TYPE_EMPTY;
        }
        return models.get(position).getDataStyle();
    }

    @NonNull
    @Override
    public RsHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RsHolder<?> holder;
        if (viewType == TYPE_EMPTY) {
            holder = new EmptyHolder(parent, emptyLayoutId);
        } else {
            holder = holderFactory.createHolder(parent, viewType);
        }
        holder.setAdapter(this);
        RsHolder<?> created = holder;
        holder.itemView.setOnClickListener(v -> dispatchItemClick(created));
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RsHolder<?> holder, int position) {
        holder.setAdapter(this);
        if (holder instanceof EmptyHolder) {
            if (emptyViewListener != null) {
                emptyViewListener.onEmptyView();
            }
            return;
        }
        ((RsHolder<Object>) holder).bindModel(this, models.get(position), position);
        if (holderBindListener != null) {
            holderBindListener.onHolderBind(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RsHolder<?> holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached();
    }

    private void dispatchItemClick(RsHolder<?> holder) {
        int position = holder.getAdapterPosition();
        if (itemClickedListener != null && position >= 0 && position < models.size()) {
            itemClickedListener.onItemClick(position, holder);
        }
    }

    void dispatchItemViewClick(View view, IRsAdapterModel model, int position, RsHolder<?> holder) {
        if (itemViewClickedListener != null) {
            itemViewClickedListener.onItemViewClick(view, model, position, holder);
        }
    }

    /**
     * Row of the empty layout.
     */
    private static final class EmptyHolder extends RsHolder<IRsAdapterModel> {
        EmptyHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bindModel(RsAdapter adapter, IRsAdapterModel model, int position) {
        }
    }
}
