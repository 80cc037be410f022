/*
 * Turns an item click in an RsAdapter list into a call to ProjectOrderFrag.handleOrderItemClick.
 * The adapter, fragment, text input, view, card view and both image views are fixed at
 * construction, so every click reuses the same instances and only the position and holder change.
 */
package app.ui.order.list;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.lansaren.android.capture.base.fragments.ProjectOrderFrag;
import com.calroto.android.rsadapter.RsAdapter;
import com.calroto.android.rsadapter.RsHolder;

// ViewHolder item click LISTENER WRAPPER
public final class OrderItemClickListener implements RsAdapter.OnItemClickedListener {

    public final RsAdapter adapter;
    public final ProjectOrderFrag fragment;
    public final EditText input;
    public final View view;
    public final ImageView thumbnail;
    public final CardView cardView;
    public final ImageView icon;

    public OrderItemClickListener(RsAdapter adapter,
                                  ProjectOrderFrag fragment,
                                  EditText input,
                                  View view,
                                  ImageView thumbnail,
                                  CardView cardView,
                                  ImageView icon) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.input = input;
        this.view = view;
        this.thumbnail = thumbnail;
        this.cardView = cardView;
        this.icon = icon;
    }

    @Override
    public final void onItemClick(int position, RsHolder holder) {
        // Captured values come first and the per-click position and holder last, matching the
        // handler's parameter order; swapping same-typed arguments such as thumbnail and icon
        // would still compile but reach the wrong view.
        ProjectOrderFrag.handleOrderItemClick(adapter, fragment, input, view, thumbnail, cardView, icon, position, holder);
    }
}
