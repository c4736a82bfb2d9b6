/*
 * Hosts a ViewPager of child pages, shows the device name stored in the shared GlobalVariable, and
 * offers two actions. The export button opens a numeric-entry dialog whose text is compared with
 * globalVariable.export_password. A match adds Fragment_page_export_base into the fragment_base
 * container on the back stack, and a mismatch shows a toast. The web button hands a fixed address
 * to whichever activity handles ACTION_VIEW.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_page_base extends Fragment implements View.OnClickListener {

    //ViewPage
    public static final int PAGE_ONE = 0;
    public static final int PAGE_THREE = 1;
    private ViewPager viewPager;
    private Fragment_Pager_Adapter fragment_pager_adapter;

    //Dialog
    AlertDialog mAlerDialog;

    //Button
    Button export_btn;
    TextView DeviceName;

    TextView office_web_btn;
    GlobalVariable globalVariable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page_base, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        if (getActivity() != null) {
            // The adapter uses the child fragment manager, so the pager's pages are nested inside
            // this fragment and not managed by the activity.
            fragment_pager_adapter = new Fragment_Pager_Adapter(getChildFragmentManager());
        }
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(fragment_pager_adapter);
        // PAGE_ONE is 0, the adapter's first page.
        viewPager.setCurrentItem(PAGE_ONE);

        export_btn = (Button) view.findViewById(R.id.export_btn);
        export_btn.setOnClickListener(this);

        DeviceName = (TextView) view.findViewById(R.id.DeviceName);
        // The name is read once when the view is created; a later change to DeviceName shows only
        // after the view is rebuilt.
        DeviceName.setText(globalVariable.DeviceName);

        office_web_btn = (TextView) view.findViewById(R.id.office_web_btn);
        office_web_btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the password dialog when the page leaves the foreground; the field stays null
        // until the export button has been pressed once.
        if (mAlerDialog!=null) {
            mAlerDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.export_btn:
                final EditText edit = new EditText(getContext());
                // The number input type brings up a numeric keypad, but the entry is still
                // compared as text, so "0123" and "123" differ.
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                mAlerDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.export_password)
                        .setView(edit)
                        .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (edit.getText().toString().equals(globalVariable.export_password)) {
                                    mAlerDialog.dismiss();
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    Fragment_page_export_base fragment_page_export_base = new Fragment_page_export_base();
                                    // Using add rather than replace keeps this page in the
                                    // container underneath the export page.
                                    ft.add(R.id.fragment_base, fragment_page_export_base, "fragment_base");
                                    // Fragment_page_export_base pops this back-stack name
                                    // inclusively to close itself.
                                    ft.addToBackStack("fragment_base");
                                    ft.commit();

                                } else {
                                    mAlerDialog.dismiss();
                                    Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.password_error), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.office_web_btn:
                Uri uri = Uri.parse("https://www.product-home.example");
                Intent ConnectProblemHttp = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException if no installed app handles
                // ACTION_VIEW for the URI.
                startActivity(ConnectProblemHttp);
                break;
        }
    }
}
