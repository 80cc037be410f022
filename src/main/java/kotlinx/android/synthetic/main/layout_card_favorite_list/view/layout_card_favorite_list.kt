// View accessors that the kotlin-android-extensions plugin generated for layout layout_card_favorite_list.
package kotlinx.android.synthetic.main.layout_card_favorite_list.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R

/**
 * View receivers search only that view's own subtree, so reading these on a card's root, such as a
 * RecyclerView item view, finds that card's children and not those of another card.
 */
val View.contentView: ViewGroup get() = findViewById(R.id.contentView)
val View.cover: ImageView get() = findViewById(R.id.cover)
val View.iv_share: ImageView get() = findViewById(R.id.iv_share)
val View.title: TextView get() = findViewById(R.id.title)
val View.tv_lick: TextView get() = findViewById(R.id.tv_lick)
