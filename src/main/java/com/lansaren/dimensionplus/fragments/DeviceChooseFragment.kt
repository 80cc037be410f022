/*
 * Shows a device-type chooser inside the guide activity and writes the picked type into the
 * activity-scoped DeviceGuideVModel. onViewModelAvailable registers a back handler tied to this
 * fragment, wires card clicks, then calls updateDeviceVisibility to show only the types in
 * supportDeviceSet. Picking a card stores the type on the view model and sets the activity
 * intent's START_MODE to ADD_DEVICE. On back, the fragment either removes itself by tag and
 * restores a type from the intent's DEVICE_TYPE extra, or finishes the activity.
 */
package com.lansaren.dimensionplus.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import kotlin.lazy

class DeviceChooseFragment : BaseFragment() {

    override fun layoutRes(): Int {
        return R.layout.activity_device_choose
    }

    /**
     * activityViewModels scopes the instance to the hosting activity, so the activity and other
     * fragments read the same chosen type.
     */
    val viewModelLazy = activityViewModels<DeviceGuideVModel>()

    /**
     * Lazy creation keeps one callback instance, so the object registered with the dispatcher is
     * the same one later removed.
     */
    val backCallbackLazy = lazy<OnBackPressedCallback> {

        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                // Back returns into the guide only when deviceCode equals CHOOSE_SPECIFIC_TYPE's
                // value; any other code closes the activity.
                if (viewModel.deviceCode == DeviceGuideActivity.StartMode.CHOOSE_SPECIFIC_TYPE.value) {

                    // If no fragment carries this tag, the block is skipped and back does nothing
                    // at all, neither removal nor finish.
                    requireActivity().supportFragmentManager.findFragmentByTag("DeviceChooseFragment")?.also {

                        requireActivity().supportFragmentManager.beginTransaction()
                            .remove(it)
                            .commit()

                        // getIntExtra yields -1 when the extra is missing, and a null intent
                        // yields a null position; neither matches a listed type, so both lead to
                        // finish.
                        val position =
                            requireActivity().intent?.getIntExtra("DEVICE_TYPE", -1)

                        // Only these five types restore a selection; for example a position of -1
                        // falls to the else branch and finishes the activity.
                        if (position == DeviceType.PHONE.value || position == DeviceType.OSCCAMERA.value || position == DeviceType.PAN.value
                            || position == DeviceType.GALOIS.value || position == DeviceType.POINCARE.value ) {

                            val device = position.toDeviceType()
                            viewModel.setChoseDeviceType(device)
                        } else {
                            requireActivity().finish()
                        }
                    }

                } else {

                    requireActivity().finish()
                }

            }
        }
    }

    private val viewModel: DeviceGuideVModel
        get() = viewModelLazy.value

    val backCallback: OnBackPressedCallback
        get() = backCallbackLazy.value

    private fun chooseDevice(type: DeviceType) {

        viewModel.setChoseDeviceType(type)

        // This writes to the activity's own intent, so later reads of START_MODE from it see
        // ADD_DEVICE.
        requireActivity().intent.putExtra("START_MODE", DeviceGuideActivity.StartMode.ADD_DEVICE.value)

    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregisters from the dispatcher so the callback does not act after this view is gone.
        backCallback.remove()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // While hidden, back presses are left to other handlers instead of this callback.
            backCallback.remove()
        }
    }

    override fun onViewModelAvailable(view: View) {

        // With the fragment as LifecycleOwner, the dispatcher runs the callback only while the
        // fragment is started and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@DeviceChooseFragment,
            backCallback
        )

        // Clicks on the background are consumed and ignored
        requireView().findViewById<ConstraintLayout>(R.id.rootView).setOnClickListener {
        }
        // updateDeviceVisibility below sets these same listeners again and also binds the phone
        // card.
        requireView().findViewById<CardView>(R.id.groupPan).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.PAN)
                }
            })
        }
        requireView().findViewById<CardView>(R.id.groupGalois).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.GALOIS)
                }
            })
        }
        requireView().findViewById<CardView>(R.id.groupCamera).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.OSCCAMERA)
                }
            })
        }
        requireView().findViewById<CardView>(R.id.groupPoincare).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.POINCARE)
                }
            })
        }

        // Runs after the listeners are set; a card whose type is missing from supportDeviceSet
        // becomes GONE.
        updateDeviceVisibility()
    }


    /**
     * Uses the nullable view, so it does nothing without a view; with supportDeviceSet {PAN,
     * PHONE}, only groupPhone and groupPan stay visible.
     */
    private fun updateDeviceVisibility() {

        view?.findViewById<CardView>(R.id.groupPhone)?.apply {

            visibility =
                if (viewModel.supportDeviceSet.contains(DeviceType.PHONE)) View.VISIBLE else View.GONE

            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.PHONE)
                }
            })
        }
        view?.findViewById<CardView>(R.id.groupPan)?.apply {

            visibility =
                if (viewModel.supportDeviceSet.contains(DeviceType.PAN)) View.VISIBLE else View.GONE

            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.PAN)
                }
            })
        }
        view?.findViewById<CardView>(R.id.groupGalois)?.apply {

            visibility =
                if (viewModel.supportDeviceSet.contains(DeviceType.GALOIS)) View.VISIBLE else View.GONE

            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.GALOIS)
                }
            })
        }
        view?.findViewById<CardView>(R.id.groupCamera)?.apply {

            visibility =
                if (viewModel.supportDeviceSet.contains(DeviceType.OSCCAMERA)) View.VISIBLE else View.GONE

            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.OSCCAMERA)
                }
            })
        }

        view?.findViewById<CardView>(R.id.groupPoincare)?.apply {

            visibility =
                if (viewModel.supportDeviceSet.contains(DeviceType.POINCARE)) View.VISIBLE else View.GONE

            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    chooseDevice(DeviceType.POINCARE)
                }
            })
        }

    }


}
