/*
 * Shows a connected Bluetooth LE controller's status and lets the user change its setpoint, buzzer
 * and sensitivity. onCreateView fills the labels from the shared GlobalVariable application
 * object. onClick turns presses into 20-byte frames that start with 0x5b and end with 0x5d, and
 * queues them through MainActivity.mBLEService.AddCmdToList. A broadcast receiver, live from
 * onResume to onPause, parses frames coming back and dispatches on their second byte: 0xa2 status
 * frames, the 0xad pwm reply, the 0xa3 setpoint confirmation and the 0xa6 sensitivity reply.
 * ModelIndex and the per-slot number fields carry the chosen mode and tenths digit from the
 * dialogs to the send button, while GlobalVariable keeps the values that outlive this fragment.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

import java.io.ByteArrayOutputStream;

/**
 * Acts as its own click listener, so every clickable view wired in onCreateView lands in onClick,
 * which tells them apart by view id. The globalVariable field holds the application-wide state
 * object; it is read for icType, HardwareVersion, SetModel, SetTempHistory, FloatTempNumber and
 * device, and written back when a setpoint is sent or a status frame arrives.
 */
public class Fragment_page_1 extends Fragment implements View.OnClickListener {
    //全局參數
    GlobalVariable globalVariable;

    //Layout
    ImageButton ModifyBtn;

    TextView device;
    TextView Sensitivity;
    TextView SetRisingTemperature;
    /**
     * Setpoint text; it is both shown and parsed by ModifyBtn and by the tenths dialog, so the
     * label doubles as the input value.
     */
    TextView ModifyNumber;
    TextView HeaterStatus;
    /**
     * Opens the tenths dialog; the 0xad handler hides it where only whole numbers apply.
     */
    Button TempFloatSetBtn;
    /**
     * Heater fault text; enabled, and so tappable, only while a fault code is on screen.
     */
    TextView HeaterStatusText;
    TextView OverflowStatusText;
    /**
     * Recreated on each onResume and unregistered in onPause, so a receiver exists only while the
     * fragment is resumed.
     */
    private BroadcastReceiver bluetoothReceiver;

    /**
     * Copied from globalVariable.mAppVoltageNumber on every 0xa2 status frame; the 0xad handler
     * does nothing while it is still null, so a status frame must arrive before a pwm reply is
     * used.
     */
    String VoltageNumber;

    /**
     * Holds the buzzer choice between the dialog and ModifyBtn; its text is compared with
     * R.string.Open to pick the byte that is sent.
     */
    TextView BuzzerStatus;
    TextView LogoutBtn;

    private Dialog Loadingdialog;
    /**
     * Digit table for decode: a character's index in this string is its nibble value, so it only
     * covers lowercase hex letters.
     */
    private static String hexString="0123456789abcdef";
    /**
     * Buzzer state read once in onCreateView to pick the initial label; later changes go through
     * the label.
     */
    boolean Buzzer;

    Button ModelBtn;

    /**
     * Set after the first 0xa2 frame queues the 0xad request; nothing in this class clears it, so
     * that request goes out once per fragment instance.
     */
    boolean CmdLock=false;
    /**
     * Setpoint slot in use, 0, 1 or 2, mirrored from globalVariable.SetModel and written as byte 4
     * of the 0xa3 frame.
     */
    int ModelIndex=0;
    /**
     * Whole-plus-tenths value per slot, filled from saved history or from the tenths dialog.
     */
    float ModifyNumber_1=0;
    float ModifyNumber_2=0;
    float ModifyNumber_3=0;
    /**
     * Per-slot whole values taken from history when HardwareVersion is below 9, where no tenths
     * digit is kept.
     */
    int IntModifyNumber_1=0;
    int IntModifyNumber_2=0;
    int IntModifyNumber_3=0;
    /**
     * Tenths digit per slot, 0 to 9; the dialog stores 0.5 as 5 and ModifyBtn sends it as byte 5
     * of the 0xa3 frame on hardware version 9 or newer.
     */
    int FloatModifyNumber_1=0;
    int FloatModifyNumber_2=0;
    int FloatModifyNumber_3=0;

    /**
     * Set to true whenever ModifyBtn starts building a setpoint frame.
     */
    boolean SetTempLock=false;
    /**
     * True while a fault code is on screen, so later fault frames leave the text alone until a
     * frame with bytes 14 to 16 all zero clears it.
     */
    private boolean HeaterStatusLock=false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Fragment_page_1() {

    }


    /**
     * Inflates the page, wires listeners and fills labels from globalVariable. For icType 2801 the
     * setpoint text itself is not set here and is filled later by the 0xad and 0xa3 handlers;
     * other types get it straight away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View mFragment_page_1 = inflater.inflate(R.layout.fragment_page_1, container, false);
        ModifyBtn =mFragment_page_1.findViewById(R.id.ModifyBtn);

        device =(TextView)mFragment_page_1.findViewById(R.id.device);
        Sensitivity =(TextView)mFragment_page_1.findViewById(R.id.Sensitivity);
        SetRisingTemperature =(TextView)mFragment_page_1.findViewById(R.id.SetRisingTemperature);
        ModifyNumber =(TextView)mFragment_page_1.findViewById(R.id.ModifyNumber);
        HeaterStatus =(TextView)mFragment_page_1.findViewById(R.id.HeaterStatus);
        TempFloatSetBtn = (Button) mFragment_page_1.findViewById(R.id.TempFloatSetBtn);
        HeaterStatusText =(TextView)mFragment_page_1.findViewById(R.id.HeaterStatusText);
        OverflowStatusText=(TextView)mFragment_page_1.findViewById(R.id.OverflowStatusText);

        BuzzerStatus =(TextView)mFragment_page_1.findViewById(R.id.BuzzerStatus);
        // Six views here, plus ModelBtn and LogoutBtn below, share this fragment as their click
        // listener.
        BuzzerStatus.setOnClickListener(this);
        HeaterStatusText.setOnClickListener(this);
        Sensitivity.setOnClickListener(this);
        ModifyBtn.setOnClickListener(this);
        ModifyNumber.setOnClickListener(this);
        TempFloatSetBtn.setOnClickListener(this);

        ModelBtn=(Button)mFragment_page_1.findViewById(R.id.ModelBtn);
        ModelBtn.setOnClickListener(this);

        LogoutBtn=(TextView)mFragment_page_1.findViewById(R.id.LogoutBtn);
        LogoutBtn.setOnClickListener(this);

        // The cast requires the application class to be GlobalVariable, otherwise it throws
        // ClassCastException; getActivity() is attached while onCreateView runs.
        globalVariable = (GlobalVariable)getActivity().getApplicationContext();

        // For icType 2801 the saved SetModel picks which slot gets the saved setpoint; below
        // hardware version 9 only the whole number is kept, otherwise the tenths digit too. A
        // SetModel outside 0 to 2 leaves ModelIndex at 0 and sets no mode label.
        if(globalVariable.icType==2801)
        {
            if(globalVariable.SetModel==0)
            {
                ModelIndex=0;
                if(globalVariable.HardwareVersion<9)
                {
                    IntModifyNumber_1=globalVariable.SetTempHistory;
                }
                else
                {
                    ModifyNumber_1=globalVariable.SetTempHistory;
                    FloatModifyNumber_1=globalVariable.FloatTempNumber;
                }
                SetRisingTemperature.setText(R.string.Chose_2);
            }
            else if(globalVariable.SetModel==1)
            {
                ModelIndex=1;
                if(globalVariable.HardwareVersion<9)
                {
                    IntModifyNumber_2=globalVariable.SetTempHistory;
                }
                else
                {
                    ModifyNumber_2=globalVariable.SetTempHistory;
                    FloatModifyNumber_2=globalVariable.FloatTempNumber;
                }
                SetRisingTemperature.setText(R.string.Chose_3);
            }
            else if(globalVariable.SetModel==2)
            {
                ModelIndex=2;
                if(globalVariable.HardwareVersion<9)
                {
                    IntModifyNumber_3=globalVariable.SetTempHistory;
                }
                else
                {
                    ModifyNumber_3=globalVariable.SetTempHistory;
                    FloatModifyNumber_3=globalVariable.FloatTempNumber;
                }
                SetRisingTemperature.setText(R.string.Chose_4);
            }
        }
        else
        {
            // Any other icType always uses slot 1 and shows whole and tenths joined, for example
            // SetTempHistory 25 and FloatTempNumber 5 give "25.5".
            ModelIndex=1;
            ModifyNumber_2=globalVariable.SetTempHistory;
            FloatModifyNumber_2=globalVariable.FloatTempNumber;
            SetRisingTemperature.setText(R.string.Chose_3);
            ModifyNumber.setText(globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber);
        }


        // Device index 0 to 3 is shown as A to D; any other value keeps the layout's text.
        if(globalVariable.device==0)
        {
            device.setText("A");
        }
        else if(globalVariable.device==1)
        {
            device.setText("B");
        }
        else if(globalVariable.device==2)
        {
            device.setText("C");
        }
        else if(globalVariable.device==3)
        {
            device.setText("D");
        }

        // Rebuilds the level from the start and stop change amounts kept in page_2: (1,1) is 1,
        // (2,1) is 2, (3,2) is 3 and (4..9,3) is 4..9, the same pairs ModifyBtn sends. Any other
        // pair shows "error".
        if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==1&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==1)
        {
            Sensitivity.setText("1");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==2&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==1)
        {
            Sensitivity.setText("2");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==3&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==2)
        {
            Sensitivity.setText("3");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==4&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("4");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==5&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("5");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==6&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("6");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==7&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("7");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==8&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("8");
        }
        else if(globalVariable.page_2.get_WriteTriaxial_AmountOfChange()==9&&globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange()==3)
        {
            Sensitivity.setText("9");
        }
        else
        {
            Sensitivity.setText("error");
        }


        // The label comes from the saved machine setting; from here on the label text, not this
        // field, decides what ModifyBtn sends.
        Buzzer=globalVariable.muchineSetUpPageTwo.get_mBuzzerStatus();
        if(Buzzer)
        {
            BuzzerStatus.setText(getString(R.string.Open));
        }
        else
        {
            BuzzerStatus.setText(getString(R.string.Close));
        }

        return mFragment_page_1;
    }

    /**
     * After saving state the fragment marks itself user-visible again through
     * setUserVisibleHint(true).
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    /**
     * Registers a new receiver on every resume; it pairs with the unregister in onPause so each
     * registration is removed before the next one is made.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frames from updating views while the fragment is not resumed; it relies on
        // onResume having registered bluetoothReceiver, as the lifecycle orders it.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Dispatches on the clicked view id. The ModifyBtn case sends buzzer, sensitivity and setpoint
     * frames in that order from one click; the other cases open sub-pages or dialogs, send a
     * single frame or end the app.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.Sensitivity:
            {
                if (!Sensitivity.getText().toString().equals("error")) { // no level matched: keep the stored one
                    // Stores the level shown on screen in the shared object before the sensitivity
                    // page opens.
                    globalVariable.sensitivity = Integer.parseInt(Sensitivity.getText().toString());
                }

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment_setup_sensitivity fragment_setup_sensitivity = new Fragment_setup_sensitivity();
                // add stacks the new page over fragment_base instead of replacing this one, and
                // addToBackStack lets Back pop it to show this page again.
                ft.add(R.id.fragment_base, fragment_setup_sensitivity, "fragment_base");
                ft.addToBackStack("fragment_base");
                ft.commit();
            }
            break;
            case R.id.BuzzerStatus:
            {
                // The dialog only changes the label; nothing reaches the device until ModifyBtn
                // compares the label with R.string.Open.
                final String[] onoff ={getString(R.string.Open),getString(R.string.Close)};
                AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                dialog_list.setItems(onoff,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        BuzzerStatus.setText(onoff[which]);

                    }
                });

                dialog_list.show();
            }
            break;
            case R.id.LogoutBtn:
            {
                // Disconnects from the saved address and clears the service's pending handler
                // tasks before System.exit(0) ends the whole process, so the break after it is
                // never reached.
                MainActivity.mBLEService.disConnect(globalVariable.BluetoothAddress);
                MainActivity.mBLEService.ServiceRemoveAllHandlerRunnable();

                System.exit(0);
            }
            break;
            case R.id.ModelBtn:
            {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment_mode_design fragment_mode_design = new Fragment_mode_design();
                // Same add-and-back-stack pattern as the sensitivity page.
                ft.add(R.id.fragment_base, fragment_mode_design, "fragment_base");
                ft.addToBackStack("fragment_base");
                ft.commit();
            }
            break;
            case R.id.HeaterStatusText:
            {
                // Frame layout shared by all commands here: 0x5b start byte, command byte 0xcb,
                // zero payload, 0x5d end byte, 20 bytes in all.
                byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xcb,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};

                MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);

                // The text stays disabled and orange until a status frame redraws it: an all-clear
                // frame turns it black, while new fault frames leave it as is because
                // HeaterStatusLock is still set from the fault that enabled it.
                HeaterStatusText.setEnabled(false);
                HeaterStatusText.setTextColor(getResources().getColor(R.color.orange));
            }
            break;
            case R.id.ModifyNumber:
            {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment_setup_temp fragment_setup_temp = new Fragment_setup_temp();
                ft.add(R.id.fragment_base, fragment_setup_temp, "fragment_base");
                ft.addToBackStack("fragment_base");
                ft.commit();
            }
            break;
            case R.id.ModifyBtn:
            {

                // Buzzer byte 2 is 0x01 when the label reads Open and 0x00 otherwise; the saved
                // setting becomes "1" or "0" at once, without waiting for a reply.
                if(BuzzerStatus.getText().toString().equals(getString(R.string.Open)))
                {
                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xb8,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("1");
                }
                else
                {
                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xb8,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("0");
                }


                //Sensitivity
                if(Sensitivity.getText().toString().equals("1"))
                {
                    // Each level maps to start and stop change amounts as decoded in onCreateView.
                    // The 0xa6 frame carries 0x01 in byte 2, then sampling time, start, stop time,
                    // stop and start time in bytes 3 to 7, each cut to its low 8 bits. A label of
                    // "error" or any other text matches no branch and sends no sensitivity frame.
                    int start=1,stop=1;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("2"))
                {
                    int start=2,stop=1;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("3"))
                {
                    // Level 3 is the only level with stop 2.
                    int start=3,stop=2;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("4"))
                {
                    // Levels 4 to 9 all use stop 3; only start changes.
                    int start=4,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("5"))
                {
                    int start=5,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("6"))
                {
                    int start=6,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("7"))
                {
                    int start=7,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("8"))
                {
                    int start=8,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }
                else if(Sensitivity.getText().toString().equals("9"))
                {
                    int start=9,stop=3;
                    int start_time=globalVariable.page_2.get_WriteTriaxial_StartTime();
                    int stop_time=globalVariable.page_2.get_WriteTriaxial_StopTime();
                    int sampling_time=globalVariable.page_2.get_SamplingTime();

                    byte[] ModifyTempCmd = {(byte)0x5b, (byte)0xa6,(byte)0x01,(byte)(sampling_time&0xFF),(byte)(start&0xFF),(byte)(stop_time&0xFF), (byte)(stop&0xFF),(byte)(start_time&0xFF),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                }

                // Setpoint frame 0xa3: bytes 2 and 3 hold the whole value big-endian, byte 4 the
                // slot, and on hardware version 9 or newer byte 5 holds the tenths digit and byte
                // 6 the device index.
                if(globalVariable.icType==2801)
                {
                    if(ModelIndex==0)
                    {
                        // Empty text shows InputTempError and sends no setpoint; text that is not
                        // a number makes Float.valueOf throw NumberFormatException.
                        if(ModifyNumber.getText()!=null&&!ModifyNumber.getText().toString().equals(""))
                        {
                            float ModifyTempNumber = Float.valueOf(ModifyNumber.getText().toString());
                            if (ModifyTempNumber >=0) {

                                // Drops the fraction: "25.5" becomes 25, sent as 0x00 0x19, while
                                // on newer hardware the .5 travels separately as
                                // FloatModifyNumber_1 = 5 in byte 5.
                                ModifyTempNumber=(int) ModifyTempNumber;
                                SetTempLock=true;
                                if(globalVariable.HardwareVersion<9)
                                {
                                    // Older hardware gets only the whole value, with bytes 4 to 7
                                    // zero, so the slot byte reads 0 here.
                                    byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                    globalVariable.SetTempHistory = (int) ModifyTempNumber;
                                    globalVariable.SetModel = ModelIndex;
                                }
                                else
                                {
                                    if (ModelIndex == 0) {

                                  byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (0 & 0xFF), (byte) (FloatModifyNumber_1 & 0xFF), (byte) (globalVariable.device & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                        // The shared values change only after the frame is queued;
                                        // the 0xa3 handler later redraws the page from exactly
                                        // these values.
                                        globalVariable.FloatTempNumber=FloatModifyNumber_1;
                                        globalVariable.SetModel = ModelIndex;
                                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                                    }
                                }
                            } else {
                                // Negative input shows a toast and queues no setpoint frame.
                                Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                                toast.show();

                            }
                        }
                        else
                        {

                            Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
                    else if(ModelIndex==1)
                    {
                        if(ModifyNumber.getText()!=null&&!ModifyNumber.getText().toString().equals(""))
                        {
                            float ModifyTempNumber = Float.valueOf(ModifyNumber.getText().toString());
                            if (ModifyTempNumber >=0) {


                                // Slot 1 repeats the slot 0 path with byte 4 set to 1 and the
                                // tenths taken from FloatModifyNumber_2.
                                ModifyTempNumber=(int) ModifyTempNumber;
                                SetTempLock=true;
                                if(globalVariable.HardwareVersion<9)
                                {
                                    byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (1 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                    globalVariable.SetTempHistory=(int) ModifyTempNumber;
                                    globalVariable.SetModel = ModelIndex;
                                }
                                else
                                {
                                    if (ModelIndex == 1) {
                                  byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (1 & 0xFF), (byte) (FloatModifyNumber_2 & 0xFF), (byte) (globalVariable.device & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                        globalVariable.FloatTempNumber=FloatModifyNumber_2;
                                        globalVariable.SetModel = ModelIndex;
                                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                                    }
                                }

                            } else {

                                Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                                toast.show();

                            }
                        }
                        else
                        {

                            Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                            toast.show();

                        }

                    }
                    else if(ModelIndex==2)
                    {
                        if(ModifyNumber.getText()!=null&&!ModifyNumber.getText().toString().equals(""))
                        {
                            // Slot 2 reads the input as a percentage and converts it to a duty
                            // value before framing it.
                            double ModifyTempNumber = Double.valueOf(ModifyNumber.getText().toString());
                            if (ModifyTempNumber >=0) {


                                ModifyTempNumber=(int) ModifyTempNumber;
                                SetTempLock=true;
                                // History first takes the entered percentage; both hardware
                                // branches below overwrite it with the scaled value that is
                                // actually sent.
                                globalVariable.SetTempHistory=(int) ModifyTempNumber;
                                // percentage -> 0..255 duty value, scaled by 4 above 19 V
                                if((Float.valueOf(globalVariable.mAppVoltageNumber))>19) {
                                    // Example with 50: 50 / 100 * 255 = 127.5, floored to 127,
                                    // times 4 gives 508, sent as 0x01 0xfc.
                                    ModifyTempNumber = (ModifyTempNumber / 100 * 255);
                                    ModifyTempNumber =Math.floor(ModifyTempNumber) * 4;

                                }
                                else {
                                    // Example with 50: 127.5 is cut to 127 when framed and sent as
                                    // 0x00 0x7f; inputs above 100 exceed 255 and spill into the
                                    // high byte.
                                    ModifyTempNumber = (ModifyTempNumber / 100 * 255);
                                }

                                if(globalVariable.HardwareVersion<9)
                                {
                                    byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (2 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                    // History becomes the scaled value, 508 or 127 for 50 percent;
                                    // the 0xa3 handler turns it back into a percentage for
                                    // display.
                                    globalVariable.SetTempHistory = (int) ModifyTempNumber;
                                    globalVariable.SetModel = ModelIndex;
                                }
                                else
                                {
                                          byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) (ModifyTempNumber) >> 8) & 0xFF), (byte) (((int) (ModifyTempNumber) << 0) & 0xFF), (byte) (2 & 0xFF), (byte) (FloatModifyNumber_3 & 0xFF), (byte) (globalVariable.device & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                        globalVariable.SetTempHistory=(int) ModifyTempNumber;
                                        globalVariable.FloatTempNumber=FloatModifyNumber_3;
                                        globalVariable.SetModel = ModelIndex;
                                }

                            } else {

                                Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                                toast.show();

                            }
                        }
                        else
                        {
                            Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
                }
                else
                {
                    // Types other than 2801 send only when ModelIndex is 1, which every path in
                    // this class sets for those types; the slot byte is then 1 and the tenths come
                    // from FloatModifyNumber_2.
                    if(ModifyNumber.getText()!=null&&!ModifyNumber.getText().toString().equals(""))
                    {
                        float ModifyTempNumber = Float.valueOf(ModifyNumber.getText().toString());
                        if (ModifyTempNumber >=0) {


                            ModifyTempNumber=(int) ModifyTempNumber;
                            SetTempLock=true;
                                    if (ModelIndex == 1) {
                                 byte[] ModifyTempCmd = {(byte) 0x5b, (byte) 0xa3, (byte) (((int) ModifyTempNumber >> 8) & 0xFF), (byte) (((int) ModifyTempNumber << 0) & 0xFF), (byte) (1 & 0xFF), (byte) (FloatModifyNumber_2 & 0xFF), (byte) (globalVariable.device & 0xFF), (byte) (0 & 0xFF), (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5d};
                                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                                        globalVariable.FloatTempNumber=FloatModifyNumber_2;
                                        globalVariable.SetModel = ModelIndex;
                                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                                    }


                        } else {

                            Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
                    else
                    {

                        Toast toast = Toast.makeText(getActivity(), getText(R.string.InputTempError), Toast.LENGTH_SHORT);
                        toast.show();

                    }

                }
            }
            break;
            case R.id.TempFloatSetBtn:
            {
                // Builds the ten choices "0.0" to "0.9" for the tenths digit.
                final String[] Temp=new String[10];
                for(int i=0;i<Temp.length;i++)
                {
                    Temp[i]="0."+i;
                }
                AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                dialog_list.setTitle(getString(R.string.Chose_8));
                dialog_list.setItems(Temp,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        // Keeps the whole part of the current text and adds the chosen tenths:
                        // "25.7" with choice "0.5" gives 25 + 0.5 = 25.5. The current text must
                        // parse as a number, or parseFloat throws.
                        float InitTemp_1=(int)(Float.parseFloat(""+ModifyNumber.getText()));
                        float ModifyNumberSet=InitTemp_1+Float.valueOf(Temp[which]);

                        ModifyNumber.setText(""+ModifyNumberSet);

                        // Mirrors the new text into the shared object, as every display path in
                        // this class does.
                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();

                        if(ModelIndex==0)
                        {
                            ModifyNumber_1 =ModifyNumberSet;

                            // The tenths are kept as an integer digit, for example 0.5 * 10 = 5,
                            // which is what ModifyBtn puts in byte 5.
                            int setModifyNumber=(int)(Float.valueOf(Temp[which])*10);
                            FloatModifyNumber_1=setModifyNumber;
                        }
                        else if(ModelIndex==1)
                        {
                            ModifyNumber_2 =ModifyNumberSet;

                            int setModifyNumber=(int)(Float.valueOf(Temp[which])*10);
                            FloatModifyNumber_2=setModifyNumber;
                        }
                        else if(ModelIndex==2)
                        {
                            ModifyNumber_3 =ModifyNumberSet;

                            int setModifyNumber=(int)(Float.valueOf(Temp[which])*10);
                            FloatModifyNumber_3=setModifyNumber;
                        }
                    }
                });

                dialog_list.show();
            }
            break;
        }
    }


    /**
     * Builds and registers a receiver for the BLE service's data and disconnect broadcasts. Data
     * frames are turned into an array of hex strings, one per byte, and each handler below tests
     * the second entry, so one frame can only match one command byte.
     */
    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");



        Log.d("BroadcastReceiver", "BroadcastReceiver");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {

                    // Frames shorter than two bytes carry no command byte and are dropped.
                    byte[] val = intent.getByteArrayExtra("value");
                    if (val == null || val.length < 2) {
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();

                    // Each byte becomes unpadded lowercase hex plus an '@', for example 0x5b 0xa2
                    // 0x0a gives "5b@a2@a@"; split drops the trailing empty piece, so the array
                    // has one entry per byte.
                    for (byte b : val) {
                        int i = b & 0xFF;
                        buffer.append((Integer.toHexString(i)) + "@");
                    }
                    String[] muchine_message = buffer.toString().split("@");
                    // Status frame 0xa2 must have at least 19 bytes, because indexes up to 18 may
                    // be read below.
                    if (muchine_message[1].equals("a2") && muchine_message.length > 18) {

                        // The first status frame after this fragment is created also queues the
                        // 0xad request whose reply is handled further down.
                        if(!CmdLock)
                        {
                            byte[] GetTempCmd = {(byte) 0x5b, (byte) 0xad, (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) (0x00 & 0xFF), (byte) 0x5d};
                            MainActivity.mBLEService.AddCmdToList(GetTempCmd);
                            CmdLock=true;
                        }

                        // Padding to two digits does not change the parsed value:
                        // hexStringToAlgorism of "a" and of "0a" both give 10.
                        if (muchine_message[2].length() < 2)
                            muchine_message[2] = "0" + muchine_message[2];
                        if (muchine_message[3].length() < 2)
                            muchine_message[3] = "0" + muchine_message[3];

                        // Byte 2 picks the heater text: 0 and 1 both show HeaterStatus_1, 2 to 5
                        // show HeaterStatus_2 to HeaterStatus_5, and other values keep the
                        // previous text.
                        if (hexStringToAlgorism(muchine_message[2])==0x00)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_1));

                        }
                        else if (hexStringToAlgorism(muchine_message[2])==0x01)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_1));

                        }
                        else if (hexStringToAlgorism(muchine_message[2])==0x02)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_2));
                        }
                        else if (hexStringToAlgorism(muchine_message[2])==0x03)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_3));
                        }
                        else if (hexStringToAlgorism(muchine_message[2])==0x04)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_4));
                        }
                        else if (hexStringToAlgorism(muchine_message[2])==0x05)
                        {
                            HeaterStatus.setText(getString(R.string.HeaterStatus_5));
                        }
                        if (muchine_message[12].length() < 2)
                            muchine_message[12] = "0" + muchine_message[12];
                        if (muchine_message[13].length() < 2)
                            muchine_message[13] = "0" + muchine_message[13];
                        // Snapshot of the supply voltage that the 0xad handler later compares with
                        // 19.
                        VoltageNumber = globalVariable.mAppVoltageNumber;

                        // Bytes 14, 15 and 16 are fault flags; when all three are zero the normal
                        // text is shown, the text is disabled and the lock released.
                        if(hexStringToAlgorism(muchine_message[14])==0x0&&hexStringToAlgorism(muchine_message[15])==0x0&&hexStringToAlgorism(muchine_message[16])==0x0) {
                            HeaterStatusText.setText(getString(R.string.HeaterNomalText));
                            HeaterStatusText.setTextColor(getResources().getColor(R.color.colorBlack));
                            HeaterStatusText.setEnabled(false);
                            HeaterStatusLock=false;

                        }
                        else
                        {
                            // Only the first fault frame after a release draws the code, built
                            // from the flags that are non-zero, for example bytes 14 and 16 set
                            // give ":13"; the text is enabled so a tap sends the 0xcb frame.
                            if(!HeaterStatusLock) {
                                String error_code="";
                                if(hexStringToAlgorism(muchine_message[14])!=0x0)
                                {
                                    error_code+="1";
                                }
                                if(hexStringToAlgorism(muchine_message[15])!=0x0)
                                {
                                    error_code+="2";
                                }
                                if(hexStringToAlgorism(muchine_message[16])!=0x0)
                                {
                                    error_code+="3";
                                }
                                HeaterStatusText.setText(getString(R.string.HeaterErrorText)+":"+error_code);
                                HeaterStatusText.setTextColor(getResources().getColor(R.color.colorAccent));
                                HeaterStatusText.setEnabled(true);
                                HeaterStatusLock=true;
                            }
                        }
                        // Byte 7 values 0, 1 and 2 pick the low, centre and high level texts;
                        // other values keep the old text.
                        if (hexStringToAlgorism(muchine_message[7])==0x00)
                        {
                            OverflowStatusText.setText(getString(R.string.LeveldetectionTitle_Low));
                            OverflowStatusText.setEnabled(false);
                        }
                        else if (hexStringToAlgorism(muchine_message[7])==0x01)
                        {
                            OverflowStatusText.setText(getString(R.string.LeveldetectionTitle_Center));
                            OverflowStatusText.setEnabled(false);
                        }
                        else if (hexStringToAlgorism(muchine_message[7])==0x02)
                        {
                            OverflowStatusText.setText(getString(R.string.LeveldetectionTitle_Heigh));
                            OverflowStatusText.setEnabled(false);
                        }

                        // For icType 2860 the setpoint comes from the status frame itself: byte 5
                        // is the whole part and byte 18 the tenths, so 0x19 and 0x05 show "25.5",
                        // and slot 1 is forced.
                        if(globalVariable.icType==2860)
                        {
                            ModelIndex=1;
                            globalVariable.SetTempHistory=hexStringToAlgorism(muchine_message[5]);
                            globalVariable.FloatTempNumber=hexStringToAlgorism(muchine_message[18]);
                            // Keeps mAppModifyNumber equal to the shown text.
                            globalVariable.mAppModifyNumber=globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber;
                            ModifyNumber.setText(globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber);

                        }
                    }
                    // Reply to the 0xad request: byte 3 is a raw pwm reading, scaled according to
                    // the voltage saved from the last status frame; the same handler then redraws
                    // the setpoint text from the shared values.
                    if (muchine_message[1].equals("ad") && muchine_message.length > 3)
                    {
                        if(VoltageNumber!=null)
                        {
                            if((Float.valueOf(VoltageNumber))>19) {
                                // Above 19 V a reading over 140 is capped at level 14; otherwise
                                // it is divided by 4 and bucketed into levels 1 to 14, for example
                                // 40 / 4 = 10 falls in (7, 10] and gives 4, and 140 / 4 = 35 gives
                                // 14, so every reading up to 140 lands in a bucket.
                                if(hexStringToAlgorism(muchine_message[3])>140)
                                {
                                    globalVariable.pwm= 14;
                                }
                                else
                                {
                                    double tmp_pwm = hexStringToAlgorism(muchine_message[3]);
                                    tmp_pwm=tmp_pwm/4;

                                    if(tmp_pwm>=0&&tmp_pwm<=2)
                                    {
                                        tmp_pwm=1;
                                    }
                                    else if(tmp_pwm>2&&tmp_pwm<=5)
                                    {
                                        tmp_pwm=2;
                                    }
                                    else if(tmp_pwm>5&&tmp_pwm<=7)
                                    {
                                        tmp_pwm=3;
                                    }
                                    else if(tmp_pwm>7&&tmp_pwm<=10)
                                    {
                                        tmp_pwm=4;
                                    }
                                    else if(tmp_pwm>10&&tmp_pwm<=12)
                                    {
                                        tmp_pwm=5;
                                    }
                                    else if(tmp_pwm>12&&tmp_pwm<=15)
                                    {
                                        tmp_pwm=6;
                                    }
                                    else if(tmp_pwm>15&&tmp_pwm<=17)
                                    {
                                        tmp_pwm=7;
                                    }
                                    else if(tmp_pwm>17&&tmp_pwm<=20)
                                    {
                                        tmp_pwm=8;
                                    }
                                    else if(tmp_pwm>20&&tmp_pwm<=22)
                                    {
                                        tmp_pwm=9;
                                    }
                                    else if(tmp_pwm>22&&tmp_pwm<=25)
                                    {
                                        tmp_pwm=10;
                                    }
                                    else if(tmp_pwm>25&&tmp_pwm<=28)
                                    {
                                        tmp_pwm=11;
                                    }
                                    else if(tmp_pwm>28&&tmp_pwm<=30)
                                    {
                                        tmp_pwm=12;
                                    }
                                    else if(tmp_pwm>30&&tmp_pwm<=33)
                                    {
                                        tmp_pwm=13;
                                    }
                                    else if(tmp_pwm>33&&tmp_pwm<=35)
                                    {
                                        tmp_pwm=14;
                                    }

                                    // Logs the level to standard output before storing it as an
                                    // int in globalVariable.pwm.
                                    System.out.println("pwm:"+tmp_pwm);
                                    globalVariable.pwm = (int)tmp_pwm;
                                }
                                // In slot 2 the history holds a scaled duty value, so it is shown
                                // divided by 4 and rounded up, for example 508 gives 127; older
                                // hardware hides the tenths button and shows only the whole
                                // number.
                                if(globalVariable.SetModel==2)
                                {
                                    int ShownSetTemp = (int)Math.ceil((double)globalVariable.SetTempHistory/4);
                                    if(globalVariable.HardwareVersion<9)
                                    {
                                        TempFloatSetBtn.setVisibility(View.GONE);
                                        ModifyNumber.setText("" + ShownSetTemp);
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();

                                    }
                                    else
                                    {
                                        TempFloatSetBtn.setVisibility(View.VISIBLE);
                                        ModifyNumber.setText(
                                                ShownSetTemp
                                                        +"."+globalVariable.FloatTempNumber
                                        );
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                    }
                                }
                                else if(globalVariable.SetModel==1)
                                {
                                    // Slots 0 and 1 show the history value itself; the tenths are
                                    // appended and the tenths button shown, except for icType 2801
                                    // below hardware version 9.
                                    if(globalVariable.icType==2801)
                                    {
                                        if(globalVariable.HardwareVersion<9)
                                        {
                                            TempFloatSetBtn.setVisibility(View.GONE);
                                            ModifyNumber.setText("" + globalVariable.SetTempHistory);
                                            globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();

                                        }
                                        else
                                        {
                                            TempFloatSetBtn.setVisibility(View.VISIBLE);
                                            ModifyNumber.setText(
                                                    globalVariable.SetTempHistory
                                                            +"."+globalVariable.FloatTempNumber
                                            );
                                            globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                        }
                                    }
                                    else
                                    {
                                        TempFloatSetBtn.setVisibility(View.VISIBLE);
                                        ModifyNumber.setText(
                                                globalVariable.SetTempHistory
                                                        +"."+globalVariable.FloatTempNumber
                                        );
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                    }
                                }
                                else
                                {
                                    if(globalVariable.HardwareVersion<9)
                                    {
                                        TempFloatSetBtn.setVisibility(View.GONE);
                                        ModifyNumber.setText("" + globalVariable.SetTempHistory);
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();

                                    }
                                    else
                                    {
                                        TempFloatSetBtn.setVisibility(View.VISIBLE);
                                        ModifyNumber.setText(
                                                globalVariable.SetTempHistory
                                                        +"."+globalVariable.FloatTempNumber
                                        );
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                    }
                                }
                            }
                            else
                            {

                                // At 19 V or below byte 3 becomes a rounded percent of 255, for
                                // example 128 / 255 * 100 = 50.2 gives 50.
                                double tmp_pwm=(hexStringToAlgorism(muchine_message[3]));
                                tmp_pwm=(tmp_pwm / (double) 255) * (double) 100;
                                tmp_pwm=(int) Math.round(tmp_pwm);
                                System.out.println("pwm:"+tmp_pwm);
                                globalVariable.pwm = (int)tmp_pwm;

                                // This branch ignores SetModel and shows the history value
                                // unconverted, with tenths on newer hardware or non-2801 types.
                                if(globalVariable.icType==2801)
                                {
                                    if(globalVariable.HardwareVersion<9)
                                    {
                                        TempFloatSetBtn.setVisibility(View.GONE);
                                        ModifyNumber.setText(""+globalVariable.SetTempHistory);
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                    }
                                    else
                                    {
                                        TempFloatSetBtn.setVisibility(View.VISIBLE);
                                        ModifyNumber.setText(
                                                globalVariable.SetTempHistory
                                                +"."+globalVariable.FloatTempNumber
                                        );
                                        globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                    }
                                }
                                else
                                {
                                    TempFloatSetBtn.setVisibility(View.VISIBLE);
                                    ModifyNumber.setText(
                                            globalVariable.SetTempHistory
                                                    +"."+globalVariable.FloatTempNumber
                                    );
                                    globalVariable.mAppModifyNumber=ModifyNumber.getText().toString();
                                }

                            }
                        }

                    }
                    // Confirmation of a setpoint write: rebuilds the slot fields, mode label and
                    // shown number from the values ModifyBtn stored, redraws the device letter and
                    // toasts Chose_16; only byte 1 is read, so no length check is used.
                    if (muchine_message[1].equals("a3"))
                    {

                        if(globalVariable.icType==2801)
                        {
                            if(globalVariable.SetModel==0)
                            {
                                ModelIndex=0;
                                if(globalVariable.HardwareVersion<9)
                                {
                                    IntModifyNumber_1=globalVariable.SetTempHistory;
                                }
                                else
                                {
                                    ModifyNumber_1=globalVariable.SetTempHistory;
                                    FloatModifyNumber_1=globalVariable.FloatTempNumber;
                                }
                                SetRisingTemperature.setText(R.string.Chose_2);

                                if(globalVariable.HardwareVersion<9)
                                {
                                    ModifyNumber.setText(""+globalVariable.SetTempHistory);
                                }
                                else
                                {
                                    ModifyNumber.setText(globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber);
                                }
                            }
                            else if(globalVariable.SetModel==1)
                            {
                                ModelIndex=1;
                                if(globalVariable.HardwareVersion<9)
                                {
                                    IntModifyNumber_2=globalVariable.SetTempHistory;
                                }
                                else
                                {
                                    ModifyNumber_2=globalVariable.SetTempHistory;
                                    FloatModifyNumber_2=globalVariable.FloatTempNumber;
                                }
                                SetRisingTemperature.setText(R.string.Chose_3);

                                if(globalVariable.HardwareVersion<9)
                                {
                                    ModifyNumber.setText(""+globalVariable.SetTempHistory);
                                }
                                else
                                {
                                    ModifyNumber.setText(globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber);
                                }
                            }
                            else if(globalVariable.SetModel==2)
                            {
                                ModelIndex=2;
                                if(globalVariable.HardwareVersion<9)
                                {
                                    IntModifyNumber_3=globalVariable.SetTempHistory;
                                }
                                else
                                {
                                    ModifyNumber_3=globalVariable.SetTempHistory;
                                    FloatModifyNumber_3=globalVariable.FloatTempNumber;
                                }
                                SetRisingTemperature.setText(R.string.Chose_4);
                                if(globalVariable.HardwareVersion<9)
                                {
                                    // Slot 2 turns the stored duty value back into a percentage
                                    // rounded up: above 19 V, 508 / 255 * 100 = 199.2, divided by
                                    // 4 and rounded up gives 50; at or below 19 V, 127 gives 49.8,
                                    // rounded up to 50, so a 50 percent setpoint reads back as 50
                                    // either way.
                                    if((Float.valueOf(globalVariable.mAppVoltageNumber))>19) {
                                        double ModifySafeNumber = (globalVariable.SetTempHistory / (double) 255) * (double) 100;
                                        ModifySafeNumber = Math.ceil(ModifySafeNumber / (double) 4);
                                        ModifyNumber.setText("" + (int) ModifySafeNumber);
                                    }
                                    else {
                                        double ModifySafeNumber = (globalVariable.SetTempHistory/ (double) 255) * (double) 100;
                                        ModifySafeNumber = Math.ceil(ModifySafeNumber);
                                        ModifyNumber.setText("" + (int) ModifySafeNumber);
                                    }
                                }
                                else
                                {
                                    if((Float.valueOf(globalVariable.mAppVoltageNumber))>19) {
                                        double ModifySafeNumber = (globalVariable.SetTempHistory / (double) 255) * (double) 100;
                                        ModifySafeNumber = Math.ceil(ModifySafeNumber / (double) 4);
                                        ModifyNumber.setText((int) ModifySafeNumber+"."+globalVariable.FloatTempNumber);
                                    }
                                    else {
                                        double ModifySafeNumber = (globalVariable.SetTempHistory/ (double) 255) * (double) 100;
                                        ModifySafeNumber = Math.ceil(ModifySafeNumber);
                                        ModifyNumber.setText((int) ModifySafeNumber+"."+globalVariable.FloatTempNumber);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Other types always show slot 1 as whole and tenths joined.
                            ModelIndex=1;
                            ModifyNumber_2=globalVariable.SetTempHistory;
                            FloatModifyNumber_2=globalVariable.FloatTempNumber;
                            SetRisingTemperature.setText(R.string.Chose_3);

                            ModifyNumber.setText(globalVariable.SetTempHistory+"."+globalVariable.FloatTempNumber);
                        }
                        // Same A to D mapping as in onCreateView.
                        if(globalVariable.device==0)
                        {
                            device.setText("A");
                        }
                        else if(globalVariable.device==1)
                        {
                            device.setText("B");
                        }
                        else if(globalVariable.device==2)
                        {
                            device.setText("C");
                        }
                        else if(globalVariable.device==3)
                        {
                            device.setText("D");
                        }
                        // The toast is shown after every 0xa3 frame, whichever mode branch ran.
                        Toast toast = Toast.makeText(getActivity(), getText(R.string.Chose_16), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Sensitivity reply: byte 4, the position of the start amount in the outgoing
                    // 0xa6 frame, is shown as the level, and any parsed number is accepted as the
                    // label.
                    if (muchine_message[1].equals("a6") && muchine_message.length > 4)
                    {
                        int senInt = hexStringToAlgorism(muchine_message[4]);
                        Sensitivity.setText(senInt + "");
                    }


                }
            }
        };

        // Registered on the hosting activity, so onPause unregisters it from that same activity.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Turns a string of lowercase hex digit pairs into bytes and then into a String with the
     * platform default charset; for example "4142" gives the bytes 0x41 and 0x42. Each step reads
     * two characters, so the input must have even length.
     */
    public static String decode(String bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        // 将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }

    /**
     * Parses a hex string into an int by walking the digits from the right and adding each digit
     * times 16 to the power of its position; for example "a2" becomes "A2", giving 2 + 10 * 16 =
     * 162. An empty string returns 0.
     */
    public static int hexStringToAlgorism(String hex) {

        // Uppercasing lets the single rule c - 55 map both 'a' to 'f' and 'A' to 'F' to 10 to 15.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            // Math.pow returns a double; the compound += casts the sum back to int on each step.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

}
