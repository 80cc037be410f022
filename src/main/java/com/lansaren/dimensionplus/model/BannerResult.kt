/*
 * Serializable adapter item that reads the JSON list field into imageList of BannerModel entries;
 * its data style is the fixed companion constant type rather than 0.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable

@Keep
class BannerResult: Serializable, IRsAdapterModel {
	@SerializedName("list")
	val imageList: MutableList<BannerModel> = mutableListOf()

	override fun getDataStyle(): Int {
		return type
	}

	companion object {
		val type = 372216742
	}
}
