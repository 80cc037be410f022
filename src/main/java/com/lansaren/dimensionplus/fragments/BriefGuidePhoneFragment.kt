/*
 * Shows the first-run guide as a swipeable banner of four full-screen images, chosen by whether
 * the device is a tablet and, on tablets, by orientation. While the view exists, a do-nothing back
 * callback swallows back presses. Two local variables, shared by the page-change listener and the
 * click handlers, track the last selected page and when it was entered; they feed analytics calls
 * on DigHelper. Tapping the last page or the skip text removes the fragment registered under tag
 * "BriefGuidePhoneFragment" and signals DeviceGuideVModel that the guide is finished, so the
 * fragment has to be added with exactly that tag.
 */
package com.lansaren.dimensionplus.fragments

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.lansaren.android.dpToPxInt
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.layout_fragment_brief_phone_guide.*

/**
 * 新人引导的说明主界面
 */
class BriefGuidePhoneFragment : BaseFragment() {

    // Scoped to the activity, so the finish signal goes to the same model instance the activity
    // and its other fragments obtain.
    private val guideViewModel: DeviceGuideVModel by activityViewModels()

    // Enabled from creation, so while it is registered the back key neither pops this fragment nor
    // reaches the activity. Lazy, so the instance that is added is the same one later removed.
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // ignore
            }
        }
    }

    override fun layoutRes(): Int {
        return R.layout.layout_fragment_brief_phone_guide
    }

    // The callback is registered against the fragment's lifecycle, not the view's, so it is
    // removed here to stop blocking back once the view is gone, even if the fragment instance
    // lives on.
    override fun onDestroyView() {
        backPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {
        // Reports exposure of page 1 before any swipe. Later calls from onPageSelected pass the
        // 1-based new page, the 1-based previous page and the elapsed milliseconds in the same
        // argument order.
        DigHelper.getInstance().reportNewbieGuideExpose(1, 0, -1)
        // These locals are captured by the listener and click lambdas below, so their values
        // persist across callbacks for the life of this view.
        var lastScrollPosition = 0
        var lastScrollTaskTime = System.currentTimeMillis()
        requireActivity().onBackPressedDispatcher.addCallback(
            this@BriefGuidePhoneFragment,
            backPressedCallback
        )
        val models = mutableListOf<GuidePhoneBannerModel>()
        // Each branch adds exactly four pages, so on every device type the last-page check in
        // onBindView matches position 3. Orientation is read only once, while the list is built.
        if (!ScreenUtils.isTablet()) {
            models.add(
                GuidePhoneBannerModel(R.drawable.bg_brief_guide_phone_1)
            )
            models.add(
                GuidePhoneBannerModel(R.drawable.bg_brief_guide_phone_2)
            )
            models.add(
                GuidePhoneBannerModel(R.drawable.bg_brief_guide_phone_3)
            )
            models.add(
                GuidePhoneBannerModel(R.drawable.bg_brief_guide_phone_4)
            )
        } else {
            if (ScreenUtils.isPortrait()) {
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_bg_brief_guide_phone_1)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_bg_brief_guide_phone_2)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_bg_brief_guide_phone_3)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_bg_brief_guide_phone_4)
                )
            } else {
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_lan_bg_brief_guide_phone_1)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_lan_bg_brief_guide_phone_2)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_lan_bg_brief_guide_phone_3)
                )
                models.add(
                    GuidePhoneBannerModel(R.drawable.pad_lan_bg_brief_guide_phone_4)
                )
            }
        }

        val adapter = object :
            BannerAdapter<GuidePhoneBannerModel, BannerViewHolder>(models) {
            override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
                val imageView = ImageView(parent.context)
                imageView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                return BannerViewHolder(parent)
            }

            override fun onBindView(
                holder: BannerViewHolder,
                data: GuidePhoneBannerModel,
                position: Int,
                size: Int
            ) {
                // The image is looked up in the holder's inflated card layout and set from the
                // model on every bind.
                holder.itemView.findViewById<ImageView>(R.id.iv_phone_guide_banner)
                    .setImageResource(data.imageRes)

                // 点击最后一页时结束引导
                holder.itemView.setOnClickListener {
                    // size is the number of pages, so with four pages only a tap at position 3
                    // ends the guide; taps on earlier pages do nothing.
                    if (position == size - 1) {
                        // Stay time is measured from the most recent page selection, or from view
                        // setup if the user never swiped.
                        DigHelper.getInstance().reportNewbieGuideStay(
                            System.currentTimeMillis() - lastScrollTaskTime
                        )
                        val supportFragmentManager =
                            this@BriefGuidePhoneFragment.requireActivity().supportFragmentManager
                        val findFragmentByTag = supportFragmentManager.findFragmentByTag(
                            "BriefGuidePhoneFragment"
                        )
                        // If no fragment carries that tag, nothing is removed, but the finish
                        // signal below is still sent.
                        findFragmentByTag?.let {
                            supportFragmentManager.beginTransaction()
                                .remove(it).commit()
                        }
                        // commit() is asynchronous, so the fragment may still be attached when
                        // observers react to this signal.
                        guideViewModel.triggerFinishPhoneGuide()
                    }
                }
            }
        }
        // The cast gives the synthetic view reference its item and adapter types, so setAdapter
        // accepts the typed adapter built above.
        val banner =
            banner_brief_guide_phone as Banner<GuidePhoneBannerModel, BannerAdapter<GuidePhoneBannerModel, BannerViewHolder>>
        // With auto-loop off, pages change only when the user swipes, so the measured stay times
        // reflect user behaviour. The lifecycle observer ties the banner's start and stop to this
        // fragment.
        banner.setAdapter(adapter)
            .setIndicator(CircleIndicator(requireContext()))
            .addBannerLifecycleObserver(this@BriefGuidePhoneFragment)
            .isAutoLoop(false)
            .setUserInputEnabled(true)
            .setIndicatorNormalColor(Color.parseColor("#FFFFFF"))
            .setIndicatorSelectedColor(Color.parseColor("#336DFF"))
            .setIndicatorSpace(15.dpToPxInt())
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Example: moving from the first page (position 0) to the second after 3000 ms
                // reports (2, 1, 3000), then resets the timer and sets lastScrollPosition to 1.
                override fun onPageSelected(position: Int) {
                    val stayTime = System.currentTimeMillis() - lastScrollTaskTime
                    DigHelper.getInstance().reportNewbieGuideExpose(
                        position + 1, lastScrollPosition + 1, stayTime
                    )
                    lastScrollTaskTime = System.currentTimeMillis()
                    lastScrollPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        // Reports the 1-based page the user was on (1 if they never swiped), then closes the guide
        // the same way a last-page tap does, but without a stay-time event.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            DigHelper.getInstance().reportNewbieGuideSkipClick(lastScrollPosition + 1)
            val supportFragmentManager =
                this@BriefGuidePhoneFragment.requireActivity().supportFragmentManager
            val findFragmentByTag = supportFragmentManager.findFragmentByTag(
                "BriefGuidePhoneFragment"
            )
            findFragmentByTag?.let {
                supportFragmentManager.beginTransaction()
                    .remove(it).commit()
            }
            guideViewModel.triggerFinishPhoneGuide()
        }
    }

    class BannerViewHolder(viewGroup: ViewGroup) :
        RsHolder<GuidePhoneBannerModel>(viewGroup, R.layout.layout_card_guide_phone_banner) {
        /**
         * Left empty because the image is bound in the banner adapter's onBindView instead.
         */
        override fun bindModel(adapter: RsAdapter, data: GuidePhoneBannerModel, position: Int) {
        }
    }

    class GuidePhoneBannerModel constructor(
        val imageRes: Int
    ) : IRsAdapterModel {

        var title: String = ""
        var subtitle: String = ""

        /**
         * Every instance returns the same fixed value, so all guide pages share one data style.
         */
        override fun getDataStyle(): Int {
            return -1236412405
        }
    }

}
