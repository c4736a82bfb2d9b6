/*
 * Shows live heater status from Bluetooth broadcasts and lets the user save, clear and replay
 * recorded measurement lists. A receiver is registered in onResume and removed in onPause, and
 * while it is registered each matching packet updates the power and heating text views. Save
 * writes the five live lists held in the shared GlobalVariable application object to the database
 * on a worker thread, and Clean empties them. Read asks the user for a stored table and loads it
 * into the SQL-suffixed lists. It then builds display arrays with time labels and slopes sized by
 * the chosen range mode, stores them back in GlobalVariable and replaces this fragment with
 * Fragment_MuchineTempPictureSQL.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.DataPicture.SurfaceViewTemplate;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.SQL.TempData_SQL_Features;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Every button goes through one onClick switch on the view id; the four range buttons only change
 * GlobalVariable.SurfaceViewModel, which ReadData later turns into the sampling values below.
 */
public class Fragment_MuchineTempPicture  extends Fragment implements View.OnClickListener {
    TextView DeviceStatus;
    TextView DevicePower;
    TextView DeviceMode;
    Button BackBtn;
    Button SaveData,ReadData;
    Button FiveMinSurfaceBtn,TenMinSurfaceViewBtn,FiveteenMinSurfaceViewBtn,ThirtySurfaceViewBtn;
    Button CleanBtn;
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so it is only live
     * while the fragment is resumed.
     */
    private BroadcastReceiver bluetoothReceiver;
    /**
     * This view's background is reset to colorWrite before leaving this screen, either by Back or
     * by picking a table to read.
     */
    SurfaceViewTemplate surfaceViewTemplate;
    TempData_SQL_Features tempData_sql_features;
    private Dialog Loadingdialog;
    /**
     * Cast from the application context in onCreateView; it holds the live lists, the loaded SQL
     * lists, the range mode and the arrays this fragment builds for the next screen.
     */
    GlobalVariable globalVariable;

    //紀錄單位區間秒數
    private int DataInterval = 30;
    /**
     * Every TimeInterval-th sample gets a time label and a slope, and TimeMin is the label step
     * per interval; ReadData overwrites all three values for modes 0 to 3, and for any other mode
     * the last values stay.
     */
    private int TimeInterval = 15;
    private  float TimeMin = 2.5f;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View Fragment_MuchineTempPictrue =  inflater.inflate(R.layout.fragment_muchine_temp_picture, container, false);

        DeviceStatus = (TextView) Fragment_MuchineTempPictrue.findViewById(R.id.DeviceStatus);
        DevicePower = (TextView) Fragment_MuchineTempPictrue.findViewById(R.id.DevicePower);
        DeviceMode = (TextView) Fragment_MuchineTempPictrue .findViewById(R.id.DeviceMode);
        BackBtn  = (Button) Fragment_MuchineTempPictrue.findViewById(R.id.BackBtn);
        SaveData  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.SaveData);
        ReadData  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.ReadData);
        FiveMinSurfaceBtn  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.FiveMinSurfaceBtn);
        TenMinSurfaceViewBtn  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.TenMinSurfaceViewBtn);
        FiveteenMinSurfaceViewBtn  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.FiveteenMinSurfaceViewBtn);
        ThirtySurfaceViewBtn  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.ThirtySurfaceViewBtn);
        CleanBtn  = (Button)Fragment_MuchineTempPictrue. findViewById(R.id.CleanBtn);

        surfaceViewTemplate = (SurfaceViewTemplate) Fragment_MuchineTempPictrue.findViewById(R.id.mSurfaceView);

        BackBtn.setOnClickListener(this);
        SaveData.setOnClickListener(this);
        ReadData.setOnClickListener(this);
        FiveMinSurfaceBtn.setOnClickListener(this);
        TenMinSurfaceViewBtn.setOnClickListener(this);
        FiveteenMinSurfaceViewBtn.setOnClickListener(this);
        ThirtySurfaceViewBtn.setOnClickListener(this);
        CleanBtn.setOnClickListener(this);

        // The database helper is used both to save the live lists and to list or load stored
        // tables.
        tempData_sql_features = new TempData_SQL_Features(getActivity());
        globalVariable = (GlobalVariable)getActivity().getApplicationContext();

        DeviceMode.setText(globalVariable.mAppSetRisingTemperature+ globalVariable.mAppModifyNumber);
        // Must run after globalVariable is assigned, because it reads the stored range mode to
        // decide which button to highlight.
        InitView();
        return Fragment_MuchineTempPictrue;
    }
    @Override

    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration made in setBroadcastReceiver, so each resume and pause cycle
        // holds one registration on the activity.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }
    /**
     * Highlights the button for the stored mode (0 five, 1 ten, 2 fifteen, 3 thirty); for any
     * other value no button changes color.
     */
    private void InitView(){
        if (globalVariable.SurfaceViewModel ==0){
            FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.orange));
        }
        else if (globalVariable.SurfaceViewModel==1){
            TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }
        else if (globalVariable.SurfaceViewModel==2){
            FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }
        else if (globalVariable.SurfaceViewModel==3){
            ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
        }
    }
    /**
     * All four range buttons go back to the plain color before a click highlights one, so only one
     * button stays orange.
     */
    private void InitBtnTextColor(){
        FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
        ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.colorWrite));
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Pops back to and including the back-stack entry named "fragment_export_base", which
            // removes this fragment and anything above it.
            case R.id.BackBtn:
                surfaceViewTemplate.setBackgroundColor(getResources().getColor(R.color.colorWrite));
                // Get the FragmentManager
                FragmentManager fragmentManager = getFragmentManager();
                getFragmentManager();
                fragmentManager.popBackStack("fragment_export_base",FragmentManager.POP_BACK_STACK_INCLUSIVE);


                break;
            case R.id.SaveData:
                // The indeterminate dialog covers the screen while the insert runs on a worker
                // thread; that thread dismisses it once the insert returns.
                Loadingdialog = ProgressDialog.show(getActivity(),  getString(R.string.SaveDataTextTitle), getString(R.string.PleaseWait),true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        //資料存入資料庫
                        tempData_sql_features.insert(globalVariable.TempData,globalVariable.VoltageData,globalVariable.TriaxialData,globalVariable.OutputPowerData,globalVariable.InputgasData);
                        Loadingdialog.dismiss();
                        System.out.println("SaveSQL_Finish");

                    }
                }).start();

                break;
            case R.id.ReadData:
                // Maps the stored range mode to DataInterval, TimeInterval and TimeMin; in mode 0
                // a label comes every 9 samples and steps by 1.5, so within 30 samples the last
                // label is 4.5, at sample 27.
                if (globalVariable.SurfaceViewModel ==0){
                    DataInterval = 30;
                    TimeInterval =9;
                    TimeMin = 1.5f;

                }
                else if (globalVariable.SurfaceViewModel==1){
                    DataInterval = 60;
                    TimeInterval =18;
                    TimeMin = 3f;

                }
                else if (globalVariable.SurfaceViewModel==2){
                    DataInterval = 90;
                    TimeInterval =27;
                    TimeMin = 4.5f;
                }
                else if (globalVariable.SurfaceViewModel==3){
                    DataInterval = 180;
                    TimeInterval =57;
                    TimeMin = 9.5f;
                }

                // Read the saved table names from the database
                final List<String> TableName = tempData_sql_features.readTable();
                final String [] TableNameArray = TableName.toArray(new String[TableName.size()]);

                AlertDialog.Builder dialog_list = new AlertDialog.Builder(
                        getActivity());
                dialog_list.setTitle(getString(R.string.Chose_13));
                // Each tap runs the whole load and transform on the UI thread before navigating.
                dialog_list.setItems(TableNameArray, new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The next call fills the five SQL lists from the chosen table; the debug
                        // loop and the window copy index all five by the temperature list's size,
                        // so they are read as parallel lists.
                        surfaceViewTemplate.setBackgroundColor(getResources().getColor(R.color.colorWrite));
                        //資料紀錄到List
                        tempData_sql_features.AddList(globalVariable.TempData_SQL,globalVariable.Voltage_SQL,globalVariable.Triaxial_SQL,globalVariable.OutputPower_SQL,globalVariable.Inputgas_SQL,TableNameArray[which]);

                        for (int j =0;j<globalVariable.TempData_SQL.size();j++){
                            System.out.println(" TempData_SQL: "+ String.valueOf( globalVariable.TempData_SQL.get(j)));
                            System.out.println(" Voltage_SQL: "+ String.valueOf( globalVariable.Voltage_SQL.get(j)));
                            System.out.println(" Triaxial_SQL: "+ String.valueOf( globalVariable.Triaxial_SQL.get(j)));
                            System.out.println(" OutputPower_SQL: "+ String.valueOf( globalVariable.OutputPower_SQL.get(j)));
                            System.out.println(" OutputPower_SQL: "+ String.valueOf( globalVariable.Inputgas_SQL.get(j)));

                        }
                        //一次顯示全部資料
                        if (globalVariable.TempData_SQL.size()< DataInterval){
                            // With fewer samples than DataInterval the whole record becomes the
                            // display arrays; otherwise the else branch keeps only the last
                            // DataInterval samples.
                            globalVariable.TempData_ToArray_SQL  = globalVariable.TempData_SQL.toArray(new Double[globalVariable.TempData_SQL.size()]);
                            globalVariable.Voltage_ToArray_SQL  = globalVariable.Voltage_SQL.toArray(new Integer[globalVariable.Voltage_SQL.size()]);
                            globalVariable.Triaxial_ToArray_SQL  = globalVariable.Triaxial_SQL.toArray(new Integer[globalVariable.Triaxial_SQL.size()]);
                            globalVariable.OutputPower_ToArray_SQL  = globalVariable.OutputPower_SQL.toArray(new Integer[globalVariable.OutputPower_SQL.size()]);
                            globalVariable.Inputgas_ToArray_SQL = globalVariable.Inputgas_SQL.toArray(new Double[globalVariable.Inputgas_SQL.size()]);



                            // TimeDate and Slope hold "0" for every sample except each
                            // TimeInterval-th one, which gets its time label and slope.
                            String[] TimeDate = new String[globalVariable.TempData_SQL.size()];
                            String[] Slope = new String[globalVariable.TempData_SQL.size()];
                            float Range_X ;
                            for (int i = 0 ;i<globalVariable.TempData_SQL.size();i++){
                                TimeDate[i]  = "0";
                                Slope[i] = "0";
                                if ((i+1)%TimeInterval==0){
                                    // Integer division runs before the float multiply: in mode 0
                                    // at i = 17, 18 / 9 = 2, and 2 * 1.5 gives "3.0".
                                    TimeDate[i]  = ""+(i+1) /TimeInterval*TimeMin;

                                    //取初始X和Y值 或 斜率
                                    Double SlopeStartIndex_Y = globalVariable.TempData_SQL.get(i-TimeInterval+1);
                                    Double SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                                    // The start point is one full interval back, so Range_X always
                                    // equals TimeMin; with 20.0 at i = 9 and 23.0 at i = 17 in
                                    // mode 0, the slope is 3.0 / 1.5 = "2.0".
                                    float SlopeStartIndex_X = (i-TimeInterval+1)/TimeInterval*TimeMin;
                                    float SlopeEndIndex_X = (i+1) /TimeInterval*TimeMin;
                                    Range_X = SlopeEndIndex_X-SlopeStartIndex_X;


                                    // Both branches divide the positive difference, so the slope
                                    // text is the size of the change: a rise and a fall of the
                                    // same size read the same, and equal ends give "0.0".
                                    if (SlopeStartIndex_Y>SlopeEndIndex_Y){
                                        DecimalFormat df = new DecimalFormat("##0.0");
                                        Double Range_Y = SlopeStartIndex_Y-SlopeEndIndex_Y;
                                        Slope[i] = ""+df.format(Range_Y/(double)Range_X);

                                    }
                                    else if (SlopeStartIndex_Y<SlopeEndIndex_Y)
                                    {
                                        DecimalFormat df = new DecimalFormat("##0.0");
                                        Double Range_Y = SlopeEndIndex_Y-SlopeStartIndex_Y;
                                        Slope[i] = ""+ df.format(Range_Y/(double)Range_X);

                                    }
                                    else
                                    {
                                        Slope[i] = "0.0";
                                    }

                                }

                            }


                            //總斜率
                            if (globalVariable.TempData_SQL.size()>1){
                                //取初始X和Y值 或 斜率
                                Double SlopeStartIndex_Y = globalVariable.TempData_SQL.get(0);
                                // The overall slope takes the sample count minus one, divided by 6
                                // in integer arithmetic, as its X span; 25 samples give 24 / 6 =
                                // 4. With 2 to 6 samples the span is 0 and the guard gives "0.0",
                                // and with 0 or 1 samples TotalSlop_SQL keeps its earlier value.
                                Double SlopeEndIndex_Y = globalVariable.TempData_SQL.get(globalVariable.TempData_SQL.size()-1);
                                float SlopeStartIndex_X = 0;
                                float SlopeEndIndex_X = (globalVariable.TempData_SQL.size()-1)/6;
                                Range_X = SlopeEndIndex_X-SlopeStartIndex_X;


                                if (SlopeStartIndex_Y>SlopeEndIndex_Y && Range_X != 0){
                                    DecimalFormat df = new DecimalFormat("##0.0");
                                    Double Range_Y = SlopeStartIndex_Y-SlopeEndIndex_Y;
                                    globalVariable.TotalSlop_SQL = df.format(Range_Y/(double)Range_X);

                                }
                                else if (SlopeStartIndex_Y<SlopeEndIndex_Y && Range_X != 0)
                                {
                                    DecimalFormat df = new DecimalFormat("##0.0");
                                    Double Range_Y = SlopeEndIndex_Y-SlopeStartIndex_Y;
                                    globalVariable.TotalSlop_SQL = df.format(Range_Y/(double)Range_X);
                                }
                                else
                                {
                                    globalVariable.TotalSlop_SQL ="0.0";
                                }
                            }

                            // The time labels and slopes are stored next to the data arrays that
                            // were assigned at the top of this branch.
                            globalVariable.TimeData_ToArray_SQL =TimeDate;
                            globalVariable.Slope_ToArray_SQL =Slope;



                        }
                        else    //只顯示最後一段資料
                        {
                            int ArrayIndex = 0;
                            // The window starts DataInterval samples before the end; with 100
                            // samples in mode 0 it covers indices 70 to 99, copied from position 0
                            // onward through ArrayIndex.
                            int StratIndex = globalVariable.TempData_SQL.size()-DataInterval;
                            int EndIndex =globalVariable.TempData_SQL.size();
                            Double[] TempData = new Double[EndIndex-StratIndex];
                            Integer[] Voltage = new Integer[EndIndex-StratIndex];
                            Integer[] Triaxial = new Integer[EndIndex-StratIndex];
                            Integer[] OutputPower = new Integer[EndIndex-StratIndex];
                            Double[] Inputgas = new Double[EndIndex-StratIndex];

                            String[] TimeDate = new String[EndIndex-StratIndex];
                            String[] Slope = new String[EndIndex-StratIndex];
                            float Range_X ;

                            for (int i = StratIndex ;i<EndIndex;i++){
                                TempData[ArrayIndex] = globalVariable.TempData_SQL.get(i);
                                Voltage[ArrayIndex] = globalVariable.Voltage_SQL.get(i);
                                Triaxial[ArrayIndex] = globalVariable.Triaxial_SQL.get(i);
                                OutputPower[ArrayIndex] = globalVariable.OutputPower_SQL.get(i);
                                Inputgas[ArrayIndex] = globalVariable.Inputgas_SQL.get(i);

                                TimeDate[ArrayIndex]  = "0";
                                Slope[ArrayIndex] = "0";
                                // Labels and slopes use the absolute index i, so times count from
                                // the start of the record. With 100 samples in mode 0 the first
                                // label falls at i = 71, giving 72 / 9 * 1.5 = "12.0", and its
                                // slope start index 63 lies before the window, so it is read from
                                // the full list.
                                if ((i+1)%TimeInterval==0){
                                    TimeDate[ArrayIndex]  = (i+1) /TimeInterval*TimeMin+"";

                                    //取初始X和Y值 或 斜率
                                    Double SlopeStartIndex_Y = globalVariable.TempData_SQL.get(i-TimeInterval+1);
                                    Double SlopeEndIndex_Y = globalVariable.TempData_SQL.get(i);
                                    float SlopeStartIndex_X = (i-TimeInterval+1)/TimeInterval*TimeMin;
                                    float SlopeEndIndex_X = (i+1) /TimeInterval*TimeMin;
                                    Range_X = SlopeEndIndex_X-SlopeStartIndex_X;


                                    if (SlopeStartIndex_Y>SlopeEndIndex_Y){
                                        DecimalFormat df = new DecimalFormat("##0.0");
                                        Double Range_Y = SlopeStartIndex_Y-SlopeEndIndex_Y;
                                        Slope[ArrayIndex] = ""+df.format(Range_Y/(double)Range_X);

                                    }
                                    else if (SlopeStartIndex_Y<SlopeEndIndex_Y)
                                    {
                                        DecimalFormat df = new DecimalFormat("##0.0");
                                        Double Range_Y = SlopeEndIndex_Y-SlopeStartIndex_Y;
                                        Slope[ArrayIndex] = ""+ df.format(Range_Y/(double)Range_X);

                                    }
                                    else
                                    {
                                        Slope[ArrayIndex] = "0.0";
                                    }
                                }
                                ArrayIndex++;
                            }

                            //總斜率
                            //取初始X和Y值 或 斜率
                            Double SlopeStartIndex_Y = globalVariable.TempData_SQL.get(StratIndex );
                            Double SlopeEndIndex_Y = globalVariable.TempData_SQL.get(EndIndex-1);
                            // Uses the same divide-by-6 X span as the whole-record case, taken
                            // from the window ends: 70 / 6 = 11 and 100 / 6 = 16 give a span of 5.
                            // Because DataInterval is at least 30 here, the span is never zero.
                            float SlopeStartIndex_X = StratIndex/6;
                            float SlopeEndIndex_X = EndIndex/6;
                            Range_X = SlopeEndIndex_X-SlopeStartIndex_X;


                            if (SlopeStartIndex_Y>SlopeEndIndex_Y){
                                DecimalFormat df = new DecimalFormat("##0.0");
                                Double Range_Y = SlopeStartIndex_Y-SlopeEndIndex_Y;
                                globalVariable.TotalSlop_SQL = df.format(Range_Y/(double)Range_X);

                            }
                            else if (SlopeStartIndex_Y<SlopeEndIndex_Y)
                            {
                                DecimalFormat df = new DecimalFormat("##0.0");
                                Double Range_Y = SlopeEndIndex_Y-SlopeStartIndex_Y;
                                globalVariable.TotalSlop_SQL = df.format(Range_Y/(double)Range_X);
                            }
                            else
                            {
                                globalVariable.TotalSlop_SQL = "0.0";
                            }
                            // Only the window is published, and it replaces whatever arrays an
                            // earlier read left behind.
                            globalVariable.TempData_ToArray_SQL= TempData;
                            globalVariable.Voltage_ToArray_SQL = Voltage;
                            globalVariable.Triaxial_ToArray_SQL = Triaxial;
                            globalVariable.OutputPower_ToArray_SQL = OutputPower;
                            globalVariable.Inputgas_ToArray_SQL =Inputgas ;


                            globalVariable.TimeData_ToArray_SQL =TimeDate;
                            globalVariable.Slope_ToArray_SQL =Slope;

                        }
                        //跳轉到下一個Fragment SQL紀錄
                        FragmentManager fm=getFragmentManager();
                        // Replaces the content of the fragment_export_base container and records
                        // the step under "Fragment_MuchineTempPicture", so Back returns to this
                        // screen.
                        FragmentTransaction ft=fm.beginTransaction();
                        Fragment_MuchineTempPictureSQL Fragment_MuchineTempPictureSQL=new Fragment_MuchineTempPictureSQL ();

                        ft.replace(R.id.fragment_export_base,Fragment_MuchineTempPictureSQL ,"Fragment_MuchineTempPicture");
                        ft.addToBackStack("Fragment_MuchineTempPicture");
                        ft.commit();


                    }
                });
                dialog_list.show();







                break;
            case R.id.FiveMinSurfaceBtn:

                // Only the mode is stored here; nothing is reloaded until Read is pressed again.
                globalVariable.SurfaceViewModel = 0;

                InitBtnTextColor();
                FiveMinSurfaceBtn.setTextColor(getResources().getColor(R.color.orange));

                break;
            case R.id.FiveteenMinSurfaceViewBtn:

                globalVariable.SurfaceViewModel = 2;

                InitBtnTextColor();
                FiveteenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;

            case R.id.TenMinSurfaceViewBtn:

                globalVariable.SurfaceViewModel = 1;


                InitBtnTextColor();
                TenMinSurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.ThirtySurfaceViewBtn:

                globalVariable.SurfaceViewModel = 3;
                InitBtnTextColor();
                ThirtySurfaceViewBtn.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.CleanBtn:
                // Empties the five live lists that Save writes; the tables already stored in the
                // database are not touched here.
                globalVariable.TempData.clear();;
                globalVariable.VoltageData.clear();
                globalVariable.TriaxialData.clear();
                globalVariable.InputgasData.clear();
                globalVariable.OutputPowerData.clear();
                break;



        }

    }
    private void setBroadcastReceiver() {
        // Listens for both data packets and disconnects, but onReceive handles only the data
        // action, so disconnect broadcasts change nothing here.
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {

                    final byte[] val = intent.getByteArrayExtra("value");
                    if (val != null)
                    {

                        // Each byte becomes unpadded lowercase hex followed by "@", so bytes 0x05
                        // and 0xA2 give "5@a2@"; split drops the trailing empty token, and token i
                        // matches byte i.
                        final StringBuffer stringBuffer = new StringBuffer();
                        for (byte byteChar : val) {
                            int hexChar = byteChar & 0xFF;
                            stringBuffer.append(Integer.toHexString(hexChar) + "@");
                        }
                        System.out.println(stringBuffer);





                        String[] muchine_message = stringBuffer.toString().split("@");
                        // Only packets longer than 17 bytes whose second byte is 0xA2 are handled,
                        // which makes indexes 8 and 17 safe to read.
                        if (muchine_message.length > 17 && muchine_message[1].equals("a2")){



                            // Byte 17 is scaled from the range 0 to 255 to a whole percent with
                            // integer division: 0x80 gives 128 * 100 / 255 = 50, shown as "50%".
                            DevicePower.setText(getText(R.string.NowPower)+""+ hexStringToAlgorism(muchine_message[17])*100/255 +"%");;

                            System.out.println("muchine_message[8]"+hexStringToAlgorism(muchine_message[8]));
                            // A zero in byte 8 shows not heating, and any other value shows
                            // heating.
                            if ( hexStringToAlgorism(muchine_message[8]) == 0){
                                DeviceStatus.setText(getString(R.string.HeaterHeatingStatusText_NotHeating));
                            }
                            else{
                                DeviceStatus.setText(getString(R.string.HeaterHeatingStatusText_Heating));
                            }



                        }

                    }
                }
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }
    // Parses a hexadecimal string into an int
    private static int hexStringToAlgorism(String hex) {
        // Uppercasing lets lowercase tokens such as "a2" parse; each character, read from the
        // right, adds its digit times a power of 16, so "A2" gives 2 + 10 * 16 = 162 and an empty
        // string gives 0.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // Any non-digit is taken as its char code minus 55, which maps 'A' to 'F' onto 10
                // to 15; other characters give values outside that range.
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
