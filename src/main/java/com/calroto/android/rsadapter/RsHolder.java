package com.calroto.android.rsadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one {@link RsAdapter} row: inflates its layout into the parent, lets subclasses look
 * up their views in {@link #initView(View)}, and binds a model in {@link #bindModel}.
 */
public abstract class RsHolder<T> extends RecyclerView.ViewHolder {

    private RsAdapter adapter;

    public RsHolder(ViewGroup parent, @LayoutRes int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        initView(itemView);
    }

    /**
     * Called once from the constructor with the inflated item view.
     */
    public void initView(View view) {
    }

    public abstract void bindModel(RsAdapter adapter, T model, int position);

    /**
     * The holder's view left the window.
     */
    public void onDetached() {
    }

    void setAdapter(RsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Reports a click on a view of this row to the adapter's item-view listener, with the row's
     * current position.
     */
    public void dispatchItemClick(IRsAdapterModel model, View view) {
        if (adapter != null) {
            adapter.dispatchItemViewClick(view, model, getAdapterPosition(), this);
        }
    }
}
