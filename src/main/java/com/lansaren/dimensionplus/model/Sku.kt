/*
 * Sku models one purchasable item for display in an adapter list, with its fields filled from JSON
 * through the Gson names on each constructor parameter. Its prices are floats, and it carries a
 * list of ReplaceVrMessage entries.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class Sku(
    @SerializedName("goods_id")
    val goodsId: String,
    @SerializedName("is_goods")
    val isGoods: Boolean,
    @SerializedName("is_free")
    val isFree: Boolean,
    @SerializedName("button_name")
    val buttonName: String,
    @SerializedName("active_button_name")
    val activeButtonName: String,
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("subscript")
    val subscript: String,
    @SerializedName("action_description")
    val actionDescription: String,
    @SerializedName("free_description")
    val freeDescription: String,
    @SerializedName("action_num")
    val actionNumber: Int,
    @SerializedName("action_num_text")
    val actionNumberText: String,
    @SerializedName("charging_identity")
    val chargingIdentity: String,
    @SerializedName("sum_left")
    val sumLeft: Int,
    @SerializedName("name")
    val goodsName: String,
    @SerializedName("iap_product_id")
    val iapProductId: String,
    @SerializedName("sku_price")
    val goodsPrice: Float,
    @SerializedName("original_price")
    val originalPrice: Float,
    @SerializedName("currency_symbol")
    val currencySymbol: String,
    @SerializedName("replace_vr_list")
    val replaceVrList: List<ReplaceVrMessage>,
    ) : IRsAdapterModel {
    /**
     * isSelect and isByMore hold UI state, not JSON data. Because they are declared in the body,
     * they are not part of equals, hashCode, toString or copy.
     */
    var isSelect = false
    var isByMore = false

    /**
     * Every Sku reports this same constant style to the adapter.
     */
    override fun getDataStyle(): Int = 83197
}
