/*
 * Shows share targets in a RecyclerView, one row per ShareDialogItem with its icon and text, and
 * reports taps to the ShareDialog.OnClickShareDialogItem set through setListener. Each row view is
 * inflated once, and BaseViewHolder looks up its icon and title views once, then reuses them on
 * each bind.
 */
package com.lansaren.dimensionplus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.share.ShareDialogItem;
import com.lansaren.dimensionplus.view.ShareDialog;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShareDialogAdapter extends RecyclerView.Adapter<ShareDialogAdapter.BaseViewHolder> {

    public List<ShareDialogItem> items;

    public ShareDialog.OnClickShareDialogItem listener;

    public ShareDialogAdapter(List<ShareDialogItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull BaseViewHolder holder, int position) {
        holder.icon.setImageResource(items.get(position).getIconRes());
        holder.title.setText(items.get(position).getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener are ignored. The position is the one captured at bind
                // time, so it matches the item only while the list is unchanged since the last
                // bind.
                if (listener != null) listener.onShareItemClick(items.get(position), position);
            }
        });

    }

    @NonNull
    @NotNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_share_item, parent, false);
        return new BaseViewHolder(view);
    }

    public void setListener(ShareDialog.OnClickShareDialogItem listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView icon;

        public BaseViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            // The title id is resolved through com.calroto.android.R, not this package's R.
            title = itemView.findViewById(com.calroto.android.R.id.tv_content);
        }
    }
}
