/*
 * Lets the user pick one of four time ranges for the chart shown in SurfaceViewTemplate_SQL, or go
 * back. A tap writes a code from 0 to 3 to SurfaceViewModel in the shared GlobalVariable
 * application object, sets InitData to true and turns the matching button orange. onCreateView
 * restores that highlight from the stored code through InitView. Apart from resetting its
 * background on back, the fragment does not call the chart view, so a new range reaches the chart
 * only through code that reads these shared fields.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrelio.XThrusterLite.DataPicture.SurfaceViewTemplate_SQL;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_MuchineTempPictureSQL extends Fragment implements View.OnClickListener {

    Button SQL_BackBtn,SQL_FiveMinSurfaceBtn, SQL_TenMinSurfaceViewBtn, SQL_FiveteenMinSurfaceViewBtn, SQL_ThirtySurfaceViewBtn;
    SurfaceViewTemplate_SQL surfaceViewTemplate_SQL;
    GlobalVariable globalVariable;
    private Dialog Loadingdialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muchine_temp_picture_sql, container, false);
        SQL_BackBtn =  view.findViewById(R.id.SQL_BackBtn);
        SQL_FiveMinSurfaceBtn = view.findViewById(R.id.SQL_FiveMinSurfaceBtn);
        SQL_TenMinSurfaceViewBtn = view.findViewById(R.id.SQL_TenMinSurfaceViewBtn);
        SQL_FiveteenMinSurfaceViewBtn = view.findViewById(R.id.SQL_FiveteenMinSurfaceViewBtn);
        SQL_ThirtySurfaceViewBtn = view.findViewById(R.id.SQL_ThirtySurfaceViewBtn);
        SQL_FiveMinSurfaceBtn.setOnClickListener(this);
        SQL_TenMinSurfaceViewBtn.setOnClickListener(this);
        SQL_FiveteenMinSurfaceViewBtn.setOnClickListener(this);
        SQL_ThirtySurfaceViewBtn.setOnClickListener(this);
        SQL_BackBtn.setOnClickListener(this);
        surfaceViewTemplate_SQL = view.findViewById(R.id.mSurfaceView_SQL);
        // The application context must be a GlobalVariable instance, or this cast throws
        // ClassCastException; values written to it live in the application object and outlive this
        // fragment.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        InitView();
        return view;
    }
    /**
     * Highlights only the button whose code matches SurfaceViewModel; any other value leaves all
     * four buttons at their layout color. It runs once when the view is built, before any click,
     * so the other buttons need no reset here.
     */
    private void InitView(){
        //0：五分鐘 , 1: 十分鐘 , 2 : 十五分鐘 , 3 : 三十分鐘
        if(globalVariable.SurfaceViewModel == 0){
            SQL_FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.orange));
        }else if(globalVariable.SurfaceViewModel == 1){
            SQL_TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }else if(globalVariable.SurfaceViewModel == 2){
            SQL_FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }else if(globalVariable.SurfaceViewModel == 3){
            SQL_ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }
    }
    /**
     * Puts all four range buttons back to colorWrite; each click case calls this before coloring
     * its own button, so exactly one button stays orange.
     */
    private void InitBtnTextColor(){
        SQL_FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        SQL_TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        SQL_FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        SQL_ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SQL_BackBtn:
                surfaceViewTemplate_SQL.setBackgroundColor(getResources().getColor(R.color.colorWrite));
                // Pops every back stack entry down to and including the one named
                // Fragment_MuchineTempPicture, so that screen is removed along with this one.
                getFragmentManager().popBackStack("Fragment_MuchineTempPicture", getFragmentManager().POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.SQL_FiveMinSurfaceBtn:
                globalVariable.SurfaceViewModel = 0;
                // InitData is set on every range tap, even when the stored code does not change;
                // for example, tapping the ten-minute button twice stores code 1 and sets the flag
                // both times.
                globalVariable.InitData = true;
                InitBtnTextColor();
                SQL_FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.SQL_TenMinSurfaceViewBtn:
                globalVariable.SurfaceViewModel = 1;
                globalVariable.InitData = true;
                InitBtnTextColor();
                SQL_TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.SQL_FiveteenMinSurfaceViewBtn:
                globalVariable.SurfaceViewModel = 2;
                globalVariable.InitData = true;
                InitBtnTextColor();
                SQL_FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.SQL_ThirtySurfaceViewBtn:
                globalVariable.SurfaceViewModel = 3;
                globalVariable.InitData = true;
                InitBtnTextColor();
                SQL_ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
        }
    }
}
