/*
 * Serves pages by position from two caller-supplied lists: fragments gives each page and the page
 * count, and titles gives the tab text. titles therefore needs at least as many entries as
 * fragments, or getPageTitle throws IndexOutOfBoundsException.
 */
package com.xk.span.zutuan.common.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their tab titles, for a ViewPager bound to a TabLayout.
 */
public class BaseChildAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public BaseChildAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        // Replaces the list reference; the pager sees the new size only after notifyDataSetChanged
        // is called.
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
