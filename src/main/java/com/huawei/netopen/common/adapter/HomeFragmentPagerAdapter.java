/*
 * Pages through a list of fragments, returning the fragment at each position and the list size as
 * the page count; the list is stored by reference, not copied.
 */
package com.huawei.netopen.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter
{

    private List<Fragment> fragmentlists;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> lists)
    {
        super(fm);
        fragmentlists = lists;
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragmentlists.get(position);
    }

    @Override
    public int getCount()
    {
        return fragmentlists.size();
    }

}
