/*
 * RecyclerView adapter that lists scanned Wi-Fi networks together with saved ones and forwards row
 * clicks to a listener. setScanResults and setSavedResults each replace one source, rebuild
 * displayList through refreshDisplayList and then redraw. The rebuild puts scanned entries first,
 * copies the password from the matching saved entry, and appends saved entries that did not appear
 * in the scan. Binding marks the connected row and highlights the selected row by equals, and
 * clickListener must be set before any row is tapped.
 */
package com.lansaren.module_device_manage.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.module_device_manage.R;
import com.lansaren.module_device_manage.wifi.models.ScanResultModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiListHolder> {

    /**
     * Row positions below this list's size are scanned entries, since refreshDisplayList places
     * them first.
     */
    public List<ScanResultModel> scanResults = new ArrayList<>();

    /**
     * Membership checks on this set rely on ScanResultModel equals and hashCode.
     */
    public Set<ScanResultModel> savedResults = new HashSet<>();
    /**
     * getItemCount and onBindViewHolder read only this list, so it must be rebuilt whenever either
     * source changes.
     */
    public List<ScanResultModel> displayList = new ArrayList<>();

    public ScanResultModel selectedModel;
    public ScanResultModel connectedModel;

    public void setSelectedModel(ScanResultModel selectedModel) {
        // Clearing the selection redraws only when something was selected before.
        if (selectedModel == null){
            if ( this.selectedModel != null){
                this.selectedModel = selectedModel;
                this.notifyItemRangeChanged(0, this.displayList.size());
            }
            return;
        }
        // A non-null selection redraws only when its display name differs, while the highlight in
        // onBindViewHolder compares with equals.
        if (this.selectedModel == null || !this.selectedModel.getDisplayName().equals(selectedModel.getDisplayName())){
            this.selectedModel = selectedModel;
            this.notifyItemRangeChanged(0,this.displayList.size());
        }
    }

    public void setConnectedModel(@Nullable ScanResultModel connectedModel) {
        this.connectedModel = connectedModel;
        // Redraws every row, even when the value has not changed.
        notifyDataSetChanged();
    }
    @SuppressLint("NewApi")
    public final void refreshDisplayList() {

        this.displayList.clear();

        // Copies only the references, so clearing passwords below also changes the objects held in
        // scanResults.
        this.displayList = new ArrayList<>(this.scanResults);
        // Works on a copy so that removing matches never shrinks savedResults.
        Set<ScanResultModel> savedSet = new HashSet<>(this.savedResults);
        for (ScanResultModel scanResult : displayList) {
            // Wipes passwords from earlier rebuilds so that only networks matched below carry one.
            scanResult.setPassword(null);
        }
        for (ScanResultModel scanResult : displayList){
            // Membership uses equals, while the password is taken from the first saved entry with
            // the same display name.
            if (savedSet.contains(scanResult)){
                // savedSet 中是已保存密码的列表，当扫描到已保存的热点的时候，把密码加进去；
                String existPassword = savedSet.stream()
                        .filter(saved -> saved.getDisplayName().equals(scanResult.getDisplayName()))
                        .findFirst()
                        .orElse(null).getPassword();
                scanResult.setPassword(existPassword);
                savedSet.remove(scanResult);
            }
        }
        // Whatever is left in the set was saved but not scanned; for example, scan [A, B] with
        // saved {B, C} gives [A, B with password, C].
        displayList.addAll(savedSet);
    }


    public void setSavedResults(@NotNull Set<ScanResultModel> savedResults) {
        this.savedResults = savedResults;
        refreshDisplayList();
        notifyDataSetChanged();
        notifyDataSetChanged();
    }

    public void setScanResults(List<ScanResultModel> scanResults) {
        this.scanResults = scanResults;
        refreshDisplayList();
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull @NotNull WifiListHolder holder, int position) {
        ScanResultModel item = displayList.get(position);
        int drawable = 0;
        // Levels 1 to 5 map to icons; any other level passes 0 to setImageResource.
        switch (item.getSignalLevel()) {
            case 1:
                drawable = R.drawable.ic_signal_1;
                break;
            case 2:
                drawable = R.drawable.ic_signal_2;
                break;
            case 3:
                drawable = R.drawable.ic_signal_3;
                break;
            case 4:
                drawable = R.drawable.ic_signal_4;
                break;
            case 5:
                drawable = R.drawable.ic_signal_5;
                break;
            default:
                break;
        }
        holder.signalIcon.setImageResource(drawable);
        holder.nameText.setText(item.getDisplayName());
        holder.bssidText.setText(item.getBssId());
        // A null password marks a network with no saved entry.
        if (item.getPassword() == null) {
            holder.saveIcon.setImageResource(R.drawable.nosave);
            holder.passwordText.setText("未保存密码");
        } else {
            holder.saveIcon.setImageResource(R.drawable.save);
            holder.passwordText.setText("密码:" + item.getPassword());
        }

        if (this.connectedModel != null && this.connectedModel.equals(item)){
            // setText above resets the text on each bind, so the suffix never builds up on
            // recycled rows.
            holder.bssidText.append("(连接中)");
        }

        // set selected item background
        if (this.selectedModel != null && this.selectedModel.equals(item)) {
            holder.itemView.setBackgroundColor(Color.parseColor("#C87FF1FF"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
        }
        // show the divider only at the last scanned item
        if (position == scanResults.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind so that they capture the item now shown in this
        // recycled view.
        holder.itemView.setOnClickListener(v -> onItemClick(item, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    private void onItemClick(ScanResultModel item, View v) {
        clickListener.onItemClick(item);
    }

    private boolean onItemLongClick(ScanResultModel item, View v) {
        // A long press on the selected row goes to a separate callback; returning true consumes
        // the event.
        if (this.selectedModel != null && this.selectedModel.equals(item)){
            clickListener.onSelectedItemLongClick(item);
        }else{
            clickListener.onItemLongClick(item);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return this.displayList.size();
    }

    @NonNull
    @Override
    public WifiListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
        return new WifiListHolder(itemView);
    }

    public static class WifiListHolder extends RecyclerView.ViewHolder {
        public ImageView signalIcon;
        public ImageView saveIcon;
        public ImageView dividerView;
        public TextView nameText;
        public TextView bssidText;
        public TextView passwordText;

        /**
         * Looks up the row's views once so that binding does not repeat findViewById.
         */
        public WifiListHolder(View itemView) {
            super(itemView);
            this.signalIcon = itemView.findViewById(R.id.iv_signal_size);
            this.saveIcon = itemView.findViewById(R.id.iv_save);
            this.dividerView = itemView.findViewById(R.id.view_divider);
            this.nameText = itemView.findViewById(R.id.tv_wifi_name);
            this.bssidText = itemView.findViewById(R.id.tv_bssid);
            this.passwordText = itemView.findViewById(R.id.tv_password);
        }
    }

    /**
     * It is called without a null check on click and long click.
     */
    public ClickItemListener clickListener;

    public void setClickListener(ClickItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickItemListener {
        void onSelectedItemLongClick(ScanResultModel scanResultModel);
        void onItemLongClick(ScanResultModel scanResultModel);
        void onItemClick(ScanResultModel scanResultModel);
    }
}
