/*
 * Builds the main page's five pager fragments on demand. FragmentPagerAdapter calls getItem only
 * for positions it has not yet created, and getCount limits those positions to zero through four.
 */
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
        // The page classes do not follow the position order: positions 2 and 3 give
        // Fragment_page_5 and Fragment_page_6.
        switch (position) {
            case Fragment_page_base.PAGE_ONE:
                return new Fragment_page_1();
            case Fragment_page_base.PAGE_THREE:
                return new Fragment_page_3();
            case 2:
                return new Fragment_page_5();
            case 3:
                return new Fragment_page_6();
            // Fragment_page_4 is returned for any position that none of the cases above match,
            // including the last of getCount's five.
            default:
                return new Fragment_page_4();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
