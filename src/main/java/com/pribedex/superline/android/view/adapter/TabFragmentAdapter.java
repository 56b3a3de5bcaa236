/*
 * Serves a caller-supplied list of fragments to a ViewPager through FragmentPagerAdapter. The page
 * count is the list size, and getItem returns the instance at that index rather than creating a
 * new one.
 */
package com.pribedex.superline.android.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold the
        // fragment for that position.
        return fragments.get(position);
    }
}
