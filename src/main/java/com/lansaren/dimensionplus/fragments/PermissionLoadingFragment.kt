/*
 * Shows a loading screen that blocks the back button until a project permission result arrives,
 * then routes the device guide either to one device type or to the device chooser. When the view
 * is ready it registers the back callback, asks for a fresh permission check only in
 * CHOOSE_WITH_DEFAULT mode, and observes the shared ProjectPermissionVModel.permissions. Each
 * non-null result adds its enabled device types to the activity-scoped supportDeviceSet and
 * collects filtered history devices for every type in that set. On SUCCESS the START_MODE extra
 * picks the target, and navigateAfterPermission either passes the chosen type to DeviceGuideVModel
 * or opens DeviceChooseFragment.
 */
package com.lansaren.dimensionplus.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectPermissionResult
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.ellario.android.viewmodel.ProjectPermissionVModel

class PermissionLoadingFragment : BaseFragment() {

    /**
     * Scoped to the activity, so supportDeviceSet and the chosen device type are shared with the
     * activity and its other fragments.
     */
    private val deviceGuideVModel by activityViewModels<DeviceGuideVModel>()

    override fun layoutRes(): Int {
        return R.layout.layout_fragment_permission_loading
    }

    /**
     * Lazy, so the same instance is added and later removed; created enabled, so every back press
     * is consumed while it is registered.
     */
    private val mNoBackPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // 禁用返回操作，不做任何响应
            }
        }
    }

    override fun onDestroyView() {
        // Ends back-press interception when the view goes away, even though the fragment itself
        // may still be alive.
        mNoBackPressedCallback.remove() // 离开Fragment时移除回调
        super.onDestroyView()
    }

    override fun onViewModelAvailable(view: View) {
        // 拦截返回操作
        requireActivity().onBackPressedDispatcher.addCallback(this, mNoBackPressedCallback)

        val intent = requireActivity().intent

        // Only this mode starts a new check; the other modes act on whatever value permissions
        // already holds or posts later.
        if (intent?.getStringExtra("START_MODE") == DeviceGuideActivity.StartMode.CHOOSE_WITH_DEFAULT.value) {
            ProjectPermissionVModel.checkPermissions()
        }

        ProjectPermissionVModel.permissions.observe(this) {
            onProjectPermissionResult(it ?: return@observe)
        }
    }

    private fun onProjectPermissionResult(result: ProjectPermissionResult) {
        RsLog.logDefault("--------$result")
        result.result?.forEach {
            // Types are only ever added, never removed, so a later result with enabled false keeps
            // an earlier type in the set.
            if (it.enabled && !deviceGuideVModel.supportDeviceSet.contains(it.deviceType)) {
                deviceGuideVModel.supportDeviceSet.add(it.deviceType)
            }
        }

        // Built for every result, but only read in the CHOOSE_WITH_DEFAULT branch.
        val historyDeviceSet = mutableSetOf<DeviceInfo>()
        deviceGuideVModel.supportDeviceSet.forEach {
            val deviceHistory = DeviceVModel.getDeviceHistory(it)
            historyDeviceSet.addAll(
                DeviceVModel.filterHistoryDevices(it, deviceHistory)
            )
        }

        // Any other state leaves this screen in place, with back still blocked, until a later
        // result arrives.
        if (result.state == ProjectPermissionResult.State.SUCCESS) {
            val startMode =
                requireActivity().intent?.getStringExtra("START_MODE")
            if (startMode == DeviceGuideActivity.StartMode.ADD_DEVICE.value) {
                // 添加设备，显示设备选择页面
                navigateAfterPermission(false, null)
            } else if (startMode == DeviceGuideActivity.StartMode.CHOOSE_SPECIFIC_TYPE.value) {
                // 选择指定设备类型
                val deviceTypeValue =
                    requireActivity().intent?.getIntExtra("DEVICE_TYPE", -1)
                // Only these five values are accepted; a missing extra gives -1 and falls back to
                // the chooser.
                if (deviceTypeValue == DeviceType.PHONE.value || deviceTypeValue == DeviceType.OSCCAMERA.value || deviceTypeValue == DeviceType.PAN.value || deviceTypeValue == DeviceType.GALOIS.value || deviceTypeValue == DeviceType.POINCARE.value) {
                    val deviceType = deviceTypeValue.toDeviceType()

                    // 检查是否有该设备类型的权限
                    val hasPermission = result.result?.firstOrNull {
                        it.deviceType == deviceType
                    }?.enabled == true

                    navigateAfterPermission(hasPermission, deviceType)
                } else {
                    // 无效的设备类型，显示设备选择页面
                    navigateAfterPermission(false, null)
                }
            } else if (startMode == DeviceGuideActivity.StartMode.CHOOSE_WITH_DEFAULT.value) {
                // For example, a history holding only a PHONE with modifyTime 0 fails this test
                // and falls through to the default devices, while a PHONE with modifyTime 5, or
                // any non-phone device, passes.
                if (historyDeviceSet.isNotEmpty() && (historyDeviceSet.any { it.deviceType != DeviceType.PHONE } || (historyDeviceSet.firstOrNull { it.deviceType == DeviceType.PHONE }?.scanResultModel?.modifyTime != 0L))) {
                    // 有历史设备，选择最新的历史设备
                    val latestHistoryDevice =
                        historyDeviceSet.maxByOrNull { it.scanResultModel.modifyTime }
                    val deviceType = latestHistoryDevice?.deviceType ?: DeviceType.PHONE

                    // 检查是否有该设备类型的权限
                    val hasPermission = result.result?.firstOrNull {
                        it.deviceType == deviceType
                    }?.enabled == true

                    navigateAfterPermission(hasPermission, deviceType)
                } else if (UserCenter.getInstance().userModel?.defaultDevicesList?.contains(
                        DeviceType.PHONE.value
                    ) == true
                ) {
                    // 选择手机
                    val hasPermission = result.result?.firstOrNull {
                        it.deviceType == DeviceType.PHONE
                    }?.enabled == true

                    // PHONE is chosen whenever it appears in the default list, whatever its
                    // position.
                    navigateAfterPermission(hasPermission, DeviceType.PHONE)
                } else {
                    // Without PHONE in the defaults, the first listed default decides the type.
                    val firstDefaultDevice = UserCenter.getInstance().userModel?.defaultDevicesList?.firstOrNull()
                    if (firstDefaultDevice != null) {
                        // 有默认设备，选择第一个默认设备
                        val deviceType = firstDefaultDevice.toDeviceType()
                        // Goes to the first default device only if the permission result enables
                        // it.
                        val hasPermission = result.result?.firstOrNull {
                            it.deviceType == deviceType
                        }?.enabled == true
                        navigateAfterPermission(hasPermission, deviceType)
                    } else {
                        // 没有默认设备，显示设备选择页面
                        navigateAfterPermission(false, null)
                    }
                }
            }
        }
    }

    /**
     * When hasPermission is false, deviceType is ignored and the chooser is shown.
     */
    private fun navigateAfterPermission(hasPermission: Boolean, deviceType: DeviceType? = null) {
        if (hasPermission) {
            deviceGuideVModel.setChoseDeviceType(deviceType)
            // 移除自身Fragment
            val fragmentManager = requireActivity().supportFragmentManager
            val permissionLoadingFragment =
                fragmentManager.findFragmentByTag("PermissionLoadingFragment")
            permissionLoadingFragment?.let {
                fragmentManager.beginTransaction().remove(it).commit()
            }

        } else {
            // 显示设备选择页面
            requireActivity().supportFragmentManager.beginTransaction().replace(
                R.id.fragment_container,
                DeviceChooseFragment(),
                "DeviceChooseFragment"
            ).commit()
        }
    }
}
