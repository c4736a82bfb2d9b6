/*
 * Shows, edits and writes three device settings: sampling time, amount of change and move time.
 * The fields start from the cached values in GlobalVariable.muchine_water_triaxial_set. The write
 * button checks each value's range, then hands a 20-byte write frame and after it a read frame to
 * MainActivity.mBLEService. Replies arrive as broadcasts: a frame whose second byte is af and
 * third byte 0 carries the current settings, which go into the cache and back into the fields,
 * while third byte 1 shows a success dialog. The receiver listens only between onResume and
 * onPause.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_Muchine_Water_Triaxial_Set extends Fragment implements View.OnClickListener {

    Button WriteBtn,TriaxialPageCloseBtn;
    private BroadcastReceiver bluetoothReceiver;
    GlobalVariable globalVariable;
    AlertDialog mAlertDialog;
    EditText  SamplingTime, WriteTriaxial_AmountOfChange,WriteTriaxial_StopAmountOfChange, WriteTriaxial_StopTime,Move_Time_EditText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_triaxial_page_2, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        SamplingTime = view.findViewById(R.id.SamplingTime);
        WriteTriaxial_AmountOfChange = view.findViewById(R.id.WriteTriaxial_AmountOfChange);
        WriteTriaxial_StopAmountOfChange = view.findViewById(R.id.WriteTriaxial_StopAmountOfChange);
        WriteTriaxial_StopTime = view.findViewById(R.id.WriteTriaxial_StopTime);
        Move_Time_EditText = view.findViewById(R.id.Move_Time_EditText);
        WriteBtn = view.findViewById(R.id.WriteBtn);
        TriaxialPageCloseBtn = view.findViewById(R.id.TriaxialPageCloseBtn);
        WriteBtn.setOnClickListener(this);
        TriaxialPageCloseBtn.setOnClickListener(this);
        // Concatenating with the empty string turns each cached int into decimal text.
        SamplingTime.setText(""+globalVariable.muchine_water_triaxial_set.get_SamplingTime());
        WriteTriaxial_AmountOfChange.setText(""+globalVariable.muchine_water_triaxial_set.get_WriteTriaxial_AmountOfChange());
        Move_Time_EditText.setText(""+globalVariable.muchine_water_triaxial_set.get_Move_Time());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAlertDialog!=null){
            mAlertDialog.dismiss();
        }
        // Registration in onResume and unregistration here must stay paired, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TriaxialPageCloseBtn:
                // Pops every back stack entry down to and including the one named
                // fragment_export_base.
                getFragmentManager().popBackStack("fragment_export_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.WriteBtn:
                // Each value defaults to 0, so an empty field fails its range check below; for
                // example a blank sampling time gives 0, which is outside 5..50, and the
                // WriteTriaxialTimeError dialog appears.
                int Triaxial_SamplingTime = 0, Triaxial_AmountOfChange = 0, Triaxial_Move_Time =0;
                if (SamplingTime.getText() != null && !SamplingTime.getText().toString().equals("")) {
                    Triaxial_SamplingTime = Integer.valueOf(SamplingTime.getText().toString());
                }
                if (WriteTriaxial_AmountOfChange.getText() != null && !WriteTriaxial_AmountOfChange.getText().toString().equals("")) {
                    Triaxial_AmountOfChange = Integer.valueOf(WriteTriaxial_AmountOfChange.getText().toString());
                }
                if (Move_Time_EditText.getText() != null && !Move_Time_EditText.getText().toString().equals("")) {
                    Triaxial_Move_Time = Integer.valueOf(Move_Time_EditText.getText().toString());
                }
                // The checks nest in the order sampling time 5..50, amount of change 1..63, move
                // time 1..255; only the first value out of range is reported, and nothing is sent.
                // All three limits fit in one unsigned byte, so the & 0xff casts below lose no
                // bits; for example 200 is sent as 0xC8.
                if(Triaxial_SamplingTime >= 5 && Triaxial_SamplingTime <= 50){
                    if (Triaxial_AmountOfChange >= 1 && Triaxial_AmountOfChange <= 63){
                        if (Triaxial_Move_Time >= 1 && Triaxial_Move_Time <= 255){
                            // Fixed 20-byte frame: the values sit at index 3 (sampling time), 4
                            // (amount of change) and 7 (move time); index 5 and 6 are sent as
                            // zero, and zero padding fills the rest up to the last byte.
                            byte[] WriteCmd = {0x5B, (byte) 0xAF,
                                    0x01,//表示是寫入命令
                                    (byte) (Triaxial_SamplingTime & 0xff),
                                    (byte) (Triaxial_AmountOfChange & 0xff),
                                    (byte) (0 & 0xff),
                                    (byte) (0 & 0xff),
                                    (byte) (Triaxial_Move_Time & 0xff),
                                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                    0x00, 0x00, 0x00, 0x00, 0x5D};
                            MainActivity.mBLEService.AddCmdToList(WriteCmd);
                            // 寫入後再讀取一次設定
                            byte[] ReadCmd = {0x5B, (byte) 0xAF,
                                    0x00,//表示讀取命令
                                    0x00, 0x00, 0x00, 0x00, 0x00,
                                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                    0x00, 0x00, 0x00, 0x00, 0x5D};
                            // The read frame is queued after the write; a reply to it with third
                            // byte 0 is handled by the receiver below, which updates the cache and
                            // the fields.
                            MainActivity.mBLEService.AddCmdToList(ReadCmd);
                        }else{
                            mAlertDialog =new AlertDialog.Builder(getActivity()).setTitle("")
                                    .setMessage(R.string.WriteTriaxialMoveTimeError)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }
                    }else{
                        mAlertDialog =new AlertDialog.Builder(getActivity()).setTitle("")
                                .setMessage(R.string.WriteTriaxialAmountOfChangeError)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }else{
                    mAlertDialog =new AlertDialog.Builder(getActivity()).setTitle("")
                            .setMessage(R.string.WriteTriaxialTimeError)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                break;
        }
    }

    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    byte[] data = intent.getByteArrayExtra("value");
                    // Payloads shorter than two bytes are dropped.
                    if (data == null || data.length < 2) {
                        return;
                    }
                    // Bytes become lowercase hex with no leading zero, joined by @; for example 5B
                    // AF 00 0A gives the tokens 5b, af, 0 and a, so index 1 matches the AF byte of
                    // the frames above and index 2 holds the read or write value.
                    StringBuffer sb = new StringBuffer();
                    for (byte b : data) {
                        int hex = b & 0xff;
                        sb.append(Integer.toHexString(hex) + "@");
                    }
                    String[] muchine_message;
                    muchine_message = sb.toString().split("@");
                    if(muchine_message[1].equals("af")) {
                        if (muchine_message[2].equals("0")) {
                            // Single-digit tokens get a leading zero, so a becomes 0a;
                            // hexStringToAlgorism returns the same value either way, and only
                            // index 3, 4 and 7 are read afterwards.
                            if (muchine_message[3].length() < 2) {
                                muchine_message[3] = 0 + muchine_message[3];
                            }
                            if (muchine_message[4].length() < 2) {
                                muchine_message[4] = 0 + muchine_message[4];
                            }
                            if (muchine_message[5].length() < 2) {
                                muchine_message[5] = 0 + muchine_message[5];
                            }
                            if (muchine_message[6].length() < 2) {
                                muchine_message[6] = 0 + muchine_message[6];
                            }
                            if (muchine_message[7].length() < 2) {
                                muchine_message[7] = 0 + muchine_message[7];
                            }
                            // Reads the values from the same positions the write frame uses, then
                            // refills the text fields from the cache so the cache and the fields
                            // hold the device's values.
                            globalVariable.muchine_water_triaxial_set.set_SamplingTime(hexStringToAlgorism(muchine_message[3]));
                            globalVariable.muchine_water_triaxial_set.set_WriteTriaxial_AmountOfChange(hexStringToAlgorism(muchine_message[4]));
                            globalVariable.muchine_water_triaxial_set.set_Move_Time(hexStringToAlgorism(muchine_message[7]));
                            SamplingTime.setText("" + globalVariable.muchine_water_triaxial_set.get_SamplingTime());
                            WriteTriaxial_AmountOfChange.setText("" + globalVariable.muchine_water_triaxial_set.get_WriteTriaxial_AmountOfChange());
                            Move_Time_EditText.setText("" + globalVariable.muchine_water_triaxial_set.get_Move_Time());
                        }
                        // A reply with third byte 1 only shows WriteTriaxialSuccess; it changes
                        // neither the cache nor the fields.
                        if (muchine_message[2].equals("1")) {
                            new AlertDialog.Builder(getActivity()).setTitle("")
                                    .setMessage(R.string.WriteTriaxialSuccess)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        }
                    }
                }
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Converts a hex token to int from its last character backwards, adding digit times 16 to the
     * power of its position. Upper-casing first lets the lowercase toHexString tokens work, and
     * letters map through c - 55, so A is 10 and F is 15. For example af becomes AF, giving 15 +
     * 10*16 = 175, and 0a and a both give 10. Math.pow returns a double, and the compound +=
     * narrows the sum back to int.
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
