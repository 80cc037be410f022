/*
 * Applies a banner-list response to the fragment so that a banner, when present, is the adapter's
 * first model. An error stores an empty banner result and drops any banner row. A success keeps
 * the new result if it has an image list, then inserts or replaces the banner, or removes it when
 * there are no images.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.net.DataRepository

internal class BannerListResponseHandler(
    private val response: DataRepository.RsData<BannerResult>,
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        val error = response.error
        if (error != null) {
            // 获取Banner列表失败，设置一个空的BannerResult
            fragment.bannerResult = BannerResult()
            val adapter = fragment.adapter
            val firstItem = adapter.getModels().firstOrNull()
            if (firstItem is BannerResult) {
                adapter.removeModel(0)
            }
            RsLog.log("获取Banner列表失败，errCode=${error.code}，msg=${error.message}")
            return
        }

        // Data with a null image list is ignored, so the previous banner result stays in place.
        response.data?.let { bannerResult ->
            // 获取Banner列表成功
            if (bannerResult.imageList != null) {
                fragment.bannerResult = bannerResult
            }
        }
        RsLog.log("获取Banner列表: ${fragment.bannerResult.imageList}")
        if (!fragment.bannerResult.imageList.isEmpty()) {
            val adapter = fragment.adapter
            val firstItem = adapter.getModels().firstOrNull()
            // An existing banner at index 0 is replaced in place. An empty adapter, or one whose
            // position 0 has view type -10000, gets the banner through addModels. Any other list
            // is rebuilt with the banner in front and fully redrawn.
            when {
                firstItem is BannerResult -> {
                    adapter.replaceModel(0, fragment.bannerResult)
                }
                adapter.getItemCount() == 0 -> {
                    adapter.addModels(listOf(fragment.bannerResult))
                }
                adapter.getItemViewType(0) == -10000 -> {
                    adapter.addModels(listOf(fragment.bannerResult))
                }
                else -> {
                    adapter.setModels(listOf(fragment.bannerResult) + adapter.getModels())
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // On success with no images, this drops a banner row left by an earlier load.
        if (fragment.bannerResult.imageList.isEmpty()) {
            val adapter = fragment.adapter
            val firstItem = adapter.getModels().firstOrNull()
            if (firstItem is BannerResult) {
                adapter.removeModel(0)
            }
        }
    }
}
