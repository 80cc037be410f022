/*
 * ProjectListBannerCard shows a carousel of banner images at the top of the project list. initView
 * sets the carousel height once from the screen width, with a factor that depends on phone, pad
 * portrait or pad landscape. bindModel attaches an image adapter that picks the URL for the
 * current device and orientation. It also adds a dot indicator, a click handler that opens the
 * banner's URL in a web view, and exposure reporting. A banner is reported with 0 when it is first
 * shown and on each page selection, and with 1 when clicked.
 */
package com.lansaren.dimensionplus.cards

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.dimensionOf
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.model.BannerModel
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener

class ProjectListBannerCard(viewGroup: ViewGroup) : RsHolder<BannerResult>(viewGroup, R.layout.layout_card_project_list_banner) {

    // The first banner is reported only once per card
    var bannerExposed = false

    /**
     * The height is computed from the width less dimensionOf(40). For example, if that leaves 1000
     * px, a phone gets 286 px, a pad in portrait 125 px and a pad in landscape 92 px, since toInt
     * truncates. The height is computed only when the view is created.
     */
    override fun initView(v: View?) {
        super.initView(v)
        val layoutParams = itemView.findViewById<Banner<*, *>>(R.id.banner).layoutParams
        if (!ScreenUtils.isPad()) {
            layoutParams.height = ((ScreenUtils.getScreenWidth(RsBase.instance.getApplication())
                .toDouble() - dimensionOf(40)) * 0.2865671641791045).toInt()
        } else if (ScreenUtils.isPortrait()) {
            layoutParams.height = ((ScreenUtils.getScreenWidth(RsBase.instance.getApplication())
                .toDouble() - dimensionOf(40)) * (120 / 960.0)).toInt()
        } else {
            layoutParams.height = ((ScreenUtils.getScreenWidth(RsBase.instance.getApplication())
                .toDouble() - dimensionOf(40)) * (80 / 868.0)).toInt()
        }
        itemView.findViewById<Banner<*, *>>(R.id.banner).layoutParams = layoutParams;
    }

    /**
     * The holder's context is cast to LifecycleOwner, so this card can only be hosted where that
     * cast holds; otherwise binding throws ClassCastException.
     */
    override fun bindModel(adapter: RsAdapter?, result: BannerResult?, position: Int) {
        if (result == null) {
            return
        }
        // The flag lives on the holder and is never reset, so rebinding the same holder does not
        // report the first banner again.
        if (result.imageList.isNotEmpty() && !bannerExposed) {
            DigHelper.getInstance().reportBannerEvent(result.imageList.first(), 0)
            bannerExposed = true
        }
        val bannerView: Banner<*, *> = itemView.findViewById(R.id.banner)
        // A new adapter and listeners are attached on every bind, built over the list from this
        // result.
        bannerView.addBannerLifecycleObserver(itemView.context as LifecycleOwner)
            .setAdapter(object : BannerImageAdapter<BannerModel>(result.imageList) {
                override fun onBindView(
                    holder: BannerImageHolder?,
                    model: BannerModel?,
                    position: Int,
                    size: Int
                ) {
                    holder?.imageView?.scaleType = ImageView.ScaleType.FIT_XY
                    var picUrl: String? = null
                    // The phone URL is the default. On a pad it is replaced by the
                    // orientation-specific URL even when that one is null, with no fallback to the
                    // phone image.
                    picUrl = model?.picture_adaptation?.phone
                    if (ScreenUtils.isPad()) {
                        picUrl = if (ScreenUtils.isPortrait()) {
                            model?.picture_adaptation?.pad_portrait
                        } else {
                            model?.picture_adaptation?.pad_landscape
                        }
                    }
                    // With no usable URL the holder's image view is left as it was and only a log
                    // line is written.
                    if (picUrl.isNullOrBlank()) {
                        RsLog.logFormatted("banner 广告没有下发对应设备的图片 url，banner=" + model)
                        return
                    }
                    Glide.with(holder!!.itemView)
                        .load(picUrl)
                        .into(holder.imageView)
                }
            })
            .setIndicator(CircleIndicator(itemView.context))
            .setOnBannerListener(OnBannerListener<Any> { data, position -> onBannerClick(data, position) })
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // The selected position indexes result.imageList directly, so it is reported
                    // against the list captured at bind time.
                    DigHelper.getInstance().reportBannerEvent(result.imageList[position], 0)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
    }

    /**
     * The click data is cast straight to BannerModel, which holds because the adapter is built
     * over a list of BannerModel.
     */
    private fun onBannerClick(data: Any?, position: Int) {
        val bannerModel = data as BannerModel
        WebViewActivity.startWebViewActivity(itemView.context, bannerModel.url, false)
        DigHelper.getInstance().reportBannerEvent(bannerModel, 1)
    }
}
