/*
 * Ties a TabLayout to a (first version) ViewPager the way TabLayoutMediator does for ViewPager2:
 * one tab per page, named by the strategy, and choosing a tab or a page moves the other.
 */
package com.obtetec.util;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class TabLayoutViewPagerMediator {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    private final TabLayoutMediator.TabConfigurationStrategy strategy;

    public TabLayoutViewPagerMediator(TabLayout tabLayout, ViewPager viewPager, TabLayoutMediator.TabConfigurationStrategy strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    public TabLayoutViewPagerMediator attach() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("TabLayoutViewPagerMediator attached before ViewPager has an adapter");
        }
        tabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            strategy.onConfigureTab(tab, i);
            tabLayout.addTab(tab, i == viewPager.getCurrentItem());
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return this;
    }
}
