package com.cyrelio.XThrusterLite.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The main page's pager: the pages of Fragment_page_base, in their order.
 */
public class Fragment_Pager_Adapter extends FragmentPagerAdapter {

    public Fragment_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
