/*
 * A dialog anchored at the bottom that shows share items in a four-column grid, with a cancel
 * button that dismisses it. The constructor stores the items. In onContentViewCreated, the grid
 * gets a new ShareDialogAdapter and whatever listener is set at that moment. So setListener must
 * be called before the content view is created if item clicks are to reach the listener.
 */
package com.lansaren.dimensionplus.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.android.widget.RsDialog;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.adapter.ShareDialogAdapter;
import com.lansaren.dimensionplus.share.ShareDialogItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShareDialog extends RsDialog {

    public List<ShareDialogItem> items;
    public ShareDialogAdapter adapter;
    public OnClickShareDialogItem listener;

    public void setListener(OnClickShareDialogItem listener) {
        this.listener = listener;
    }

    public ShareDialog(Context context, ArrayList<ShareDialogItem> items) {
        super(context);
        this.items = items;
        adapter = new ShareDialogAdapter(items);
    }

    @Override
    public int getGravity() {
        // Places the dialog at the bottom of its window.
        return Gravity.BOTTOM;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_dialog_share;
    }

    @Override
    public void onContentViewCreated(@NotNull View parentView) {
        RecyclerView recyclerView = (RecyclerView) findRequiredViewOf(R.id.recyclerView_share);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        ShareDialogAdapter adapter = new ShareDialogAdapter(items);
        recyclerView.setAdapter(adapter);
        // Hands over the listener held at this moment; a later setListener call on the dialog does
        // not reach this adapter.
        adapter.setListener(listener);
        View cancel = findRequiredView(R.id.btn_cancel_share);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss2();
            }
        });
    }

    public interface OnClickShareDialogItem {
        void onShareItemClick(ShareDialogItem shareDialogItem, int position);
    }
}
