package com.lansaren.android.module.galois.fragments

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lansaren.android.capture.base.view.FloorManageDialog
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.dialogs.ManualBottomDialog
import com.lansaren.android.module.galois.dialogs.ToolsDialog
import com.lansaren.android.module.galois.views.GaloisShootLottie
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.ui.view.FloorSpinner
import com.lansaren.android.utils.RSTimer
import com.lansaren.android.view.SectionSpinner
import com.lansaren.android.view.TopTextButton
import com.lansaren.android.view.frameanimation.FrameAnimationView
import com.lansaren.android.widget.SectionManageDialog

class ShootFragPort : BaseFragment() {

    fun showConfirmDialog(
        title: String,
        desc: String,
        textCancel: String,
        textConfirm: String,
        fileName: String,
        extStorageCallback: (String) -> Unit,
        onPrePaired: (String) -> Unit,
        timer: RSTimer
    ) {
        RsUiCommonBottomDialog(requireContext())
            .setTitle(title)
            .setDesc(desc)
            .setDarkStyle(true)
            .setCloseButton(true, DisconnectCloseListener(onPrePaired, fileName))
            .setCancelButton(textCancel, DisconnectCancelListener(onPrePaired, fileName))
            .setConfirmButton(
                textConfirm,
                DisconnectConfirmListener(this, timer, extStorageCallback, fileName)
            )
            .setCancelable3(false)
            .show3()
    }

    fun initClickListener() {
        viewById(R.id.cl_connect_status).setOnClickListener(this::onConnectClick)
        viewById(R.id.btn_generateVR).setOnClickListener(InitSafeClick1(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setStartShootCallBack(InitClick3(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setStopShootCallBack(InitClick4(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setFinishShootCallBack(InitClick5(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setBeginLongPressCallBack(InitClick6(this))
        findViewById<GaloisShootLottie>(R.id.iv_shoot).setCancelLongPressCallBack(InitClick7(this))
        viewById(R.id.iv_tools_bg).setOnClickListener(InitSafeClick2(this))
        viewById(R.id.iv_shoot_setting_bg).setOnClickListener(InitSafeClick3(this))
        // Nullable lookups cover buttons that this layout may not contain; a missing button is
        // skipped.
        findViewByIdNullable<TopTextButton>(R.id.btn_change_floor)?.setOnClickListener(InitSafeClick4(this))
        findViewByIdNullable<TopTextButton>(R.id.btn_select_part)?.setOnClickListener(InitSafeClick5(this))
        findViewById<FloorSpinner>(R.id.view_floor).setChooseCallback(InitClick12(this))
        findViewById<SectionSpinner>(R.id.view_section).setChooseCallback(InitClick13(this))
        findViewByIdNullable<TopTextButton>(R.id.btn_align_manual)
            ?.setOnClickListener(this::onStartClick)
        findViewByIdNullable<TopTextButton>(R.id.btn_select_beAlign)
            ?.setOnClickListener(this::onSettingToggleClick)
        // The label button is wired but starts hidden.
        findViewByIdNullable<TopTextButton>(R.id.btn_open_label_activity)?.let {
            it.visibility = View.GONE
            it.setOnClickListener(this::onPanoramaLabelClick)
        }
        findViewByIdNullable<TopTextButton>(R.id.btn_show_panorama)
            ?.setOnClickListener(this::onSaveClick)
        findViewByIdNullable<TopTextButton>(R.id.btn_delete_scan)
            ?.setOnClickListener(InitSafeClick6(this))
        findViewByIdNullable<ImageView>(R.id.iv_tip)?.setOnClickListener(InitSafeClick7(this))
        viewById(R.id.iv_back).setOnClickListener(InitSafeClick8(this))
    }

    fun resetShootState(clearScan: Boolean) {
        if (commonShootVModel.popupShowingLive.f() == true) {
            commonShootVModel.setPopupShowing(false)
        }

        if (shootVModel.hasActiveDialog()) {
            projectDataModel.setCloseupShowing(false)
            shootVModel.showCloseupLink(false)
            shootVModel.showCloseup(
                false,
                FromPage.OTHER
            )
            shootVModel.postShowCloseupList(false, 1)
            renderViewModelForFlutter.setPanelVisible(false)
            renderViewModelForFlutter.renderCloseupToPoint(
                requireContext(),
                null,
                null
            )
        }

        if (commonShootVModel.hintShowingLive.f() == true) {
            commonShootVModel.setHintShowing(false, "")
        }

        // Manual alignment and floor alignment both leave through exitAlign.
        if (shootVModel.showManualAlignLive.f() == true) {
            galoisShootVModel.exitAlign()
        }

        if (shootVModel.showFloorAlignLive.f() == true) {
            galoisShootVModel.exitAlign()
        }

        if (shootVModel.showScanImportLive.f() == true) {
            shootVModel.hideScanImport()
        }

        // Acts only when a fragment comes back for the "PanoramaPreviewFrag" tag; a null result
        // leaves the manager untouched.
        requireActivity().supportFragmentManager.let { fm ->
            fm.j0("PanoramaPreviewFrag")?.let { f ->
                fm.m().r(f).i()
            }
        }

        // The dialogs are null until first opened, and only ones that are showing are dismissed.
        manualDialog?.takeIf { it.isShowing() }?.dismiss()
        toolsDialog?.takeIf { it.isShowing() }?.dismiss()
    }

    fun openFloorManage() {
        val floorModels = projectDataModel.floors
        val dialog = FloorManageDialog(
            requireContext()
        )
        dialog.setFloorModels(floorModels)
            .setFloorManageCallback(OpenFloorManage111(this, dialog))
            .show3()
    }

    fun onFinishShoot() {
        // The tip text works as a once-only flag: while it already shows the finish text, repeat
        // calls do nothing, so the 4000 ms follow-up is never queued twice.
        if (findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.text != getString(R.string.rs_text_galois_shoot_tip_finish)) {
            findViewByIdNullable<TextView>(R.id.tv_shoot_tip)?.text =
                getString(R.string.rs_text_galois_shoot_tip_finish)
            findViewById<TextView>(R.id.tv_scan_count).text =
                String.format(getText(R.string.rs_text_g_scan_size).toString(), renderViewModelForFlutter.pointCloudsLive.f()?.size ?: 0)
            // The out animation runs first, then the in animation replays the same card with the
            // dark finish colour.
            playShootTipOutAnimation()
            playShootTipInAnimation("#141D37", OnFinishShoot2.INSTANCE)
            // The handler is bound to the main looper, so the delayed step runs on the UI thread.
            handler.postDelayed({ onFinishTipDelayed() }, 4000L)
        }
    }

    fun openSectionManage() {
        // Only sections of the current floor are listed; the list may be empty.
        val sectionInFloor = projectDataModel.sections.filter { it.floor == projectDataModel.currentFloor }
        SectionManageDialog(requireContext())
            .setSectionModels(sectionInFloor)
            .setSectionManageCallback(OpenSectionManage211(this))
            .showDialog()
    }

    fun showShootTipTwo() {
        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).playAnimation("galois_shoot_loading_2")
        ObjectAnimator.ofFloat(
            findViewById<CardView>(R.id.cv_shoot_tip_2).apply {
                visibility = View.VISIBLE
                alpha = 1f
            },
            "alpha",
            0f,
            1f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                findViewById<CardView>(R.id.cv_shoot_tip_2),
                "translationY",
                dpToPxInt(10).toFloat(),
                dpToPxInt(0).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                findViewById<CardView>(R.id.cv_shoot_tip_2), PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
            ).setDuration(300)
            AnimatorSet().apply {
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    var lastTimestamp = 0L
    fun hideShootTipTwo() {
        // Drops calls that come within 300 ms of the last accepted one, the length of the hide
        // animation, so a burst of calls starts only one fade.
        if (System.currentTimeMillis() - lastTimestamp < 300L) return
        lastTimestamp = System.currentTimeMillis()

        findViewById<FrameAnimationView>(R.id.fav_shoot_tip_2).stopAnimation()
        val card = findViewById<CardView>(R.id.cv_shoot_tip_2)
        // While shooting, hide only from a fully opaque card, so a card that is mid-fade is left
        // alone; otherwise hide only a visible card.
        if (galoisDeviceModel.isShooting()) {
            if (card.alpha < 1f) return
        } else {
            if (card.visibility != View.VISIBLE) return
        }

        ObjectAnimator.ofFloat(
            card,
            "alpha",
            1f,
            0f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(10).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
            ).setDuration(300)
            AnimatorSet().apply {
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    fun playShootTipInAnimation(color: String, onFinish: () -> Unit) {
        val card = findViewById<CardView>(R.id.cv_shoot_tip)
        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so callers
        // must pass a valid colour such as "#141D37".
        card.setCardBackgroundColor(Color.parseColor(color))
        // Made visible before the fade so the card can be seen as alpha rises from 0.
        card.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            card,
            "alpha",
            0f,
            1f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(10).toFloat(),
                dpToPxInt(0).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f)
            ).setDuration(300)
            AnimatorSet().apply {
                // The listener is attached before start so onFinish is not missed. The card slides
                // up 10 dp and scales from 0.8 to 1 over the same 300 ms.
                addListener(PlayShootTipIn1(onFinish))
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    fun initPlySettingView() {
        viewById(R.id.layout_ply_setting).setOnClickListener(this::onPlySettingClick)
        viewById(R.id.ic_close).setOnClickListener(this::onSavePlySettings)
        findViewById<SeekBar>(R.id.density_seekbar).setOnSeekBarChangeListener(InitPlySetting3(this))
        findViewById<SeekBar>(R.id.point_size_seekbar).setOnSeekBarChangeListener(InitPlySetting4(this))
        viewById(R.id.tv_reset).setOnClickListener(this::onResetClick)
    }

    fun playShootTipOutAnimation(onFinish: (() -> Unit)? = null) {
        val card = findViewById<CardView>(R.id.cv_shoot_tip)
        // Forced visible so the fade from alpha 1 to 0 is seen even if the card was hidden.
        card.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            card,
            "alpha",
            1f,
            0f
        ).setDuration(300).apply {
            val alphaAnimator = this
            val translation = ObjectAnimator.ofFloat(
                card,
                "translationY",
                dpToPxInt(0).toFloat(),
                dpToPxInt(10).toFloat()
            ).setDuration(300)
            val scale = ObjectAnimator.ofPropertyValuesHolder(
                card, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f)
            ).setDuration(300)
            AnimatorSet().apply {
                // onFinish may be null when the caller needs no follow-up.
                addListener(PlayShootTipOut1(onFinish))
                play(alphaAnimator).with(translation).with(scale)
                start()
            }
        }
    }

    fun updateSeekBars(projectInfo: ProjectModel) {

        val densitySeekBar = findViewById<SeekBar>(R.id.density_seekbar)
        // SeekBar clamps progress to its own range, so out-of-range stored values show at the
        // nearest end.
        densitySeekBar.progress = projectInfo.pointDensity

        val pointSizeSeekBar = findViewById<SeekBar>(R.id.point_size_seekbar)
        pointSizeSeekBar.progress = projectInfo.pointSizeScale
    }

    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var galoisDeviceModelLazy: Lazy<*>
    lateinit var captureBaseVModel2: Lazy<*>
    lateinit var flutterShootVModel: Lazy<*>
    lateinit var digVModel2: Lazy<*>

    lateinit var extUtilsVModel: Lazy<*>

    var toolsDialog: ToolsDialog? = null

    var manualDialog: ManualBottomDialog? = null

    /**
     * Tied to the main looper so posted work can touch views.
     */
    val handler = Handler(Looper.getMainLooper())

    // Empty handler so taps on the settings panel are consumed
    fun onPlySettingClick(v: View) {

    }
}
