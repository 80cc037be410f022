/*
 * Counts down before shooting starts. The start value comes from the activity-scoped
 * CommonShootVModel's pan or osc setting, chosen by the host activity, and is forced to 5 for
 * install inspection. Each timer tick shows the value, plays a tip sound on 3, 2 and 1, and
 * decrements. Once 0 has been shown, the fragment marks itself finished, dismisses itself through
 * a back press and starts shooting; leaving earlier shows a cancel toast.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.OscShootActivity
import com.lansaren.android.module.pan.PanShootActivity
import com.lansaren.android.module.pan.R
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.MediaHelper
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.CommonShootVModel

class CountDownFrag : BaseFragment() {

    // Activity-scoped view model, created through the ModuleScope constructor and bound to the activity's store
    private val commonShootVModel: CommonShootVModel by ViewModelLazy(
        CommonShootVModel::class,
        { requireActivity().viewModelStore },
        {
            // Follows the same reflective steps as BaseShootFragCommonViewModelFactory, with this
            // fragment supplying the scope, store and commonViewModel.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass
                            .getConstructor(ModuleScope::class.java)
                            .newInstance(this@CountDownFrag.getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, this@CountDownFrag.requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(viewModel, this@CountDownFrag.commonViewModel)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Read from the "is_for_install_inspection" argument set by newInstance; it is false when the
     * argument is absent.
     */
    private var forInstallInspection: Boolean = false
    /**
     * Set only when the count drops below zero; onDestroyView shows the cancel toast while this is
     * still false.
     */
    private var countDownFinished = false

    /**
     * Remaining value; starting at 5, the ticks display 5, 4, 3, 2, 1, 0, and the sixth tick ends
     * the countdown.
     */
    private var countDown = 5

    private val timer by lazy {
        Timer(1000L)
    }

    /**
     * Removes the fragment found under the tag "CountDownFrag"; if the fragment was added under
     * another tag, the back press is consumed without removing anything.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val supportFragmentManager = requireActivity().supportFragmentManager
                val fragment = supportFragmentManager.findFragmentByTag("CountDownFrag")
                fragment?.let {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }
    }

    /**
     * Passes the event to the root view when there is one, and reports every touch as handled.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        view?.dispatchTouchEvent(event)
        return true
    }

    override fun layoutRes(): Int {
        return R.layout.pan_layout_fragment_shoot_countdown
    }

    companion object {
        fun newInstance(forInstallInspection: Boolean): CountDownFrag {
            val frag = CountDownFrag()
            val args = Bundle()
            args.putBoolean("is_for_install_inspection", forInstallInspection)
            frag.arguments = args
            return frag
        }
    }

    fun onViewClicked(view: View) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer.stop()
        mBackPressedCallback.remove()
        // Also reached after the dismissal of a finished countdown, so this flag is what separates
        // completion from cancellation.
        if (!countDownFinished) {
            ToastUtil.showDialogToast(getString(R.string.rs_text_shoot_cancel))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing stops the ticks while countDown keeps its value, so onResume carries on from
        // that value.
        timer.stop()
    }

    override fun onResume() {
        super.onResume()
        timer.start()
    }

    override fun onViewModelAvailable(view: View) {
        forInstallInspection = arguments?.getBoolean("is_for_install_inspection") ?: false

        view.setOnClickListener {
            onViewClicked(it)
        }

        val countDownText = findViewById<TextView>(R.id.tv_countdown)
        // The setting source depends on the host activity. Other hosts or a null value keep the
        // default of 5.
        if (requireActivity() is PanShootActivity) {
            commonShootVModel.panShootSetting.value?.apply {
                countDown = this.countDownTime
            }
        } else if (requireActivity() is OscShootActivity){
            commonShootVModel.oscShootSetting.value?.apply {
                countDown = this.countDownTime
            }
        }
        if (forInstallInspection) {
            // 装机录屏的时候默认5秒
            countDown = 5
        }
        timer.callback = object : Timer.Callback {
            override fun onTick() {
                if (!timer.isRunning) return
                countDownText.text = countDown.toString()
                // Example: at 3 the sound plays and 2 remains; at 0 no sound plays and the value
                // drops to -1, which ends the countdown.
                if (countDown in 1..3) {
                    //播放提示音
                    MediaHelper.playRawResource(requireContext(), R.raw.tipsound)
                }
                countDown--
                if (countDown < 0) {
                    // Set before the back press so that the later onDestroyView does not show the
                    // cancel toast.
                    countDownFinished = true
                    timer.stop()
                    // 这里先触发dismiss
                    requireActivity().onBackPressed()

                    // The removal is committed asynchronously, so this call runs before the
                    // fragment is torn down.
                    commonShootVModel.startShoot(forInstallInspection)
                }
            }
        }
        timer.start()

        // Registered with this fragment as the lifecycle owner, so the dispatcher also drops the
        // callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
    }

}
