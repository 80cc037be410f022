/*
 * Feeds a ViewPager2 from a list of fragments, one page per list entry, in list order.
 */
package com.lansaren.dimensionplus.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RsViewPagerFragAdapter extends FragmentStateAdapter {


    /**
     * Held by reference, so if the list is changed from outside, the adapter must be notified
     * before the pager sees the change.
     */
    public List<Fragment> fragments;

    public RsViewPagerFragAdapter(@NonNull @NotNull FragmentManager fragmentManager, @NonNull @NotNull Lifecycle lifecycle, List<Fragment> fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @NonNull
    @NotNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance itself rather than a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
