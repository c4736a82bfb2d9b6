/*
 * Builds the export page's four pager fragments on demand. getItem maps positions zero to three to
 * their page classes, and getCount limits the pager to those four positions.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The export page's pager: the pages of Fragment_page_export_base, in their order.
 */
public class Fragment_export_Pager_Adapter extends FragmentPagerAdapter {

    public Fragment_export_Pager_Adapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Fragment_page_7();
            case 1:
                return new Fragment_muchine_set_up_page_two();
            case 2:
                return new fragment_page_8();
            // Position 3, the last of getCount's four, gets Fragment_page_2, and so does any
            // position outside zero to two.
            default:
                return new Fragment_page_2();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
