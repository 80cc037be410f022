/*
 * Binds one Sku to a goods list row, switching between a free layout and a priced layout, and
 * marks the selected row by its background. The activeType given at construction picks the priced
 * style. CHARGE_POP shows an action count and a remaining amount; any other type shows a currency
 * price with the original price struck through. The views are looked up once in initView and
 * reused for every bind.
 */
package com.lansaren.dimensionplus.widget

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lansaren.android.getAppString
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.model.ActiveType
import com.lansaren.dimensionplus.model.Sku
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ActiveViewHolder(parent: ViewGroup, private val activeType: String) : RsHolder<Sku>(parent, R.layout.item_active_goods) {
    /**
     * The views are nullable and accessed with ?., so if the layout lacks one of these ids, that
     * view is simply skipped.
     */
    private var itemBgView: View? = null
    private var titleView: TextView? = null
    private var realPriceView: TextView? = null
    private var originalPriceView: TextView? = null
    private var actionDescriptionView: TextView? = null
    private var descriptionView: TextView? = null
    private var priceLayout: ViewGroup? = null
    private var freeView: TextView? = null
    private var offerView: TextView? = null


    override fun initView(view: View) {
        super.initView(view)
        itemBgView = view.findViewById(R.id.goodsListItemBg)
        titleView = view.findViewById(R.id.goodsListItemTitle)
        realPriceView = view.findViewById(R.id.goodsListItemRealPrice)
        priceLayout = view.findViewById(R.id.goodsListItemPriceLayout)
        originalPriceView = view.findViewById(R.id.goodsListItemOriginalPrice)
        actionDescriptionView = view.findViewById(R.id.goodsListItemActionDescription)
        descriptionView = view.findViewById(R.id.goodsListItemDescription)
        offerView = view.findViewById(R.id.goodsListItemOffer)
        freeView = view.findViewById(R.id.goodsListItemFree)
    }

    @SuppressLint("SetTextI18n")
    override fun bindModel(adapter: RsAdapter, sku: Sku, position: Int) {
        titleView?.text = sku.goodsName
        descriptionView?.text = sku.description
        // Holders are recycled, so each branch sets the visibility of all three groups: free text,
        // price block and offer badge.
        if (sku.isFree) {
            freeView?.text = sku.freeDescription
            freeView?.let { it.setVisibleOrGoneByFlag(true) }
            priceLayout?.let { it.setVisibleOrGoneByFlag(false) }
            offerView?.let { it.setVisibleOrGoneByFlag(false) }
        } else {
            if (activeType == ActiveType.CHARGE_POP.value) {
                actionDescriptionView?.text = sku.actionDescription
                // Text size is set in both priced branches because a recycled row may still carry
                // the size from the other style.
                actionDescriptionView?.textSize = 12f
                realPriceView?.text = sku.actionNumber.toString()
                // The original-price view is reused here as a remaining-count label: the localized
                // prefix followed by sumLeft, for example 5.
                originalPriceView?.text = getAppString(R.string.rs_text_active_goods_remaining) + "${sku.sumLeft}"
            } else {
                actionDescriptionView?.textSize = 18f
                actionDescriptionView?.text = sku.currencySymbol
                realPriceView?.text = sku.goodsPrice.toString()
                // Example: symbol $ and original price 20 give $20, and the strikethrough covers
                // all three characters.
                val string = SpannableString(sku.currencySymbol + sku.originalPrice)
                string.setSpan(StrikethroughSpan(), 0, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                originalPriceView?.text = string
            }
            priceLayout?.let { it.setVisibleOrGoneByFlag(true) }
            freeView?.let { it.setVisibleOrGoneByFlag(false) }
            offerView?.text = sku.subscript
            // An empty subscript hides the badge.
            offerView?.let { it.setVisibleOrGoneByFlag(sku.subscript.isNotEmpty()) }

        }
        // Applied in every case, free or not, so a recycled row never keeps a stale selection
        // background.
        itemBgView?.setBackgroundResource(if (sku.isSelect) R.drawable.bg_goods_list_item_select else R.drawable.bg_goods_list_item_unselect)
    }

}
