/*
 * Opens pages in one container: each config posted to the view model either pushes a route on the
 * main Flutter engine's navigation channel or adds a child fragment tagged with its router. The
 * fragment also handles that channel and passes routeInformationUpdated locations back to the view
 * model. A companion owner reference keeps any instance but the last one attached from clearing
 * the handler.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.rsActivityViewModels
import com.lansaren.android.utils.JsonUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.RsAppFlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

class FlutterPageManagerFragment : BaseFragment() {

    private val viewModel: FlutterPageManagerVModel by rsActivityViewModels()

    override fun onViewModelAvailable(view: View) {
        // Observed with this fragment as lifecycle owner; each delivered config goes to openPage.
        viewModel.openPageLive.observe(this, Observer {
            openPage(this, it)
        })
        // 监听 路由更新回调
        navigationHandlerOwner = this
        // Replaces any handler set by another instance; the owner just recorded lets onDestroyView
        // tell whether this one still holds it.
        RsAppFlutterEngine.getMainEngine(requireContext())
            .navigationChannel.setMethodCallHandler { methodCall: MethodCall, result: MethodChannel.Result ->
                handleNavigationCall(this, methodCall, result)
            }
    }

    override fun layoutRes(): Int = R.layout.layout_fragment_flutter_page_manager
    override fun onDestroyView() {
        // A newer MainActivity's fragment may already hold the shared channel; only its own
        // handler is cleared.
        if (navigationHandlerOwner === this) {
            navigationHandlerOwner = null
            RsAppFlutterEngine.getMainEngine(requireContext())
                .navigationChannel.setMethodCallHandler(null)
        }
        super.onDestroyView()
    }

    companion object {
        /**
         * Last fragment to install the navigation handler, or null once that fragment's view is
         * destroyed.
         */
        private var navigationHandlerOwner: FlutterPageManagerFragment? = null

        fun openPage(pageFragment: FlutterPageManagerFragment, config: FlutterPageConfig) {
            RsLog.logFlutterPage("openPage $config")
            // 跳转 flutter 原生页面
            if (config.clazz == null) {
                RsAppFlutterEngine.getMainEngine(pageFragment.requireContext())
                    .navigationChannel
                    .pushRoute(config.router)
                return
            }
            // A page restored with this fragment, and posted again by the recreated activity, is not added twice.
            if (pageFragment.childFragmentManager.findFragmentByTag(config.router) != null) return

            // The config's arguments, or a new Bundle when it has none, receive the router and an
            // isMain flag, so router "/main_page" gives isMain true and any other router gives
            // false.
            val fragment = config.clazz.newInstance().apply {
                arguments = config.arguments
                if (arguments == null) {
                    arguments = Bundle()
                }
                requireArguments().putBoolean("isMain", config.router == "/main_page")
                requireArguments().putString("router", config.router)
            }

            // The router tag is what the findFragmentByTag check above looks up.
            pageFragment.childFragmentManager.beginTransaction()
                .add(R.id.layout_view_container, fragment, config.router).commit()
        }

        fun handleNavigationCall(
            pageFragment: FlutterPageManagerFragment,
            methodCall: MethodCall,
            result: MethodChannel.Result
        ) {
            // The serialized call is both logged and parsed below.
            val methodCallJSON = JsonUtil.toJson(methodCall)
            RsLog.logFlutterPage(
                "navigationChannel call $methodCallJSON $result"
            )

            if (methodCall.method == "routeInformationUpdated") {
                run {
                    val methodCallJSONObject = JSONObject(methodCallJSON.toString())
                    // Location is read from arguments, then nameValuePairs, then location; a
                    // missing level ends the run block and leaves the route unchanged.
                    val arguments = methodCallJSONObject.optJSONObject("arguments") ?: return@run
                    val nameValuePairs = arguments.optJSONObject("nameValuePairs") ?: return@run
                    val location = nameValuePairs.optString("location", null) ?: return@run
                    RsLog.logFlutterPage("navigationChannel location = $location")
                    pageFragment.viewModel.updateRouteLocation(location)
                }
            }

            // Every call is answered with success(null), whatever its method and whether a
            // location was found.
            result.success(null)
        }
    }

}
