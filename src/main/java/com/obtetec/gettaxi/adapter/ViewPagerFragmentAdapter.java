/*
 * Pages a fixed list of fragments in a ViewPager, one page per fragment in list order; the tab
 * screens (history, coupons) build the list and hand it over with their fragment manager.
 */
package com.obtetec.gettaxi.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragmentList;

    public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        // the pages are LazyFragments, which load when told they are visible (setUserVisibleHint)
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList != null ? fragmentList.size() : 0;
    }
}
