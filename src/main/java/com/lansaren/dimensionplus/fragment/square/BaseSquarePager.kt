/*
 * Inflates the layout named by each subclass's layoutId, caches view lookups by id, and reports
 * view creation and visibility to DotFragmentManager. The cache fills lazily in findViewById and
 * is emptied in onDestroyView. Visibility goes out from onResume and onPause only while the
 * user-visible hint is set, and from setUserVisibleHint only while the fragment is resumed.
 */
package com.lansaren.dimensionplus.fragment.square

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tendcloud.dot.DotFragmentManager
import java.util.HashMap

abstract class BaseSquarePager : Fragment() {
    open var hostFragment: Fragment? = null

    abstract val layoutId: Int

    fun withParentFragment(parentFragment: Fragment): BaseSquarePager {
        this.hostFragment = parentFragment
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutId, container, false)
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks a view up in the fragment's root view and caches it by id
    open fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        val cache = viewCache!!
        var view = cache[id]
        // A stored null counts as a miss, so an id absent from the hierarchy is looked up again on
        // each call. With no view yet, or after it is destroyed, null is returned and nothing is
        // cached.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            cache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, false, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            DotFragmentManager.onVisibilityChangedToUser(this, true, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DotFragmentManager.onViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume, onResume makes this report instead, as long as the hint is set.
        if (isResumed) {
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true)
        }
    }
}
