/*
 * Bottom dialog that lists the SKUs of an offer, lets the user pick one, and reports the outcome
 * to a callback when the dialog is destroyed. The first SKU starts selected. Tapping a row moves
 * the highlight and relabels the confirm button. Only the confirm button and the buy-more row set
 * the reported value; every other way of closing reports null. Tapping the agreement text opens
 * the agreement URL in WebViewActivity.
 */
package com.lansaren.dimensionplus.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.getAppString
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.model.ActiveGoodsList
import com.lansaren.dimensionplus.model.Sku
import com.lansaren.dimensionplus.model.createDefaultSku
import com.lansaren.dimensionplus.utils.NoLineCllikcSpan

class ActiveGoodsListDialog(
    context: Context,
    private val activeType: String,
    private val goodsListMessage: ActiveGoodsList
) : RsDialog(context) {
    /**
     * Holds the highlighted row. It is copied into confirmedSku only when the confirm button is
     * tapped.
     */
    private var selectedSku: Sku? = null
    /**
     * This value is handed to onSkuSelected in onDestroyed. It stays null unless confirm or
     * buy-more was tapped.
     */
    private var confirmedSku: Sku? = null
    private var onSkuSelected: ((Sku?) -> Unit)? = null

    override fun onContentViewCreated(view: View) {
        val title = view.findViewById<TextView>(R.id.goodsListTitle)
        title.text = goodsListMessage.title
        val subTitle = view.findViewById<TextView>(R.id.goodsListIntroduction)
        subTitle.text = goodsListMessage.subTitle
        view.findViewById<AppCompatImageView>(R.id.goodsListClose).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                selectedSku = null // 点击 × 表示“放弃”
                dismiss()
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.run {
            val activeViewHolderFactory = ActiveViewHolderFactory(activeType)
            val activeGoodsAdapter = ActiveGoodsAdapter(this, activeViewHolderFactory)
            view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            // A row tap stores the SKU and puts its buttonName on the confirm button. It then sets
            // isSelect only on rows whose skuId matches and redraws the whole list. For example,
            // with skuIds A, B and C, tapping the second row leaves only B flagged.
            activeGoodsAdapter.setItemClickedListener { position, _ ->
                val sku = activeGoodsAdapter.data[position] as Sku
                selectedSku = sku
                val btnConfirm = view.findViewById<TextView>(R.id.goodsListConfirm)
                bindConfirmButton(btnConfirm, sku)

                for (model in activeGoodsAdapter.data) {
                    (model as Sku).isSelect = sku.skuId == model.skuId
                }
                activeGoodsAdapter.notifyDataSetChanged()
            }
            view.findViewById<RecyclerView>(R.id.recyclerView).adapter = activeGoodsAdapter
            val goods = goodsListMessage.goods
            // first() throws NoSuchElementException on an empty goods list, so the offer must
            // carry at least one SKU.
            val defaultSku = goods.first()
            // 默认选中第一个
            selectedSku = defaultSku
            // The flag is set before the list reaches the adapter, so the first row is highlighted
            // on its first bind.
            defaultSku.isSelect = true
            val btnConfirm = view.findViewById<TextView>(R.id.goodsListConfirm)
            bindConfirmButton(btnConfirm, defaultSku)
            activeGoodsAdapter.data = goods
        }

        // The agreement title is wrapped in 《》 marks, and the whole string, marks included,
        // becomes one coloured link.
        val protocolText = "《${getAppString(R.string.rs_text_lansaren_online_ordering_agreement)}》"
        val ss = SpannableString(protocolText)
        val clickUserAgreement = object : NoLineCllikcSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWebViewActivity(
                    view.context,
                    goodsListMessage.agreementUrl,
                    getAppString(R.string.rs_text_lansaren_online_ordering_agreement),
                    false
                )
            }
        }
        val color = view.context.getColor(R.color.sys_color_font_white_vs_blue_highest_light)
        val foregroundColorSpan = ForegroundColorSpan(color)
        // Both spans cover index 0 to length. As a result, every character of the text is tappable
        // and tinted.
        ss.setSpan(clickUserAgreement, 0, ss.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ss.setSpan(foregroundColorSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The movement method lets the TextView pass taps to the span's onClick. Without it, the
        // link shows but does nothing.
        view.findViewById<TextView>(R.id.goodsListPrivacy2).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.goodsListPrivacy).text =
            getAppString(R.string.rs_text_pay_confirmation_implies_agreement)
        view.findViewById<TextView>(R.id.goodsListPrivacy2).text = ss

        view.findViewById<TextView>(R.id.goodsListConfirm).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                confirmedSku = selectedSku // 点击确认按钮表示“确认”
                dismiss()
            }
        })

        // The buy-more row is shown only when buyMoreText is non-empty. TextUtils.isEmpty treats
        // null and "" alike.
        view.findViewById<LinearLayout>(R.id.by_more_layout).setVisibleOrGoneByFlag(!TextUtils.isEmpty(goodsListMessage.buyMoreText))
        view.findViewById<TextView>(R.id.tv_by_more).text = goodsListMessage.buyMoreText
        view.findViewById<LinearLayout>(R.id.by_more_layout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Buy-more reports the SKU built by createDefaultSku rather than the highlighted
                // row.
                confirmedSku = createDefaultSku() // 点击购买更多
                dismiss()
            }
        })
    }

    /**
     * Keeps the confirm label in step with the selection. It is called for the default SKU and
     * again after each row tap.
     */
    fun bindConfirmButton(btnConfirm: TextView, sku: Sku) {
        btnConfirm.run {
            text = sku.buttonName
        }
    }

    /**
     * Only the last callback passed is kept. Passing null means the result is dropped.
     */
    fun setOnSkuSelected(skuSelected: ((Sku?) -> Unit)?) {
        onSkuSelected = skuSelected
    }

    /**
     * Whatever closed the dialog, the callback receives confirmedSku, and it is called before the
     * base teardown.
     */
    override fun onDestroyed() {
        onSkuSelected?.invoke(confirmedSku)
        super.onDestroyed()
    }

    override fun getThemeStyle(): Int = R.style.BottomInDialogStyle

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    /**
     * This layout must contain every id looked up in onContentViewCreated. Otherwise findViewById
     * returns null and the first use throws.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_active_goods_list
    }
}
