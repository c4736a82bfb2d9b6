/*
 * Shows the export pages in a ViewPager fed by Fragment_export_Pager_Adapter on the child fragment
 * manager, starting at page 0. Fragment_page_base adds it after a matching password under the
 * back-stack name "fragment_base", and the back button leaves it by popping that entry.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_page_export_base extends Fragment implements View.OnClickListener {

    private ViewPager exportviewPager;
    private Fragment_export_Pager_Adapter fragment_export_Pager_Adapter;

    //Button
    Button BackBtn;

    GlobalVariable globalVariable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_export_base, container, false);

        BackBtn = (Button) view.findViewById(R.id.BackBtn);
        BackBtn.setOnClickListener(this);

        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        exportviewPager = (ViewPager) view.findViewById(R.id.exportviewPager);
        if (getActivity() != null) {
            // The child fragment manager nests the export pages inside this fragment, so they are
            // removed along with it when the back stack pops.
            fragment_export_Pager_Adapter = new Fragment_export_Pager_Adapter(getChildFragmentManager());
        }
        exportviewPager.setAdapter(fragment_export_Pager_Adapter);
        exportviewPager.setCurrentItem(0);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BackBtn:
                FragmentManager fragmentManager= getFragmentManager();
                // This pops the "fragment_base" entry itself, which removes this page.
                fragmentManager.popBackStack("fragment_base",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

}
