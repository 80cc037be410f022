/*
 * Lets the user name a capture project, pick an order to bind it to from server suggestions, and
 * then start generation through the shared capture view model. layoutRes reads the device type
 * first. onViewModelAvailable then wires every view, observer and listener, and clones the two
 * constraint sets that onConfigurationChanged later animates between. The focus flags, lastKeyword
 * and the selected orderSug are shared by the companion helpers, the text watchers and
 * updateGenerateButton. Together they decide when suggestions are fetched and when the generate
 * button is enabled. The keyboard watcher callbacks shift the name field in landscape, and
 * onDestroyView undoes the back callback, the keyboard listener and the orientation.
 */
package com.lansaren.android.capture.base.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.transition.ChangeBounds
import android.transition.Transition
import android.transition.TransitionManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.MaxCountLayoutManager
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.R
import com.lansaren.android.capture.base.view.OrderNameListCard
import com.lansaren.android.capture.base.view.OrderNameListCardBlack
import com.lansaren.android.dpToPx
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.OrderSugModel
import com.lansaren.android.model.OrderSugResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.setViewGone
import com.lansaren.android.setViewInvisible
import com.lansaren.android.setVisibleOrGone
import com.lansaren.android.showView
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.DebounceUtil
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.SoftKeyboardStateWatcher
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonToastDialog
import com.lansaren.android.widget.LoadingDialog
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.ProjectBindOrderVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.model.DoGenerateVrResult
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

class ProjectOrderFrag : BaseTouchEventFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {
    private var keyboardWatcher: SoftKeyboardStateWatcher? = null
    private var keyboardVisible = false
    private var rootLayout: ConstraintLayout? = null
    private var orderAdapter: RsAdapter? = null
    /**
     * Taken from the activity's ViewModelStore, so the same instance is shared with the hosting
     * activity. It is built by viewModelFactory, which is declared further down; the lambda only
     * reads it on first access, after construction.
     */
    private val captureBaseVModel by ViewModelLazy(
        CaptureBaseVModel::class,
        { requireActivity().viewModelStore },
        { viewModelFactory }
    )
    private val projectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { requireActivity().viewModelStore },
        { viewModelFactory }
    )
    private val bindOrderVModel by ViewModelLazy(
        ProjectBindOrderVModel::class,
        { requireActivity().viewModelStore },
        { viewModelFactory }
    )
    /**
     * Filled in onViewModelAvailable from the landscape create layout and applied by
     * onConfigurationChanged when the device turns to landscape; constraintSet2 holds the portrait
     * layout.
     */
    private val constraintSet1 by lazy { ConstraintSet() }
    private val constraintSet2 by lazy { ConstraintSet() }
    /**
     * The order the user picked from the suggestion list, or one pre-filled from the stored
     * binding. It is reset to null whenever a new suggestion fetch starts. The generate button and
     * doGenerateVr both read it.
     */
    private var orderSug: OrderSugModel? = null

    /**
     * Registered in onViewModelAvailable and removed in onDestroyView. It finds this fragment by
     * its "ProjectOrderFrag" tag and removes it with the bottom slide animations. When no fragment
     * has that tag, the press is still consumed and nothing happens.
     */
    val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val fragmentManager = requireActivity().supportFragmentManager
                val orderFrag = fragmentManager.findFragmentByTag("ProjectOrderFrag")
                if (orderFrag != null) {
                    fragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.theme_bottom_move_in,
                            R.anim.theme_bottom_move_out,
                            R.anim.theme_bottom_move_in,
                            R.anim.theme_bottom_move_out
                        )
                        .remove(orderFrag)
                        .commit()
                }
            }
        }
    }

    /**
     * Undoes onKeyboardShown: it resets the name field's bottom margin to 0 and shows the order
     * field again. The dropdown arrow stays hidden while the order field has focus, because
     * onOrderFocusChanged hides it then.
     */
    override fun onKeyboardHidden() {
        keyboardVisible = false
        val margin = requireView().findViewById<View>(R.id.et_name)
        val layoutParams = margin.layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = dpToPxInt(0)
        contentView.requestLayout()
        showView(requireView().findViewById<View>(R.id.et_order))
        if (!orderFocused) {
            showView(requireView().findViewById<View>(R.id.iv_arrow_down))
        }
    }

    /**
     * Acts only in landscape while the name field has focus, with i as the keyboard height in
     * pixels. value is the title's bottom edge plus 15dp. For example, a title at y=40 with a
     * height of 60 and density 1 gives a value of 115. With a name field height of 50, any i above
     * 171 sets the margin to (nameTop - 115) * 2. With i=150 and nameTop=400, the margin is (400 -
     * (150 - 6 - 50)) * 2 = 612.
     */
    override fun onKeyboardShown(i: Int) {
        RsLog.logDefault("onSoftKeyboardOpened = $i")
        keyboardVisible = true
        if (!ScreenUtils.isPortrait() && nameFocused) {
            val tvTitle = requireView().findViewById<View>(R.id.tv_title)
            val mEtName = requireView().findViewById<View>(R.id.et_name)
            val loc1: IntArray = intArrayOf(0, 0).also {
                tvTitle.getLocationOnScreen(it)
            }
            val bottom1 = loc1[1] + tvTitle.height
            val loc2: IntArray = intArrayOf(0, 0).also {
                mEtName.getLocationOnScreen(it)
            }
            val height = mEtName.height
            val dp15 = dpToPxInt(15)
            val dp6 = dpToPxInt(6)
            val value = bottom1 + dp15
            if (i > value + height + dp6) {
                val layoutParams = mEtName.layoutParams
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = (loc2[1] - value) * 2
            } else {
                val layoutParams = mEtName.layoutParams
                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    (loc2[1] - (i - dp6 - height)) * 2
            }
            contentView.requestLayout()
            setViewInvisible(requireView().findViewById(R.id.et_order))
            setViewInvisible(requireView().findViewById(R.id.iv_arrow_down))
        }
    }


    override fun layoutRes(): Int {
        // Runs before the view exists and is the only place deviceType is set from the arguments.
        // A missing DEVICE_TYPE argument passes -1 to toDeviceType.
        deviceType = toDeviceType(arguments?.getInt("DEVICE_TYPE", -1) ?: -1)
        return when (deviceType) {
            DeviceType.OSCCAMERA -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_order2 else R.layout.cbase_layout_fragment_project_order
            }

            DeviceType.PHONE -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_order2 else R.layout.cbase_layout_fragment_project_order
            }

            DeviceType.PAN -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_order2 else R.layout.cbase_layout_fragment_project_order
            }

            // GALOIS always uses the black portrait-style layout, whatever the orientation; every
            // other type picks order2 in portrait and the plain layout in landscape.
            DeviceType.GALOIS -> {
                R.layout.cbase_layout_fragment_project_order_black2
            }

            else -> {
                if (ScreenUtils.isPortrait()) R.layout.cbase_layout_fragment_project_order2 else R.layout.cbase_layout_fragment_project_order
            }
        }
    }

    /**
     * Static helpers that receive the fragment as the context parameter and read or write its
     * fields directly.
     */
    companion object {
        /**
         * Ignores items that are not OrderSugModel; holder is not used. clearFocus runs before
         * setText so that the order text watcher sees an unfocused field and returns before
         * fetching for the new name. That early return also skips its button refresh, which is why
         * updateGenerateButton is called here. A model with a null name leaves the field blank,
         * and the blank branch of the watcher then resets lastKeyword.
         */
        fun dispatchOrderSugClick(
            adapter: RsAdapter,
            context: ProjectOrderFrag,
            mEtOrder: EditText,
            mRootLayout: View,
            mImgClearOrder: ImageView,
            mCvOrderSug: CardView,
            ivArrow: ImageView,
            i: Int,
            holder: RsHolder<*>
        ) {
            if (adapter.models[i] is OrderSugModel) {
                context.orderSug = adapter.models[i] as OrderSugModel
                mEtOrder.hint = context.orderSug?.name
                mEtOrder.clearFocus()
                context.hideKeyboard(mRootLayout)
                setViewGone(mImgClearOrder)
                mEtOrder.setText(context.orderSug?.name)
                setViewGone(mCvOrderSug)
                showView(ivArrow)
                context.updateGenerateButton()
            }
        }

        /**
         * Gaining focus clears the field. The text watcher's blank branch then hides the clear
         * icon and the suggestion card and resets lastKeyword. The selected orderSug and the hint
         * are kept, so the previous choice stays visible as the hint. Losing focus only brings
         * back the dropdown arrow.
         */
        private fun onOrderFocusChanged(
            mImgClearOrder: ImageView,
            mEtOrder: EditText,
            ivArrow: ImageView,
            context: ProjectOrderFrag,
            view: View,
            q: Boolean
        ) {
            mImgClearOrder.visibility =
                if (q && mEtOrder.text.toString().isNotEmpty()) View.VISIBLE else View.INVISIBLE
            if (q) {
                setViewGone(ivArrow)
                mEtOrder.setText("")
            } else {
                showView(ivArrow)
            }
            context.orderFocused = q
        }

        private fun onProjectModelLoaded(
            mEtName: EditText,
            context: ProjectOrderFrag,
            model: ProjectModel
        ) {
            // The stored name is shown first. When a device id exists and the name still equals
            // the localized unnamed-project string, a posted update replaces it with the device
            // id.
            mEtName.setText(model.projectName)
            runLoggedSafely {

                val mDeviceId = CaptureGlobal.getDeviceId()
                if (mDeviceId.isNotEmpty() && model.projectName == context.getString(R.string.rs_text_unnamed_project)) {
                    postWrapped {
                        mEtName.setText(mDeviceId)
                    }
                }
            }

            // PAN projects let the sensor rotate the screen while this fragment is shown;
            // onDestroyView locks the orientation again.
            if (model.deviceType == DeviceType.PAN) {
                context.requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }

        /**
         * Shares one loading dialog with onLoadingChanged. A null result and any state other than
         * STARTED, SUCCESS or FAILED leave the dialog unchanged. FAILED also shows a failure
         * toast.
         */
        private fun onGenerateVrResult(
            loadingDialog: LoadingDialog,
            context: ProjectOrderFrag,
            result: DoGenerateVrResult?
        ) {
            if (result == null) {
                return
            }
            when (result.state) {
                DoGenerateVrResult.State.STARTED -> loadingDialog.show()
                DoGenerateVrResult.State.SUCCESS -> loadingDialog.dismiss()
                DoGenerateVrResult.State.FAILED -> {
                    loadingDialog.dismiss()
                    CommonToastDialog(context.requireContext())
                        .setText(context.getString(R.string.pan_shot_operation_fail))
                        .toast()
                }

                else -> {

                }
            }
        }

        /**
         * Shows the shared loading dialog for true and dismisses it for false; null is ignored.
         */
        private fun onLoadingChanged(loadingDialog: LoadingDialog, b: Boolean?) {
            if (b == null) {
                return
            }

            if (b) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }

        /**
         * viewType is ignored; the row style depends only on deviceType, so GALOIS gets the black
         * card.
         */
        fun createOrderHolder(context: ProjectOrderFrag, viewGroup: ViewGroup, viewType: Int): RsHolder<*> {
            return when (context.deviceType) {
                DeviceType.GALOIS -> OrderNameListCardBlack(viewGroup)
                else -> OrderNameListCard(viewGroup)
            }
        }

        /**
         * Returning false leaves the event unconsumed, so the list still scrolls and handles item
         * clicks after the keyboard is hidden.
         */
        private fun onOrderListTouched(
            context: ProjectOrderFrag,
            mRootLayout: View,
            v: View,
            event: MotionEvent
        ): Boolean {
            context.hideKeyboard(mRootLayout)
            return false
        }

        /**
         * Handles one suggestion response. The card opens only while the order field still has
         * focus. A null data list shows the empty text, adds a toast when offline, and leaves the
         * adapter unchanged. An empty list shows the empty text and clears the adapter. For a
         * non-empty list, a result whose last sugKey differs from the current text is dropped. For
         * example, when the reply for "ab" arrives after the user typed "abc", the method returns
         * early without touching the adapter and without clearing the result.
         */
        private fun onOrderSugResult(
            context: ProjectOrderFrag,
            mEtOrder: EditText,
            mCvOrderSug: CardView,
            mTvEmpty: View,
            result: OrderSugResult?
        ) {
            if (result == null) {
                return
            }
            val data = result.data

            if (mEtOrder.isFocused) {
                showView(mCvOrderSug)
            }

            if (data == null) {
                showView(mTvEmpty)
                if (!NetWorkUtil.isNetworkConnected(RsBase.application)) {
                    ToastUtil.showLongToast(context.getString(R.string.rs_text_no_network))
                }
            } else {
                if (data.isEmpty()) {
                    showView(mTvEmpty)
                } else {
                    setViewGone(mTvEmpty)
                    if (data.last().sugKey != mEtOrder.text.toString()) {
                        return
                    }
                }
                // Relies on orderAdapter being created before the sugResult observer is registered
                // in onViewModelAvailable.
                context.orderAdapter!!.models = data
            }

            context.bindOrderVModel.clearSugResult()
        }

        /**
         * Puts the cursor after any existing text and asks the input method to show the keyboard.
         * It does nothing when the fragment has no context.
         */
        private fun focusNameField(mEtName: EditText, context: ProjectOrderFrag) {
            mEtName.requestFocus()
            if (mEtName.text.isNotEmpty()) {
                mEtName.setSelection(mEtName.text.length)
            }
            (context.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                mEtName,
                0
            )
        }

        /**
         * Only shows the clear icon when focus arrives with text present. Hiding it on focus loss
         * is left to the root click handler and the name text watcher.
         */
        private fun onNameFocusChanged(
            mEtName: EditText,
            mImgClear: ImageView,
            context: ProjectOrderFrag,
            view: View,
            q: Boolean
        ) {
            if (q && mEtName.text.toString().isNotEmpty()) {
                mImgClear.visibility = View.VISIBLE
            }
            context.nameFocused = q
        }
    }

    // Creates activity-scoped view models bound to the module scope, the activity store and the common view model
    private val viewModelFactory = object : ViewModelProvider.Factory {
        // Every view model built here must have a public constructor taking a ModuleScope and
        // public bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel) methods. The
        // store bound is always the activity's store. A missing constructor or method raises
        // NoSuchMethodException; that exception, and errors thrown inside the invoked methods, are
        // not caught by these two catch blocks.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val result = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@ProjectOrderFrag.getFragmentModuleScope())
                modelClass.getMethod("bindStore", ViewModelStore::class.java)
                    .invoke(result, requireActivity().viewModelStore)
                modelClass.getMethod(
                    "bindCommonViewModel",
                    CommonViewModel::class.java
                ).invoke(result, commonViewModel)
                return result as T
            } catch (e: IllegalAccessException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: InstantiationException) {
                throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    /**
     * Animates the content between the portrait (constraintSet2) and landscape (constraintSet1)
     * constraints over 200 ms, swapping the help images at transition start. It then recomputes
     * the clear icons, the order field visibility and the button state for the new layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        val mTransition = ChangeBounds()
        val mContentView = contentView as ConstraintLayout
        mTransition.duration = 200
        // Captured before applyTo, because applying a cloned ConstraintSet also applies the
        // visibility stored for each view. The help overlay's current visibility is put back when
        // the transition starts.
        val status = requireView().findViewById<View>(R.id.layout_dialog).visibility
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The keyboard is hidden on every rotation so that the landscape margin shift from
            // onKeyboardShown does not carry into the new layout.
            if (keyboardVisible) {
                hideKeyboard(contentView)
            }
            mTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    requireView().findViewById<ImageView>(R.id.img_desc_content)
                        .setImageResource(R.drawable.cbase_ic_desc_content_port)
                    requireView().findViewById<ImageView>(R.id.img_desc_name)
                        .setImageResource(R.drawable.cbase_ic_desc_name_port)
                    requireView().findViewById<ImageView>(R.id.img_desc_square).setVisibility(View.GONE)
                    requireView().findViewById<View>(R.id.layout_dialog).setVisibility(status)
                }

                override fun onTransitionEnd(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })
            TransitionManager.beginDelayedTransition(mContentView, mTransition)
            constraintSet2.applyTo(mContentView)
        } else {
            if (keyboardVisible) {
                hideKeyboard(contentView)
            }
            mTransition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    requireView().findViewById<ImageView>(R.id.img_desc_content)
                        .setImageResource(R.drawable.cbase_ic_desc_content_land)
                    requireView().findViewById<ImageView>(R.id.img_desc_name)
                        .setImageResource(R.drawable.cbase_ic_desc_name_land)
                    val imgDescSquare = requireView().findViewById<ImageView>(R.id.img_desc_square)
                    imgDescSquare.setImageResource(R.drawable.cbase_ic_desc_square)
                    imgDescSquare.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.layout_dialog).setVisibility(status)
                }

                override fun onTransitionEnd(transition: Transition) {}
                override fun onTransitionCancel(transition: Transition) {}
                override fun onTransitionPause(transition: Transition) {}
                override fun onTransitionResume(transition: Transition) {}
            })
            TransitionManager.beginDelayedTransition(mContentView, mTransition)
            constraintSet1.applyTo(mContentView)
        }
        val mEtName = requireView().findViewById<EditText>(R.id.et_name)
        val mImgClear = requireView().findViewById<ImageView>(R.id.iv_delete)
        val mEtOrder = requireView().findViewById<EditText>(R.id.et_order)
        val mImgClearOrder = requireView().findViewById<ImageView>(R.id.iv_delete_order)
        val mTvGenerate = requireView().findViewById<TextView>(R.id.tv_generate)
        if (mEtName.text.isNullOrBlank()) {
            mImgClear.visibility = View.GONE
        } else if (mEtName.hasFocus()) {
            mImgClear.visibility = View.VISIBLE
        }

        // Here the order field's visibility depends only on whether the device type is
        // calibrating.
        mEtOrder.visibility =
            if (CaptureGlobal.isCalibrating(deviceType)) View.VISIBLE else View.GONE
        if (mEtOrder.text.isNullOrBlank()) {
            mImgClearOrder.visibility = View.GONE
        } else if (mEtOrder.hasFocus()) {
            mImgClearOrder.visibility = View.VISIBLE
        }
        updateGenerateButton()
    }

    /**
     * Uses the given view's window token; with no context attached the call is skipped and the
     * result is null.
     */
    private fun hideKeyboard(view: View) =
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)

    /**
     * Written by onOrderFocusChanged and read by onKeyboardHidden to keep the arrow hidden while
     * the order field is focused.
     */
    var orderFocused = false
    /**
     * Written by onNameFocusChanged; onKeyboardShown moves the name field only while this is true.
     */
    var nameFocused = false
    /**
     * The last keyword a fetch was attempted for, so that repeated identical text does not
     * refetch. It is reset to empty whenever the order field becomes blank.
     */
    var lastKeyword: String = ""
    /**
     * PHONE is only the default until layoutRes overwrites it from the arguments.
     */
    var deviceType: DeviceType = DeviceType.PHONE

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewModelAvailable(view: View) {
        // Tied to this fragment's lifecycle, so the callback stops when the fragment is destroyed;
        // onDestroyView also removes it explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backPressedCallback
        )

        val mRootLayout = view

        // Kept in keyboardWatcher so that onDestroyView can detach this fragment as a listener.
        SoftKeyboardStateWatcher(mRootLayout, requireContext()).apply {
            keyboardWatcher = this
            addListener(this@ProjectOrderFrag)
        }

        val mEtName = requireView().findViewById<EditText>(R.id.et_name)
        val mImgClear = requireView().findViewById<ImageView>(R.id.iv_delete)
        val mEtOrder = requireView().findViewById<EditText>(R.id.et_order)
        val ivArrow = requireView().findViewById<ImageView>(R.id.iv_arrow_down)
        val mImgClearOrder = requireView().findViewById<ImageView>(R.id.iv_delete_order)
        val mCvOrderSug = requireView().findViewById<CardView>(R.id.cv_order_sug)
        val mTvUploadSize =
            requireView().findViewById<TextView>(R.id.tv_upload_size_tip)
        val uploadSize = projectDataModel.computeUploadSize()
        // The upload size text is filled in, but the view is set to gone immediately afterwards.
        mTvUploadSize.text = RsBase.application.getString(R.string.project_name_upload_size_tip, uploadSize)
        mTvUploadSize.setVisibleOrGone(false)
        // The inflated root must be a ConstraintLayout; this cast and the one in
        // onConfigurationChanged fail otherwise.
        rootLayout = mRootLayout as ConstraintLayout

        // Both sets must be cloned before any configuration change, because onConfigurationChanged
        // applies them without checking.
        constraintSet1.clone(requireContext(), R.layout.cbase_layout_fragment_project_create)
        constraintSet2.clone(requireContext(), R.layout.cbase_layout_fragment_project_create2)
        // A click listener makes the card clickable, so taps on it are consumed there instead of
        // reaching the root handler that collapses the suggestions.
        mCvOrderSug?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })
        val mGenerateBtnTV = requireView().findViewById<View>(R.id.tv_generate)
        // Starts disabled at 0.3 alpha; only updateGenerateButton enables it.
        mGenerateBtnTV.isEnabled = false
        mGenerateBtnTV.alpha = 0.3f
        mGenerateBtnTV.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // orderSug may be null here when the bind parameter marks the order as not
                // required.
                captureBaseVModel.doGenerateVr(
                    mEtName.text.toString().trim(),
                    projectDataModel.projectModel,
                    this@ProjectOrderFrag.orderSug,
                )
            }
        })
        requireView().findViewById<View>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Goes through the back dispatcher, so backPressedCallback removes this fragment
                // with its animation.
                requireActivity().onBackPressed()
            }
        })

        // tv_save is looked up with a safe call, so layouts without it skip this. The untrimmed
        // name is written into the project model before saving and closing the activity.
        requireView().findViewById<View>(R.id.tv_save)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                projectDataModel.projectModel.projectName = mEtName.text.toString()
                projectDataModel.saveProject("保存退出，保存项目名称")
                requireActivity().finish()
            }
        })
        // The name field gets focus and the keyboard only when not calibrating, after a 100 ms
        // delay on the decor view.
        if (!CaptureGlobal.isCalibrating(deviceType)) {
            requireActivity().window.decorView.postDelayed({
                focusNameField(mEtName, this)
            }, 100)
        }
        // With the keyboard open, a tap only hides it. With it closed, the tap collapses the
        // suggestions and restores the order text to the selected order's name. That text is set
        // after clearFocus, so the watcher returns early and no fetch starts. Two taps are
        // therefore needed to fully collapse while typing.
        mRootLayout.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                mImgClear.visibility = View.GONE
                mEtName.clearFocus()
                if (!keyboardVisible) {
                    setViewGone(mCvOrderSug)
                    mImgClearOrder.visibility = View.GONE
                    mEtOrder.clearFocus()
                    mEtOrder.setText(orderSug?.name)
                    updateGenerateButton()
                } else {
                    hideKeyboard(v)
                }
            }
        })
        mEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The clear icon shows only for non-blank text in a focused field; each change
                // also refreshes the generate button.
                mImgClear.visibility = if (editable.isNullOrBlank() || !mEtName.hasFocus()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                updateGenerateButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        mEtName.setOnFocusChangeListener { view, q ->
            onNameFocusChanged(mEtName, mImgClear, this, view, q)
        }
        mImgClear.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Setting empty text runs the watcher above, which hides this icon and disables
                // the button.
                mEtName.setText("")
            }
        })

        val bindParam = CaptureGlobal.getBindParam(deviceType)

        // The hint is null when the device type has no bind parameter.
        mEtOrder.hint = bindParam?.notice

        // Text set while the field is unfocused only hides the clear icon when blank; non-blank
        // text returns before the fetch. Typed text fetches suggestions only when it differs from
        // lastKeyword, the network is connected and isLansarenDevice is false.
        mEtOrder.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrBlank()) {
                    setViewInvisible(mImgClearOrder)
                    setViewGone(mCvOrderSug)
                    this@ProjectOrderFrag.lastKeyword = ""
                } else {
                    if (!mEtOrder.isFocused) {
                        return
                    }
                    mImgClearOrder.visibility = View.VISIBLE
                    // Each change waits 300 ms before comparing the text with lastKeyword and
                    // fetching.
                    DebounceUtil(300).debounce {
                        if (!TextUtils.equals(
                                this@ProjectOrderFrag.lastKeyword,
                                editable.toString()
                            )
                        ) {
                            this@ProjectOrderFrag.lastKeyword = editable.toString()
                            if (NetWorkUtil.isNetworkConnected(requireContext()) &&
                                !NetWorkUtil.isLansarenDevice(requireContext())
                            ) {
                                bindOrderVModel.fetchOrderSug(lastKeyword)
                                // A new search drops any previous selection, so typed text alone
                                // never counts as a chosen order; the user must pick a row again.
                                orderSug = null
                                postWrapped {
                                    val bindParam =
                                        CaptureGlobal.getBindParam(deviceType)
                                    mEtOrder.hint = bindParam?.notice
                                    this@ProjectOrderFrag.updateGenerateButton()
                                }
                            } else {
                                // Runs both when offline and when isLansarenDevice is true, and
                                // shows the no-network toast in either case.
                                ToastUtil.showLongToast(getString(R.string.rs_text_no_network))
                            }
                        }
                    }
                }
                // Covers the blank branch and the focused branch; the unfocused non-blank path has
                // already returned.
                this@ProjectOrderFrag.updateGenerateButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        })
        mEtOrder.setOnFocusChangeListener { view, q ->
            onOrderFocusChanged(mImgClearOrder, mEtOrder, ivArrow, this, view, q)
        }

        mImgClearOrder.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Empties the order field; the watcher's blank branch then hides the icon and the
                // card and resets lastKeyword.
                mEtOrder.setText("")
            }
        })
        val mImgQuestion = requireView().findViewById<View>(R.id.iv_desc)
        mImgQuestion.visibility = View.VISIBLE
        mImgQuestion.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The help overlay is opened here and closed by tv_know; onConfigurationChanged
                // keeps whichever state it is in.
                requireView().findViewById<View>(R.id.layout_dialog).visibility = View.VISIBLE
                mEtName.clearFocus()
                hideKeyboard(v)
            }
        })
        requireView().findViewById<View>(R.id.tv_know).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                requireView().findViewById<View>(R.id.layout_dialog).visibility = View.GONE
            }
        })

        projectDataModel.projectModelLive.observe(this) {
            onProjectModelLoaded(mEtName, this, it)
        }

        // One dialog is shared by the generate observer and the bind-status observer, so either
        // may show or dismiss it.
        val loadingDialog = LoadingDialog.Builder(requireContext()).build()

        captureBaseVModel.generateVrLiveData.observe(this) {
            onGenerateVrResult(loadingDialog, this, it)
        }

        captureBaseVModel.checkDeviceBindStatusLiveData.observe(this) {
            onLoadingChanged(loadingDialog, it)
        }

        val mRvOrderSug = requireView().findViewById<RecyclerView>(R.id.rv_order_sug)
        // Limits the suggestion list through setMaxCount(5).
        mRvOrderSug.layoutManager = MaxCountLayoutManager(requireContext()).apply {
            setMaxCount(5)
        }

        // Must be assigned before the sugResult observer below, because onOrderSugResult
        // dereferences it with !!.
        orderAdapter =
            RsAdapter(mRvOrderSug) { viewGroup, viewType ->
                createOrderHolder(this, viewGroup, viewType)
            }

        orderAdapter?.let { adapter ->
            adapter.setItemClickedListener { i, holder ->
                dispatchOrderSugClick(
                    adapter,
                    this,
                    mEtOrder,
                    mRootLayout,
                    mImgClearOrder,
                    mCvOrderSug,
                    ivArrow,
                    i,
                    holder
                )
            }
        }
        mRvOrderSug.adapter = orderAdapter
        // Draws a 0.5dp line under every visible row, but only when more than one row is shown, so
        // a single result has no divider.
        mRvOrderSug.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val paint: Paint = Paint().apply {
                color = Color.parseColor("#DCE0E6")
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val childCount = parent.childCount
                if (childCount > 1) {
                    for (i in 0 until childCount) {
                        val view = parent.getChildAt(i)
                        c.drawRect(
                            view.left.toFloat(),
                            view.bottom.toFloat(),
                            view.right.toFloat(),
                            view.bottom + dpToPx(0.5f),
                            paint
                        )
                    }
                }
            }
        })
        mRvOrderSug.setOnTouchListener { v, event -> onOrderListTouched(this, mRootLayout, v, event) }

        // 无结果
        val mTvEmpty = requireView().findViewById<View>(R.id.tv_not_found)

        // Each non-null response is handed to onOrderSugResult, which clears it in the view model
        // once it has been applied.
        bindOrderVModel.sugResult.observe(this) {
            onOrderSugResult(this, mEtOrder, mCvOrderSug, mTvEmpty, it)
        }

        // Pre-fills an order already bound to this project, with an empty sugKey. The field is
        // unfocused at this point, so setText does not trigger a fetch, and the name is kept as
        // the hint as well.
        val boundOrder = CaptureGlobal.getBindOrder(projectDataModel.projectModel.projectId)

        if (boundOrder != null) {
            orderSug = OrderSugModel(
                boundOrder.orderId,
                boundOrder.name,
                "",
                boundOrder.entity_extend
            )
            mEtOrder.setText(orderSug?.name)
            mEtOrder.hint = orderSug?.name
        }

        updateGenerateButton()
    }

    /**
     * The button is enabled when the name is not blank and either a selected order has a non-blank
     * name or the bind parameter's is_required is explicitly false. For example, name "A" with no
     * order is disabled by the first block and then re-enabled by the last check only when
     * is_required is false. A missing bind parameter counts as required.
     */
    private fun updateGenerateButton() {
        val etName = requireView().findViewById<EditText>(R.id.et_name)
        val etOrderName =
            requireView().findViewById<View>(R.id.tv_generate)
        if (etName.text.isNotBlank()) {
            if (!orderSug?.name.isNullOrBlank()) {
                etOrderName.isEnabled = true
                etOrderName.alpha = 1f
            } else {
                etOrderName.isEnabled = false
                etOrderName.alpha = 0.3f
            }

        } else {
            etOrderName.isEnabled = false
            etOrderName.alpha = 0.3f
        }
        if (CaptureGlobal.getBindParam(deviceType)?.is_required == false && etName.text.isNotBlank()) {
            etOrderName.isEnabled = true
            etOrderName.alpha = 1f
        }
    }

    /**
     * Undoes the setup from onViewModelAvailable and locks the orientation again. It uses the
     * project model's device type: PAN goes back to reverse landscape and every other type to
     * portrait.
     */
    override fun onDestroyView() {
        backPressedCallback.remove()
        if (projectDataModel.deviceType == DeviceType.PAN) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        keyboardWatcher?.removeListener(this)
        super.onDestroyView()
    }
}
