/*
 * Base for fragments that inflate a layout resource in onCreateView, keep it as contentView and
 * hand it to subclasses through onViewModelAvailable once onActivityCreated runs. Most lifecycle
 * callbacks log through RsLog. A loading dialog is built in onViewCreated and shown or dismissed
 * from the commonViewModel flag. onDestroyView dismisses it and clears the id-to-view cache used
 * by the lookup helpers. Module scope and BaseActivity access depend on the hosting activity being
 * a BaseActivity, and the show, hide and remove helpers run through fragmentManager.
 */
package com.lansaren.android.structure.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.InputDevice
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleScopeOwner
import com.lansaren.android.structure.observeInFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.android.widget.LoadingDialog

abstract class BaseFragment : Fragment(), ModuleScopeOwner {

    /**
     * Assigned only in onViewCreated, so any access before that throws; this is why onDestroyView
     * checks isInitialized first.
     */
    lateinit var loadingView: LoadingDialog //加载动画
    @get:JvmName("commonViewModelValue")
    val commonViewModel = CommonViewModel()
    abstract fun layoutRes(): Int
    /**
     * Called at the end of onActivityCreated, after the optional status bar margin has been
     * applied, so the view and its layout params are ready.
     */
    abstract fun onViewModelAvailable(contentView: View)
    lateinit var contentView: View

    /**
     * Maps a view id to the view found for it. Only successful lookups are stored, and it is
     * cleared in onDestroyView so a recreated view never returns views from the old one.
     */
    private val viewCache by lazy { mutableMapOf<Int, View>() }

    /**
     * 坐标转换Fragment在子View上的坐标
     */
    fun createRealMotionEvent(
        ev: MotionEvent,
        offsetX: Int,
        offsetY: Int
    ): MotionEvent {
        // Each pointer's properties and coordinates are copied, then shifted by the offset; a
        // pointer at (300, 500) with offset (100, 200) becomes (200, 300).
        val pointerProperties = arrayOfNulls<MotionEvent.PointerProperties>(ev.pointerCount)
        val pointerCoords = arrayOfNulls<MotionEvent.PointerCoords>(ev.pointerCount)
        for (i in 0 until ev.pointerCount) {
            pointerProperties[i] = MotionEvent.PointerProperties()
            ev.getPointerProperties(i, pointerProperties[i])
            pointerCoords[i] = MotionEvent.PointerCoords()
            ev.getPointerCoords(i, pointerCoords[i])
            //修改此处来更正偏移量
            pointerCoords[i]!!.x -= offsetX.toFloat()
            pointerCoords[i]!!.y -= offsetY.toFloat()
        }
        // The new event keeps the times, action, states and flags of ev, but its source is always
        // set to touchscreen whatever ev came from.
        return MotionEvent.obtain(
            ev.downTime,
            ev.eventTime,
            ev.action,
            ev.pointerCount,
            pointerProperties,
            pointerCoords,
            ev.metaState,
            ev.buttonState,
            ev.xPrecision,
            ev.yPrecision,
            ev.deviceId,
            ev.edgeFlags,
            InputDevice.SOURCE_TOUCHSCREEN,
            ev.flags
        )
    }

    /**
     * Offers the event to each non-hidden child BaseFragment in childFragmentManager order, and
     * each child repeats this for its own children. The first one that returns true stops the
     * loop. Children that are not BaseFragment are skipped, and false means nothing consumed it.
     */
    open fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        childFragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseFragment) {
                if (!fragment.isHidden) {
                    if (fragment.dispatchTouchEvent(event)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Checks the cache first, then searches contentView. An id that is not found throws on the !!,
     * and T is cast without a check, so the wrong type fails where the caller uses the result.
     */
    fun <T : View> findViewById(@IdRes id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = contentView.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view!! as T
    }

    /**
     * Same lookup, but a miss returns null. Misses are not cached, so each one searches
     * contentView again.
     */
    fun <T : View> findViewByIdNullable(@IdRes id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = contentView.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    fun getCommonViewModel(): CommonViewModel {
        return commonViewModel
    }

    open fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Throws IllegalStateException when the host activity is not a BaseActivity, and
     * requireActivity throws when the fragment is not attached.
     */
    override fun getModuleScope(): ModuleScope {
        if (requireActivity() is BaseActivity) {
            return (requireActivity() as BaseActivity).getModuleScope()
        } else {
            throw IllegalStateException("the activity of this fragment is not BaseActivity ")
        }
    }

    /**
     * Override to return true so that onActivityCreated pushes contentView down by the status bar
     * height.
     */
    open fun showStatusBarMargin(): Boolean {
        return false
    }

    /**
     * Does nothing once detached. commitAllowingStateLoss lets the hide go through even after
     * state has been saved, but the change may then not survive a restore.
     */
    fun hideSelf() {
        if (isDetached) return
        fragmentManager?.beginTransaction()?.hide(this)?.commitAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (showStatusBarMargin()) {
            val layoutParams = contentView.layoutParams
            // Only margin layout params get the top margin; any other kind is left unchanged.
            if (layoutParams != null && layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(requireContext())
            }
        }
        onViewModelAvailable(contentView)
        RsLog.logLifeCycle("onActivityCreated $this ${savedInstanceState?.keySet()?.joinToString(",")}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        RsLog.logLifeCycle("onActivityResult $this requestCode = $requestCode resultCode = $resultCode")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        RsLog.logLifeCycle("onAttach $this")
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        RsLog.logLifeCycle("onAttachFragment $this childFragment = ${childFragment.javaClass.name}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        RsLog.logLifeCycle("onCreateView $this ${savedInstanceState?.keySet()?.joinToString(",")}")
        // attachToRoot is false, so container only supplies layout params and the fragment manager
        // adds the view itself.
        contentView = inflater.inflate(layoutRes(), container, false)
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        RsLog.logLifeCycle("onDestroy $this")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::loadingView.isInitialized) {
            loadingView.dismiss()
        }
        viewCache.clear()
    }

    override fun onDetach() {
        super.onDetach()
        RsLog.logLifeCycle("onDetach $this")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        RsLog.logLifeCycle("onHiddenChanged $this $hidden")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        RsLog.logLifeCycle("onLowMemory $this")
    }

    override fun onPause() {
        super.onPause()
        RsLog.logLifeCycle("onPause $this")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RsLog.logLifeCycle("onRequestPermissionsResult $this requestCode = $requestCode permissions = ${permissions.joinToString(",")} grantResults = ${grantResults.joinToString(",")}")
    }

    override fun onResume() {
        super.onResume()
        RsLog.logLifeCycle("onResume $this")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        RsLog.logLifeCycle("onSaveInstanceState $this ${outState.keySet().joinToString(",")}")
    }

    override fun onStart() {
        super.onStart()
        RsLog.logLifeCycle("onStart $this")
    }

    override fun onStop() {
        super.onStop()
        RsLog.logLifeCycle("onStop $this")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces contentView with the view actually handed over, in case it differs from the one
        // inflated.
        contentView = view
        RsLog.logLifeCycle("onViewCreated $this ${savedInstanceState?.keySet()?.joinToString(",")}")
        // A new dialog is built for every view creation; the old one was dismissed in
        // onDestroyView.
        loadingView = LoadingDialog.Builder(view.context).build()
        observeInFragment(commonViewModel.flag) { load ->
            if (load) {
                loadingView.show()
            } else {
                loadingView.dismiss()
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        RsLog.logLifeCycle("onViewStateRestored $this ${savedInstanceState?.keySet()?.joinToString(",")}")
    }

    fun removeSelf() {
        if (isDetached) return
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
    /**
     * Plain cast with no check, so a non-BaseActivity host throws ClassCastException, unlike the
     * explicit check in getModuleScope.
     */
    fun requireBaseActivity(): BaseActivity {
        return requireActivity() as BaseActivity
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        RsLog.logLifeCycle("setUserVisibleHint $this $isVisibleToUser")
    }

    fun showSelf() {
        if (isDetached) return
        fragmentManager?.beginTransaction()?.show(this)?.commitAllowingStateLoss()
    }

    /**
     * Untyped form of findViewById with the same cache and the same throw on a missing id.
     */
    fun viewById(@IdRes id: Int): View {
        var view = viewCache[id]
        if (view == null) {
            view = contentView.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view!!
    }

    fun viewByIdNullable(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = contentView.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Throws ClassCastException when the layout root is not a ViewGroup.
     */
    fun getContentViewGroup(): ViewGroup {
        return contentView as ViewGroup
    }
}
