/*
 * Hosts a capture screen that first shows a permission dialog. Once the permissions are gained, it
 * wires a close-up control view and adds a CameraPage child fragment. Arguments read in onAttach
 * set where the page was opened from and the scan id. The view model is built by reflection in the
 * activity's ViewModelStore, and it receives the scan id once it is available. State updates move
 * the control's position. A ShowCloseAnim event sends the dig and shoot-finish intents, then
 * either animates the root view away or removes the page at once.
 */
package com.lansaren.android.module.material

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.Material
import com.lansaren.android.dpToPxInt
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.CloseupShootResult
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.material.camera.CameraPage
import com.lansaren.android.module.material.permission.cameraPermissionDeniedCallback
import com.lansaren.android.module.material.view.CloseUpControl
import com.lansaren.android.module.material.view.CloseUpControlView
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.model.ShootType
import com.lansaren.android.structure.viewmodel.Action
import com.lansaren.android.structure.viewmodel.ActionServiceProvider
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.widget.PermissionDialog
import com.ellario.android.viewmodel2.closeup.CloseupViewData
import com.ellario.android.viewmodel2.closeup.CloseupViewEvent
import com.ellario.android.viewmodel2.closeup.CloseupViewIntent
import com.ellario.android.viewmodel2.closeup.CloseupViewModel
import com.ellario.android.viewmodel2.closeup.CloseupViewState
import com.calroto.android.permission.RsPermission

class CloseupPage : BasePage<CloseupViewModel, CloseupViewState, CloseupViewData, CloseupViewEvent, CloseupViewIntent>() {

    /**
     * Set on the control view and sent as the second Action argument for the cancel, shoot and
     * save actions; it keeps its initial value in this class.
     */
    private var shootType = ShootType.CAMERA
    /**
     * Replaced in onAttach; playCloseAnimation reads it to choose between the animated close and
     * immediate removal.
     */
    private var fromPage = FromPage.SHOOT
    /**
     * Stays empty when the "scanId" argument is absent; onViewModelAvailable sends it to the view
     * model.
     */
    var scanId = ""

    override fun layoutRes(): Int {
        return R.layout.fragment_closeup
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // valueOf matches the argument against FromPage constant names and throws
        // IllegalArgumentException when no name matches.
        fromPage = FromPage.valueOf(arguments?.getString("fromPage") ?: "")
        scanId = arguments?.getString("scanId") ?: ""
    }

    /**
     * Lazy, so the same instance is registered in onViewModelAvailable and removed in
     * onDestroyView; it is enabled from creation, so back presses remove the page.
     */
    private val mBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                removeSelf()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the callback so back presses are no longer routed to removeSelf once the
        // view is gone.
        mBackPressedCallback.remove()
    }


    override fun renderData(viewData: CloseupViewData) {
    }

    override fun renderState(viewState: CloseupViewState) {
        val position = viewState.position
        // The control is looked up on every state render, so this needs a live view; position is
        // handed over unchanged.
        requireView().findViewById<CloseUpControlView>(R.id.closeupControl).refreshState(position)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireActivity()
        val title: String = getString(R.string.rs_text_capture_in_lansaren)
        val des: String = getString(R.string.rs_text_permission_open_tip_shoot)
        // Each entry records whether that permission is already granted at the moment the dialog
        // is built.
        val permissions = arrayListOf<PermissionModel>()
        // CAMERA
        permissions.add(
            PermissionModel(
                Manifest.permission.CAMERA,
                R.drawable.rs_icon_permission_camera,
                context.getString(R.string.rs_text_permission_open_title_camera),
                context.getString(R.string.rs_text_permission_use_title_camera),
                context.getString(R.string.rs_text_permission_use_desc_camera),
                context.getString(R.string.rs_text_permission_deny_camera_shoot),
                RsPermission.getRuntime(context)
                    .hasPermissions(Manifest.permission.CAMERA)
            )
        )
        //存储权限 仅在 Android 11 以下需要申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add(
                PermissionModel(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.drawable.rs_icon_permission_storage,
                    context.getString(R.string.rs_text_permission_open_title_storage),
                    context.getString(R.string.rs_text_permission_use_title_storage),
                    context.getString(R.string.rs_text_permission_use_desc_storage),
                    context.getString(R.string.rs_text_permission_deny_storage_shoot),
                    RsPermission.getRuntime(context)
                        .hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                )
            )
        }
        // The gain callback decides whether to ask about album saving before capture starts; the
        // denied callback is the shared camera-denial handler.
        val dialog = PermissionDialog(context).setTitle(title).setDesc(des)
            .addPermissions(permissions).setGainCallback {
                // A missing key reads as false, which marks the first opening of this page.
                val isFirstOpenCloseup = SPUtils.get("is_first_open_close_up", false) as Boolean
                if (!isFirstOpenCloseup) {
                    // 保存相册权限弹窗
                    RsUiCommonBottomDialog(requireContext())
                        .setTitle(getString(R.string.rs_text_album_permission_title))
                        .setDesc(getString(R.string.rs_text_album_permission_content))
                        .setCancelButton(getString(R.string.rs_text_closeup_album_no_permistion)) {
                            // Either button dismisses the sheet, stores the choice under
                            // "is_save_photo_to_album" and only then starts capture.
                            it.dismiss3()
                            // 用户选择不保存
                            SPUtils.put("is_save_photo_to_album", false)
                            initCapture()
                        }.setConfirmButton(getString(R.string.rs_text_closeup_albun_ok)) {
                            it.dismiss3()
                            // 用户选择保存
                            SPUtils.put("is_save_photo_to_album", true)
                            initCapture()
                        }.show3()
                    // Written right after the sheet is shown, not after a button is chosen, so
                    // later openings skip the album question and call initCapture directly.
                    SPUtils.put("is_first_open_close_up", true)
                } else {
                    initCapture()
                }
            }.setDeniedCallback(cameraPermissionDeniedCallback)
        dialog.onDismissCallbackSet {
            // -1 is PackageManager.PERMISSION_DENIED; if the camera is still not granted when the
            // dialog closes, the page removes itself.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == -1
            ) {
                removeSelf()
            }
        }
        dialog.show2()
    }

    private fun initCapture() {
        // The shoot type is assigned before the callback is set, so the control has it before any
        // tap arrives.
        requireView().findViewById<CloseUpControlView>(R.id.closeupControl).shootType = shootType
        //设置点击事件监听
        requireView().findViewById<CloseUpControlView>(R.id.closeupControl).setCallback {
            when (it) {
                CloseUpControl.CANCEL -> {
                    ActionServiceProvider
                        .sendAction(Action("material_closeup_cancel", shootType.name))
                }

                CloseUpControl.SHOOT -> {
                    val bundle = Bundle()
                    // A shoot tap is ignored when the view data has no path or no device type yet.
                    val path = viewData.path ?: return@setCallback
                    val deviceType = viewData.deviceType ?: return@setCallback
                    val realMaterial = Material
                    // If the project cannot take another item of this type, the view model gets
                    // ShootReady and no shoot action is sent.
                    if (!realMaterial.canAddProjectOfType(path, deviceType)) {
                        val viewIntent = CloseupViewIntent.ShootReady
                        sendIntent(viewIntent)
                        return@setCallback
                    }
                    // The file name is a new source name plus ".jpg"; the MD5 of that name becomes
                    // "resource_id", and "file_path" is the source path built from the project
                    // path and that name.
                    val sourceName = realMaterial.newSourceName() + ".jpg"
                    val sourceMd5 = MD5Util.getStringMd5(sourceName)
                    bundle.putString(
                        "file_path",
                        realMaterial.getSourcePath(viewData.path!!, sourceName)
                    )
                    bundle.putString("resource_id", sourceMd5)
                    ActionServiceProvider
                        .sendAction(Action("material_closeup_shoot", shootType.name, bundle))
                }

                CloseUpControl.SAVE -> {
                    ActionServiceProvider
                        .sendAction(Action("material_closeup_save", shootType.name))
                }

                CloseUpControl.CLOSE -> {
                    // Removes this fragment directly from the activity's fragment manager; nothing
                    // happens when the page is already detached.
                    val activity = activity ?: return@setCallback
                    activity.supportFragmentManager.beginTransaction().remove(this).commit()
                }

                else -> {}
            }
        }
        val transaction = childFragmentManager.beginTransaction()
        val containerId = R.id.layout_closeup_page
        val fragment = CameraPage()
        // The tag check means a repeated initCapture does not add a second CameraPage; the
        // transaction is committed even when it is empty.
        if (childFragmentManager.findFragmentByTag("CameraPage") == null) {
            transaction.add(containerId, fragment, "CameraPage")
        }
        transaction.commit()
    }

    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        // Registered with this fragment as lifecycle owner, so the dispatcher also drops the
        // callback when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, mBackPressedCallback)
        // Binding the scan id waits until the view model exists, which is why it is sent here and
        // not in onAttach.
        sendIntent(CloseupViewIntent.BindScanId(scanId))
    }

    override fun createViewModel(): CloseupViewModel {
        // The activity's ViewModelStore holds the instance, so other fragments in the same
        // activity that use this store get the same view model.
        return ViewModelLazy(CloseupViewModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // The class must have a public constructor taking a ModuleScope and public
                        // bindStore and bindCommonViewModel methods. These bind calls run only
                        // when the factory creates a new instance.
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@CloseupPage.getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(viewModel, commonViewModel)
                        return viewModel
                    } catch (e: InstantiationException) {
                        // Only instantiation and access failures are wrapped; other reflection
                        // failures, such as a missing method, propagate unchanged.
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }).value
    }

    override fun handleEvent(viewEvent: CloseupViewEvent) {
        when (viewEvent) {
            is CloseupViewEvent.ShowCloseAnim -> {
                // The dig intent is sent before the animation path, so it reaches the view model
                // even when the model is null and nothing else happens.
                sendIntent(CloseupViewIntent.DigIntent(viewEvent.result))
                playCloseAnimation(viewEvent.result)
            }
        }
    }


    private fun playCloseAnimation(closeUpModel: CloseupModel?) {
        // With no model the page stays open and no shoot-finish intent is sent.
        closeUpModel ?: return
        val shootResult = CloseupShootResult(closeUpModel, fromPage)
        // The result carries fromPage, so receivers know whether the shot came from the shoot
        // page.
        sendIntent(CloseupViewIntent.ShootFinish(shootResult))
        // 从拍摄页进入时播放关闭动画
        if (fromPage == FromPage.SHOOT) {
            val animationSet = AnimationSet(true)
            // Width scales from 0.5 to 0.1 and height from 0.375 to 0.075 of the view's size, both
            // pivoting on the view centre.
            val scaleAnimation = ScaleAnimation(0.5f, 0.1f, 0.375f, 0.075f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f)
            val alphaAnimation = AlphaAnimation(0.5f, 0.0f)
            // Moves the view up by 64 dp while it shrinks and fades from half opacity to
            // invisible.
            val translateAnimation = TranslateAnimation(0.0f, 0.0f, 0.0f, -(64.dpToPxInt().toFloat()))
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(alphaAnimation)
            animationSet.addAnimation(translateAnimation)
            animationSet.setAnimationListener(object: Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                    // Clearing the root background and hiding the control at the start leaves only
                    // the camera content visibly shrinking.
                    requireView().findViewById<FrameLayout>(R.id.closeRoot).setBackgroundResource(R.color.transparent)
                    val controlView = requireView().findViewById<CloseUpControlView>(R.id.closeupControl)
                    controlView.setVisibleOrGoneByFlag(false)
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // Removal waits for the end of the 300 ms set, so the page stays attached
                    // while it plays.
                    removeSelf()
                }

                override fun onAnimationRepeat(p0: Animation?) {
                }
            })
            animationSet.duration = 300
            requireView().findViewById<FrameLayout>(R.id.closeRoot).startAnimation(animationSet)

        } else {
            // From any other origin, the page closes without animation right after sending the
            // result.
            removeSelf()
        }
    }

}
