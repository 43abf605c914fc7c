/*
 * Supplies a ViewPager with its pages from a list of fragments, and that list can be swapped whole
 * at runtime. setFragments first removes the old fragments from the FragmentManager and then
 * reports the change. getItemPosition answers POSITION_NONE for every page, so the pager drops all
 * pages and rebuilds them from the new list.
 */
package com.dravitec.meetingfragment.viewpageradapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class MeetingViewPagerAdapter extends FragmentPagerAdapter {

	ArrayList<Fragment> meetingList;
	FragmentManager fm;
	public MeetingViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> meetingList) {
		super(fm);
		this.meetingList=meetingList;
		this.fm = fm;
	}

	/**
	 * 动态设置要显示的fragment
	 * 
	 * @param meetingList
	 */
	public void setFragments(ArrayList<Fragment> meetingList) {
		if (this.meetingList != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : this.meetingList) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removals at once. Otherwise FragmentPagerAdapter would find an old fragment
			// under its position-based tag and reuse it instead of calling getItem.
			fm.executePendingTransactions();
		}
		this.meetingList = meetingList;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return meetingList.get(position);
	}

	@Override
	public int getCount() {
		return meetingList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
