/*
 * Lets the user dial a temperature as three digits (tens, units and tenths), seeded from the
 * values last stored in GlobalVariable. On send, it queues 20-byte 0xA3 frames on MainActivity's
 * static BluetoothService. If the shared SetModel is not yet 1, a mode-switch frame is queued
 * first and the method pauses one second before queueing the temperature frame. It then updates
 * SetTempHistory, FloatTempNumber and SetModel, so the next opening of the page shows what was
 * sent. The receiver is registered in onResume and unregistered in onPause as a pair, and every
 * exit pops back through fragment_base.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

public class Fragment_setup_temp extends Fragment implements View.OnClickListener {
    AlertDialog mAlerDialog;
    private ImageButton BackBtn;
    private Button btn_send,btn_cancel;
    private BroadcastReceiver bluetoothReceiver;

    /**
     * The three pickers hold the tens, units and tenths digits, which together cover 0.0 to 99.9.
     */
    private NumberPicker numPicker1,numPicker2,numPicker3;
    private int nowValue1,nowValue2,nowValue3;

    String[] muchine_message;
    GlobalVariable globalVariable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragment = inflater.inflate(R.layout.fragment_setup_temp, container, false);
        if (getActivity() != null)
        {
            globalVariable = (GlobalVariable)getActivity().getApplicationContext();
        }

        //numberpicker
        numPicker1 = (NumberPicker) mFragment.findViewById(R.id.numPicker1);
        // Each picker spans 0–9 because it stands for one decimal digit; the default 2 remains
        // only where initTempValue does not overwrite it.
        numPicker1.setMinValue(0);
        numPicker1.setMaxValue(9);
        numPicker1.setValue(2);
        numPicker1.setTextColor(getResources().getColor(R.color.colorBlack));
        numPicker1.setTextSize(100);

        numPicker2 = (NumberPicker) mFragment.findViewById(R.id.numPicker2);
        numPicker2.setMinValue(0);
        numPicker2.setMaxValue(9);
        numPicker2.setValue(2);
        numPicker2.setTextColor(getResources().getColor(R.color.colorBlack));
        numPicker2.setTextSize(100);

        numPicker3 = (NumberPicker) mFragment.findViewById(R.id.numPicker3);
        numPicker3.setMinValue(0);
        numPicker3.setMaxValue(9);
        numPicker3.setValue(2);
        numPicker3.setTextColor(getResources().getColor(R.color.colorBlack));
        numPicker3.setTextSize(100);

        BackBtn = (ImageButton) mFragment.findViewById(R.id.BackBtn);
        BackBtn.setOnClickListener(this);

        btn_send = (Button) mFragment.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_cancel = (Button) mFragment.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        //初始值
        initTempValue();

        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must undo the registration made in onResume, since a fresh receiver is created on
        // every resume.
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (mAlerDialog != null)
        {
            mAlerDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.BackBtn:
            {
                // The inclusive pop removes fragment_base along with everything above it.
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;
            case R.id.btn_cancel:
            {
                //回到function頁
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;
            case R.id.btn_send:
            {
                // For example, pickers 2, 5 and 7 give TempInt 25 and TempStr "25.7", which
                // setupMechanism parses back into its whole and tenths parts.
                nowValue1 = numPicker1.getValue();
                nowValue2 = numPicker2.getValue();
                nowValue3 = numPicker3.getValue();
                Integer TempInt= nowValue1 *10 + nowValue2;
                String TempStr = TempInt+"."+nowValue3;
                Log.d("Fragment_setup_temp", "onClick TempStr: "+TempStr);

                setupMechanism(TempStr);
                // When a mode switch was needed, this pop runs only after setupMechanism's
                // one-second pause has ended.
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;
        }
    }

    /**
     * Restores digits only when SetModel is already 1; otherwise all three pickers keep 2. For
     * example, SetTempHistory 37 gives 3 and 7. Below hardware version 9 no tenths value is read,
     * so the third picker keeps its default.
     */
    private void initTempValue()
    {
        if(globalVariable.SetModel == 1)
        {
            if(globalVariable.HardwareVersion < 9 )
            {
                numPicker1.setValue(globalVariable.SetTempHistory / 10);
                numPicker2.setValue(globalVariable.SetTempHistory % 10);
            }else
            {
                numPicker1.setValue(globalVariable.SetTempHistory / 10);
                numPicker2.setValue(globalVariable.SetTempHistory % 10);
                numPicker3.setValue(globalVariable.FloatTempNumber );
            }
        }
    }

    /**
     * The mode-switch frame is '[', 0xA3, 0, 0, 1, 0, device, twelve zeros, ']'. SetModel is set
     * to 1 right after queueing it, which is what lets the temperature block below run in the same
     * call.
     */
    private void setupMechanism(String recommend_temp) {
        //尚未為模式 1 時先切換
        if (globalVariable.SetModel != 1) {
            byte[] ModifyTempCmd = {'[', (byte) 0xA3, 0, 0, 1, 0, (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
            globalVariable.SetModel = 1;
            try {
                // Holds the calling thread for one second between queueing the mode switch and the
                // temperature frame; an interrupt only prints the trace and carries on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //設定溫度 recommend_temp
        if (globalVariable.SetModel == 1 && recommend_temp != null && !recommend_temp.equals("")) {
            //將真實溫度轉成需要發射的資料
            float ModifyTempNumber = Float.valueOf(recommend_temp);
            // Picker input is never negative; a negative string would queue nothing and leave the
            // stored values unchanged.
            if(ModifyTempNumber >= 0)
            {
                // Truncating to the whole part lets the tenths digit be found by difference: for
                // "25.7", (int)(25.7×10) − 25×10 = 257 − 250 = 7. The high and low bytes of the
                // whole part fill positions 2 and 3, so 25 becomes 0x00, 0x19.
                ModifyTempNumber = (int) ModifyTempNumber;
                //小數位
                int FloatModifyNumber_2 = (int) (Float.valueOf(recommend_temp) * 10) - ((int) ModifyTempNumber * 10);
                // Only icType 2801 on hardware below version 9 gets the short frame with no tenths
                // or device byte, and FloatTempNumber is left as it was; every other case puts the
                // tenths at position 5 and the device at position 6.
                if (globalVariable.icType == 2801) {
                    if(globalVariable.HardwareVersion < 9 )
                    {
                        byte[] ModifyTempCmd = {'[', (byte) 0xA3, (byte) ((int) ModifyTempNumber >> 8 & 0xFF), (byte) ((int) ModifyTempNumber & 0xFF), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                        globalVariable.SetModel = 1;
                    } else
                    {
                        byte[] ModifyTempCmd = {'[', (byte) 0xA3, (byte) ((int) ModifyTempNumber >> 8 & 0xFF), (byte) ((int) ModifyTempNumber & 0xFF), 1, (byte) (FloatModifyNumber_2 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        // Storing these values lets initTempValue restore the same three digits
                        // the next time the view is created.
                        globalVariable.FloatTempNumber = FloatModifyNumber_2;
                        globalVariable.SetModel = 1;
                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                    }
                } else {
                    byte[] ModifyTempCmd = {'[', (byte) 0xA3, (byte) ((int) ModifyTempNumber >> 8 & 0xFF), (byte) ((int) ModifyTempNumber & 0xFF), 1, (byte) (FloatModifyNumber_2 & 0xFF), (byte) (globalVariable.device  & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.FloatTempNumber = FloatModifyNumber_2;
                    globalVariable.SetModel = 1;
                    globalVariable.SetTempHistory = (int) ModifyTempNumber;
                }
            }
        }
    }

    private void setBroadcastReceiver()
    {
        BluetoothService mBLEService = MainActivity.mBLEService;
        IntentFilter filter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        Log.d("Fragment_setup_temp", "BroadcastReceiver");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };
        // It is registered on the activity, so the unregister in onPause must go through
        // getActivity() as well.
        getActivity().registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Walks the string from its last character, adding digit × 16^position; for example, "2A"
     * gives 10 + 2×16 = 42. Input is upper-cased first, an empty string returns 0, and a sum past
     * Integer.MAX_VALUE saturates there because += narrows the double result back to int.
     */
    public static int hexStringToAlgorism(String hex) {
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
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
