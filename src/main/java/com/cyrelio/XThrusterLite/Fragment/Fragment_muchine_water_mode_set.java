/*
 * Shows and changes a machine's water mode over Bluetooth LE. On creation it reads the mode and
 * wait time from the application-wide GlobalVariable object, and shows the wait-time controls only
 * when the mode is 2. Button clicks build 20-byte frames that start with '[', carry command byte
 * 0xc5 and end with ']', then queue them on MainActivity's shared BLE service. Between onResume
 * and onPause a broadcast receiver parses incoming data frames whose second byte is c5 and
 * refreshes the screen from them.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

import java.util.Arrays;

public class Fragment_muchine_water_mode_set extends Fragment implements View.OnClickListener {
    /**
     * Holds the most recently shown dialog so that onPause can dismiss it.
     */
    AlertDialog mAlerDialog;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Hex text of each byte of the last received frame, indexed like the frame, with no leading
     * zeros.
     */
    String[] muchine_message;
    /**
     * Shared application state; the receiver checks it for null before reading it.
     */
    GlobalVariable globalVariable;
    //UI
    EditText waitTime_input;
    Button mode_1,mode_2,mode_close,Write_Wait_Time_Btn;
    ImageButton BackBtn;
    TextView waitTime_title,mode;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View FragmentMuchineWaterModeSet = inflater.inflate(R.layout.fragment_muchine_water_mode_set, container, false);
        if (getActivity()!=null){
            // The cast requires the application class to be GlobalVariable.
            globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        }
        waitTime_input = FragmentMuchineWaterModeSet.findViewById(R.id.waitTime_input);
        mode_1 = FragmentMuchineWaterModeSet.findViewById(R.id.mode_1);
        mode_2 = FragmentMuchineWaterModeSet.findViewById(R.id.mode_2);
        mode_close = FragmentMuchineWaterModeSet.findViewById(R.id.mode_close);
        Write_Wait_Time_Btn = FragmentMuchineWaterModeSet.findViewById(R.id.Write_Wait_Time_Btn);
        BackBtn = FragmentMuchineWaterModeSet.findViewById(R.id.BackBtn);
        waitTime_title = FragmentMuchineWaterModeSet.findViewById(R.id.waitTime_title);
        mode = FragmentMuchineWaterModeSet.findViewById(R.id.mode);
        //UI設定綁定
        mode_1.setOnClickListener(this);
        mode_2.setOnClickListener(this);
        mode_close.setOnClickListener(this);
        Write_Wait_Time_Btn.setOnClickListener(this);
        BackBtn.setOnClickListener(this);
        //創建畫面時呈現目前設定
        int n_mode = globalVariable.muchine_water_mode_set.get_mode();
        // Mode 2 is the only mode that uses a wait time, so the input, its title and its write
        // button are hidden otherwise.
        if (n_mode == 2){
            waitTime_input.setVisibility(View.VISIBLE);
            Write_Wait_Time_Btn.setVisibility(View.VISIBLE);
            waitTime_title.setVisibility(View.VISIBLE);
        }else {
            waitTime_input.setVisibility(View.GONE);
            Write_Wait_Time_Btn.setVisibility(View.GONE);
            waitTime_title.setVisibility(View.GONE);
        }
        // Prepending "" makes a string, because setText given a plain int would treat it as a
        // resource id.
        waitTime_input.setText(""+globalVariable.muchine_water_mode_set.get_waitTime());
        mode.setText(""+n_mode);
        return FragmentMuchineWaterModeSet;
    }
    //綁定藍牙監聽
    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and is paired with the unregister call in
        // onPause.
        setBroadcastReceiver();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver made in onResume and closes any open dialog so it does not
        // outlive the paused screen.
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (mAlerDialog !=null){
            mAlerDialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //設定模式1
            case R.id.mode_1:
                // Frame layout: byte 0 '[', byte 1 command 0xc5, byte 2 sub-command, byte 19 ']',
                // and all other bytes zero.
                byte[] echobuffer = new byte[20];
                Arrays.fill(echobuffer, (byte)0);
                echobuffer[0] = 0x5b;//[
                echobuffer[1] = (byte) 0xc5;
                echobuffer[2] = (byte) 1;
                echobuffer[19] = 0x5d;//]
                // Only queues the command; the screen changes later, when the device answers
                // through the broadcast receiver.
                MainActivity.mBLEService.AddCmdToList(echobuffer);
                break;
            //設定模式2
            case R.id.mode_2:
                echobuffer = new byte[20];
                Arrays.fill(echobuffer, (byte)0);
                echobuffer[0] = 0x5b;//[
                echobuffer[1] = (byte) 0xc5;
                echobuffer[2] = (byte) 2;
                echobuffer[19] = 0x5d;//]
                MainActivity.mBLEService.AddCmdToList(echobuffer);
                break;
            //設定模式關閉
            case R.id.mode_close:
                echobuffer = new byte[20];
                Arrays.fill(echobuffer, (byte)0);
                echobuffer[0] = 0x5b;//[
                echobuffer[1] = (byte) 0xc5;
                // Sub-command 0 turns the water mode off; 1 and 2 select modes 1 and 2.
                echobuffer[2] = (byte) 0;
                echobuffer[19] = 0x5d;//]
                MainActivity.mBLEService.AddCmdToList(echobuffer);
                break;
            //寫入水流持續時間
            case R.id.Write_Wait_Time_Btn:
                if (waitTime_input.getText()!=null){
                    if (!waitTime_input.getText().toString().isEmpty()){
                        int waitTime;
                        try {
                            // Non-digit text or a value outside int range throws, and the catch
                            // maps it to -1 so the range check below rejects it.
                            waitTime = Integer.valueOf(waitTime_input.getText().toString());
                        } catch (NumberFormatException e) {
                            //無法解析時視為超過範圍
                            waitTime = -1;
                        }
                        //判定是否超過範圍
                        if (waitTime>=0 && waitTime<65536){
                            // Accepts 0 to 65535, which fits in two bytes. Sub-command 3 carries
                            // the value low byte first. For example, 300 (0x012C) gives byte 3 =
                            // 0x2C and byte 4 = 0x01.
                            echobuffer = new byte[20];
                            Arrays.fill(echobuffer, (byte)0);
                            echobuffer[0] = 0x5b;//[
                            echobuffer[1] = (byte) 0xc5;
                            echobuffer[2] = 3;
                            //低位
                            echobuffer[3] = (byte) (waitTime & 0xFF);
                            //高位
                            echobuffer[4] = (byte) (waitTime >> 8 & 0XFF);
                            echobuffer[19] = 0x5d;//]
                            MainActivity.mBLEService.AddCmdToList(echobuffer);
                            //清除輸入框焦點
                            waitTime_input.clearFocus();
                            // Confirms the write; the button's listener is empty, so tapping it
                            // only closes the dialog.
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Chose_12)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }else {
                            //超過範圍跳出警告
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_7)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }

                    }else {
                        //輸入為空跳出警告
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_7)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }else {
                    //輸入為空跳出警告
                    mAlerDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.Error_7)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                break;
            //返回上頁
            case R.id.BackBtn:
                // Pops the back stack down to the entry named "fragment_export_base" and removes
                // that entry too.
                getFragmentManager().popBackStack("fragment_export_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    //設定監聽藍牙狀況
    private void setBroadcastReceiver() {
        BluetoothService mBLEService = MainActivity.mBLEService;
        // This action string must match the one the BLE service broadcasts, or no frames arrive
        // here.
        IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        Log.d("BroadcastReceiver","BroadcastReceiver");
        //存取廣播接收器
        bluetoothReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                BluetoothService mBLEService = MainActivity.mBLEService;
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    byte[] val = intent.getByteArrayExtra("value");
                    if (val == null) {
                        return;
                    }
                    // Each byte is masked to its unsigned value, written as unpadded lowercase hex
                    // and followed by '@'. Splitting on '@' then yields one entry per byte, since
                    // split drops the trailing empty piece. For example, bytes 5b c5 02 give "5b",
                    // "c5", "2".
                    StringBuffer buffer = new StringBuffer();
                    for (byte b:val){
                        int i = 0xFF & b;
                        buffer.append(Integer.toHexString(i)+"@");
                    }
                    muchine_message = buffer.toString().split("@");
                    //判定廣播接收
                    if (muchine_message.length > 1 && muchine_message[1].equals("c5") && globalVariable!=null){
                        // Reads the mode stored before this frame, so the visibility below follows
                        // the stored value, not byte 3 of the incoming frame.
                        int n_mode = globalVariable.muchine_water_mode_set.get_mode();
                        if (n_mode == 2){
                            waitTime_input.setVisibility(View.VISIBLE);
                            Write_Wait_Time_Btn.setVisibility(View.VISIBLE);
                            waitTime_title.setVisibility(View.VISIBLE);
                        }else {
                            waitTime_input.setVisibility(View.GONE);
                            Write_Wait_Time_Btn.setVisibility(View.GONE);
                            waitTime_title.setVisibility(View.GONE);
                        }
                        // Indexes 3 to 5 are read below, so at least six entries are required.
                        if(n_mode == 2 && muchine_message.length > 5){
                            // Pads each byte to two hex digits so that joining the high byte
                            // (index 5) and the low byte (index 4) gives a four-digit hex string.
                            // For example, "1" and "2c" become "012c".
                            if (muchine_message[5].length()<2){
                                muchine_message[5] = "0"+muchine_message[5];
                            }
                            if (muchine_message[4].length()<2){
                                muchine_message[4] = "0"+muchine_message[4];
                            }
                            // Stores the raw hex text of byte 3 as the mode.
                            globalVariable.muchine_water_mode_set.set_mode(muchine_message[3]);
                            globalVariable.muchine_water_mode_set.set_waitTime(muchine_message[5]+muchine_message[4]);
                            waitTime_input.setText(""+globalVariable.muchine_water_mode_set.get_waitTime());
                        }
                        // Shows the mode read before set_mode ran, so a mode change carried in
                        // this frame appears only on a later frame.
                        mode.setText(""+n_mode);
                    }
                }
            }
        };
        //註冊廣播接收器
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }
    //16轉10進制
    public static int hexStringToAlgorism(String hex) {
        // Uppercasing lets the letter branch map 'A'..'F' to 10..15 through c - 55, since 'A' is
        // 65.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks from the rightmost character and weights each digit by 16 raised to its distance
        // from the right. For example, "1F" gives 15*1 + 1*16 = 31. An empty string returns 0.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // Any non-digit character takes this branch unchecked, so characters outside A-F
                // also produce a number.
                algorism = c - 55;
            }
            // Math.pow returns a double, and the compound assignment narrows the sum back to int.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
