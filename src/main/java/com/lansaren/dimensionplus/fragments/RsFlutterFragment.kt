/*
 * Shows Flutter UI from one shared, cached main engine in two modes chosen by the isMain argument.
 * In main mode it embeds a FlutterFragment bound to that engine into layout_root. Otherwise it
 * pushes the router argument onto the engine's navigation channel when its view is created and
 * pops one route when the view is destroyed. Because every non-main instance drives the same
 * engine, pushes and pops must stay balanced. The arguments must be set before onViewCreated runs.
 */
package com.lansaren.dimensionplus.fragments

import android.os.Bundle
import android.view.View
import com.lansaren.android.log.RsLog
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.RsAppFlutterEngine
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode

abstract class RsFlutterFragment : BaseFragment() {
    var isMain = false
    var router = ""

    override fun onDestroyView() {
        super.onDestroyView()
        RsLog.logFlutterPage("onDestroyView $this isMain = $isMain router = $router")
        // Pops one route on the shared main engine when a non-main view is torn down, pairing with
        // the push in onViewCreated.
        if (!isMain) {
            RsAppFlutterEngine.getMainEngine(requireContext()).navigationChannel.popRoute()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both fields are read again from arguments on every view creation, falling back to false
        // and an empty route when the arguments or keys are missing.
        isMain = arguments?.getBoolean("isMain", false) ?: false
        router = arguments?.getString("router", "") ?: ""
        RsLog.logFlutterPage("onViewCreated $this isMain = $isMain router = $router")
        if (isMain) {
            // Reuses a FlutterFragment that the child fragment manager already holds under this
            // tag, for example after it restores state, so a second one is not added to
            // layout_root.
            var flutterFragment = childFragmentManager.findFragmentByTag("flutterFragment")
            if (flutterFragment !is FlutterFragment) {
                flutterFragment = FlutterFragment.withCachedEngine(RsAppFlutterEngine.getMainEngineId(requireContext()))
                    .transparencyMode(TransparencyMode.transparent)
                    .shouldAutomaticallyHandleOnBackPressed(true)
                    .renderMode(RenderMode.surface)
                    .build<FlutterFragment>()
                // 添加到布局
                val fragmentManager = childFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(R.id.layout_root, flutterFragment, "flutterFragment")
                fragmentTransaction.commit()
            }
        } else {
            if (router.isEmpty()) {
                // A non-main fragment without a route has nothing to push onto the shared engine,
                // so it fails at once instead of showing whatever page the engine is on.
                throw Exception("flutter router is empty")
            }
            RsAppFlutterEngine.getMainEngine(requireContext()).navigationChannel.pushRoute(router)
        }
    }

    override fun layoutRes(): Int = R.layout.layout_fragment_rsflutter
}
