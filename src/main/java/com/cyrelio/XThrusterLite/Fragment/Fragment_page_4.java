/*
 * Inflates the fragment_page_4 layout and returns it as is; the page adds no listeners, state or
 * device traffic of its own.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelio.XThrusterLite.R;

public class Fragment_page_4 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page_4, container, false);
        return view;
    }
}
