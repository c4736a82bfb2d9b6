/*
 * Shows heater, thermostat and overflow status tiles plus a voltage line, and lets the user send a
 * reset command to the device. Between onResume and onPause a broadcast receiver listens for BLE
 * data and disconnect intents. Each data frame is turned into an array of per-byte hex strings and
 * sorted by the entry at index 1. An "a1" frame closes the restart spinner opened by the reset
 * button, and an "a2" frame of at least 17 bytes refreshes the three tiles and the voltage.
 * Outgoing commands go through the BLE service held statically by MainActivity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_page_5 extends Fragment implements View.OnClickListener {
    //BLE
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Holds the most recent data frame as hex strings, one entry per byte, with no zero padding
     * (0x0A becomes "a"), so each index equals the byte's position in the frame.
     */
    String[] muchine_message;
    Button ResetBtn;
    GlobalVariable globalVariable;
    ImageButton OverflowStatusBackground;
    ImageButton ThermostatStatusBackground;
    ImageButton HeaterStatusBackground;
    TextView HeaterStatusText;
    TextView ThermostatStatusText;
    TextView OverflowStatusText;
    TextView Voltage;
    /**
     * Null until the first reset press, which is why the receiver checks it before dismissing;
     * each press overwrites it with the newest spinner.
     */
    private Dialog RestartDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_5, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        ResetBtn = (Button) view.findViewById(R.id.ResetBtn);
        OverflowStatusBackground = (ImageButton) view.findViewById(R.id.OverflowStatusBackground);
        ThermostatStatusBackground = (ImageButton) view.findViewById(R.id.ThermostatStatusBackground);
        HeaterStatusBackground = (ImageButton) view.findViewById(R.id.HeaterStatusBackground);
        HeaterStatusText = (TextView) view.findViewById(R.id.HeaterStatusText);
        ThermostatStatusText = (TextView) view.findViewById(R.id.ThermostatStatusText);
        OverflowStatusText = (TextView) view.findViewById(R.id.OverflowStatusText);
        Voltage = (TextView) view.findViewById(R.id.Voltage);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        ResetBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the receiver is registered here and removed in onPause, status updates arrive
        // only while the page is resumed, and frames sent while it is paused are not seen.
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onResume having run first.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Queues the fixed 20-byte reset frame and shows a spinner. An "a1" reply from the device, or
     * the link dropping, dismisses the spinner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ResetBtn:
                byte[] Reset = {(byte) 0x5B, (byte) 0xAE, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x5D};
                MainActivity.mBLEService.AddCmdToList(Reset);
                RestartDialog = ProgressDialog.show(getActivity(), getString(R.string.Restart), getString(R.string.PleaseWait), true);
                break;
        }
    }

    /**
     * Only ACTION_DATA_CHANGE carries a "value" byte array. A dropped link only closes the restart
     * spinner.
     */
    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        Log.d("BroadcastReceiver", "BroadcastReceiver");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // A disconnect does not return early; the data branch below simply does not match
                // this action.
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
                        // Masking turns the signed byte into 0..255, so toHexString gives one or
                        // two lowercase digits; without it 0xA2 would print as "ffffffa2".
                        int tem = num & 0xff;
                        sb.append(Integer.toHexString(tem) + "@");
                    }
                    // Every piece is non-empty, so split keeps one entry per byte. An empty value
                    // array gives [""] of length 1, which matches neither check below.
                    muchine_message = sb.toString().split("@");

                    // The comparison is against lowercase, unpadded hex, which is what toHexString
                    // produces; a byte of 0xA1 gives "a1".
                    if (muchine_message.length > 1 && muchine_message[1].equals("a1")) {
                        if (RestartDialog != null) {
                            RestartDialog.dismiss();
                         }
                    }

                    // A length above 16 ensures that indexes 7, 12, 13, 14, 15 and 16 all exist
                    // before they are read.
                    if (muchine_message.length > 16 && muchine_message[1].equals("a2")) {
                        // Bytes 14, 15 and 16 each act as a flag for one tile: any non-zero value
                        // selects the error icon and text, and zero selects the normal ones.
                        if (hexStringToAlgorism(muchine_message[14]) != 0) {
                            HeaterStatusBackground.setImageResource(R.mipmap.btn_erroe);
                            HeaterStatusText.setText(R.string.HeaterErrorText);
                        } else {
                            HeaterStatusBackground.setImageResource(R.mipmap.btn_normal);
                            HeaterStatusText.setText(R.string.HeaterNomalText);
                        }

                        if (hexStringToAlgorism(muchine_message[15]) != 0) {
                            ThermostatStatusBackground.setImageResource(R.mipmap.btn_erroe);
                            ThermostatStatusText.setText(R.string.ThermostatErrorText);
                        } else {
                            ThermostatStatusBackground.setImageResource(R.mipmap.btn_normal);
                            ThermostatStatusText.setText(R.string.ThermostatNomalText);
                        }

                        if (hexStringToAlgorism(muchine_message[16]) != 0) {
                            OverflowStatusBackground.setImageResource(R.mipmap.btn_erroe);
                            OverflowStatusText.setText(getResources().getText(R.string.LiquidLevelLowErrorText));
                        } else {
                            // When byte 16 is zero, byte 7 picks the level text: 0, 1 and 2 map to
                            // the low, center and high strings, and any other value leaves the
                            // previous text and icon in place.
                            if (hexStringToAlgorism(muchine_message[7]) == 0) {
                                OverflowStatusText.setText(getResources().getText(R.string.LeveldetectionTitle_Low));
                                OverflowStatusBackground.setImageResource(R.mipmap.btn_normal);
                            } else if (hexStringToAlgorism(muchine_message[7]) == 1) {
                                OverflowStatusText.setText(getResources().getText(R.string.LeveldetectionTitle_Center));
                                OverflowStatusBackground.setImageResource(R.mipmap.btn_normal);
                            } else if (hexStringToAlgorism(muchine_message[7]) == 2) {
                                OverflowStatusText.setText(getResources().getText(R.string.LeveldetectionTitle_Heigh));
                                OverflowStatusBackground.setImageResource(R.mipmap.btn_normal);
                            }

                        }

                        // bytes 12 and 13 form a 16-bit raw voltage value (high, low)
                        String VoltageNumber = String.format("%.1f", ((hexStringToAlgorism(muchine_message[12]) * 256 + hexStringToAlgorism(muchine_message[13]))*0.0035/0.0909));
                        // Worked example: bytes 0x01 and 0x90 give 1*256+144 = 400, and
                        // 400*0.0035/0.0909 ≈ 15.40, so the label ends in "15.4V". String.format
                        // uses the default locale, so the decimal separator may be a comma.
                        Voltage.setText(getResources().getText(R.string.VoltageTitle)+ VoltageNumber+"V");

                    }
                }
            }
        };
        // Receivers registered this way run onReceive on the main thread, which is why the view
        // updates above can touch widgets directly.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Parses an unsigned hex string by walking back from its last character and adding digit times
     * 16 to the power of its position. After uppercasing, letters map through c-55, so 'A' to 'F'
     * give 10 to 15. Example: "a2" becomes "A2", and 2*1 + 10*16 = 162. An empty string returns 0.
     * The double from Math.pow is narrowed back to int by the compound assignment.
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
