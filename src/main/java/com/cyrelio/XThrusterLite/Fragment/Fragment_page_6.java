/*
 * Shows a voltage reading and two temperatures, and offers the same reset command as the status
 * page. Between onResume and onPause a broadcast receiver handles BLE data and disconnect intents.
 * Each data frame is converted to per-byte hex strings: an "a1" frame closes the restart spinner,
 * and an "a2" frame of at least 14 bytes refreshes the display. The voltage comes from bytes 12
 * and 13 of the frame, while both temperatures are read from the shared GlobalVariable application
 * object at that moment rather than from the frame.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

import java.text.DecimalFormat;

public class Fragment_page_6 extends Fragment implements View.OnClickListener {
    /**
     * Rebuilt and registered in each onResume and unregistered in onPause; the pair must stay
     * balanced, or unregisterReceiver throws.
     */
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Null until the first reset press; it is dismissed by an "a1" reply or by a disconnect.
     */
    private Dialog RestartDialog;
    TextView DeviceTemperature;
    TextView OutdoorTemperature;
    TextView Voltage;
    GlobalVariable globalVariable;
    Button ResetBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_6, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        Voltage = (TextView) view.findViewById(R.id.Voltage);
        DeviceTemperature = (TextView) view.findViewById(R.id.DeviceTemperature);
        OutdoorTemperature = (TextView) view.findViewById(R.id.OutdoorTemperature);
        ResetBtn = (Button) view.findViewById(R.id.ResetBtn);

        ResetBtn.setOnClickListener(this);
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
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ResetBtn:
                // A 20-byte reset frame. An "a1" reply, or the link dropping, closes the spinner
                // shown below.
                byte[] Reset = {(byte) 0x5B, (byte) 0xAE, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x5D};
                MainActivity.mBLEService.AddCmdToList(Reset);
                RestartDialog = ProgressDialog.show(getActivity(), getString(R.string.Restart), getString(R.string.PleaseWait), true);
                break;
        }
    }

    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED".equals(action) && RestartDialog != null) {
                    RestartDialog.dismiss();
                }
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    byte[] value = intent.getByteArrayExtra("value");
                    if (value == null) {
                        return;
                    }
                    StringBuffer sb = new StringBuffer();
                    for (byte num : value) {
                        // Masking keeps each byte in 0..255, so each entry is one or two lowercase
                        // hex digits with no padding, and 0xA1 compares equal to "a1".
                        int tem = num & 0xff;
                        sb.append(Integer.toHexString(tem) + "@");
                    }
                    // A local array, so each frame is parsed on its own; an empty value array
                    // yields [""] and skips both checks.
                    String[] muchine_message = sb.toString().split("@");

                    if (muchine_message.length > 1 && muchine_message[1].equals("a1")) {

                        if (RestartDialog != null) {
                            RestartDialog.dismiss();
                        }
                    }

                    // A length above 13 is the minimum needed to read bytes 12 and 13; no other
                    // frame bytes are used on this page.
                    if (muchine_message.length > 13 && muchine_message[1].equals("a2")) {

                        // bytes 12 and 13 form a 16-bit raw voltage value (high, low)
                        String VoltageNumber = String.format("%.1f", ((hexStringToAlgorism(muchine_message[12]) * 256 + hexStringToAlgorism(muchine_message[13]))*0.0035/0.0909));
                        // This uses the same conversion as the status page: 0x01 and 0x90 give
                        // 400*0.0035/0.0909 ≈ 15.4, shown as "15.4V" with no title prefix.
                        Voltage.setText(VoltageNumber+"V");

                        DecimalFormat df=new DecimalFormat("###.0");
                        // Adding 0.05 lifts the value by half a tenth before "###.0" keeps one
                        // decimal place: 23.44 becomes 23.49 and prints as "23.5".
                        DeviceTemperature.setText(df.format(globalVariable.DegIn+0.05)+"℃");
                        // The int cast truncates, so adding 0.05 only lifts values lying within
                        // 0.05 below a whole number: 18.97 shows 19, while 18.9 becomes 18.95 and
                        // shows 18.
                        OutdoorTemperature.setText((int)(globalVariable.Input_temp+0.05)+"℃");
                    }
                }
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Same parser as in Fragment_page_5: "1f" becomes "1F", then 15*1 + 1*16 = 31.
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
