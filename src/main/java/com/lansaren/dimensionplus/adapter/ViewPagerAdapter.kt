/*
 * Serves ViewPager2 pages from an assigned fragment list, so fragments must be set before the
 * adapter is asked for its count or a page, or the lateinit access throws.
 */
package com.lansaren.dimensionplus.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    lateinit var fragments : List<Fragment>

    override fun createFragment(position: Int): Fragment {
        // The existing instance at this position is returned, so position must lie within the
        // list.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

}
