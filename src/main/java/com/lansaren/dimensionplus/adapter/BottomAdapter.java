/*
 * A pager adapter whose pages are fragments in the order addFragment appended them.
 */
package com.lansaren.dimensionplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BottomAdapter extends FragmentPagerAdapter{

	/**
	 * Page position equals insertion index; getCount reports the current size.
	 */
	private List<Fragment> fragments;
	
	public BottomAdapter(FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<Fragment>();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	public void addFragment(Fragment fragment) {
		// Add pages before the pager asks for them, because getItem reads the list by position.
		fragments.add(fragment);
	}

}
