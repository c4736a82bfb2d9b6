/*
 * Shows live readings from the connected device and keeps a scrolling log of them. Pressing start
 * queues a 20-byte request frame on MainActivity.mBLEService. Replies arrive as ACTION_DATA_CHANGE
 * broadcasts, and the receiver registered in onResume turns each one into hex strings. It decodes
 * three signed axes plus Var, SN and mode values, then writes them to the TextViews and appends a
 * row to the log list. Registration in onResume and removal in onPause form a pair, so readings
 * only update while the fragment is resumed, and reset clears both the log and the running maximum
 * of Var.
 */
package com.cyrelio.XThrusterLite.Fragment;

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
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.Adapter.ListAdapter_test_mode;
import com.cyrelio.XThrusterLite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class Fragment_test_mode extends Fragment implements View.OnClickListener {

    ListView value_recode_view;
    ListAdapter_test_mode listAdapter_test_mode;
    /**
     * Backing list shared with the adapter; the receiver appends rows and reset clears it, and the
     * ListView only redraws after notifyDataSetChanged is called on the adapter.
     */
    ArrayList<String> value_recode_list = new ArrayList<>();
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Holds the last reply split into one lowercase hex string per byte, without leading zeros, so
     * index 1 is the second byte of the reply.
     */
    String[] muchine_message;
    TextView X, Y, Z, var, SN_code, n_mode,max_var;
    /**
     * Largest Var value seen since the fragment was created or reset was pressed; Var decodes to
     * 0..255, so a first reply with Var 0 leaves this at 0 and any other value replaces it.
     */
    int max_acc = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragment_test_mode = inflater.inflate(R.layout.fragment_test_mode, container, false);
        Button startBtn = (Button) mFragment_test_mode.findViewById(R.id.startBtn);
        Button testCloseBtn = (Button) mFragment_test_mode.findViewById(R.id.testCloseBtn);
        Button resetBtn = (Button) mFragment_test_mode.findViewById(R.id.resetBtn);
        value_recode_view = (ListView) mFragment_test_mode.findViewById(R.id.value_recode_view);
        // The adapter is built only when the fragment is attached to an activity.
        if (getActivity() != null) {
            listAdapter_test_mode = new ListAdapter_test_mode(getActivity(), value_recode_list);
        }
        value_recode_view.setAdapter(listAdapter_test_mode);
        startBtn.setOnClickListener(this);
        testCloseBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);

        X = (TextView) mFragment_test_mode.findViewById(R.id.X);
        Y = (TextView) mFragment_test_mode.findViewById(R.id.Y);
        Z = (TextView) mFragment_test_mode.findViewById(R.id.Z);
        var = (TextView) mFragment_test_mode.findViewById(R.id.var);
        SN_code = (TextView) mFragment_test_mode.findViewById(R.id.SN_code);
        n_mode = (TextView) mFragment_test_mode.findViewById(R.id.n_mode);
        max_var = (TextView) mFragment_test_mode.findViewById(R.id.max_var);
        return mFragment_test_mode;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Unregisters the receiver stored by the latest setBroadcastReceiver call;
            // unregistering a receiver that was never registered throws IllegalArgumentException.
            getActivity().unregisterReceiver(bluetoothReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.testCloseBtn:
                // Calls AddHeartPackage on the shared service before leaving, then pops back to
                // and including the back-stack entry named fragment_export_base.
                MainActivity.mBLEService.AddHeartPackage();
                getFragmentManager().popBackStack("fragment_export_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.startBtn:

                // Start calls ServiceRemovaAddHeartPackageHandlerRunnable before queuing the
                // frame, while close calls AddHeartPackage.
                MainActivity.mBLEService.ServiceRemovaAddHeartPackageHandlerRunnable();
                // Frame layout: '[' at index 0, command byte 200 at index 1, zeros in 2..18 and
                // ']' at 19; the receiver below keeps only replies whose second byte is this same
                // value, printed as c8.
                byte[] echobuffer = new byte[20];
                Arrays.fill(echobuffer, (byte) 0);
                echobuffer[0] = '[';
                echobuffer[1] = (byte) 200;
                echobuffer[2] = (byte) 0;
                echobuffer[3] = (byte) 0;
                echobuffer[4] = (byte) 0;
                echobuffer[5] = (byte) 0;
                echobuffer[6] = (byte) 0;
                echobuffer[7] = (byte) 0;
                echobuffer[8] = (byte) 0;
                echobuffer[9] = (byte) 0;
                echobuffer[10] = (byte) 0;
                echobuffer[11] = (byte) 0;
                echobuffer[12] = (byte) 0;
                echobuffer[13] = (byte) 0;
                echobuffer[14] = (byte) 0;
                echobuffer[15] = (byte) 0;
                echobuffer[16] = (byte) 0;
                echobuffer[17] = (byte) 0;
                echobuffer[18] = (byte) 0;
                echobuffer[19] = ']';
                MainActivity.mBLEService.AddCmdToList(echobuffer);
                break;
            case R.id.resetBtn:
                // Reset zeroes the running maximum and empties the shared list, then notifies the
                // adapter so the ListView redraws empty; the TextViews keep their last values
                // until the next reply.
                max_acc = 0;
                value_recode_list.clear();
                listAdapter_test_mode.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Listens for data-change and disconnect actions, but only data-change is handled, so a
     * disconnect broadcast is received and ignored.
     */
    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        Log.d("BroadcastReceiver", "BroadcastReceiver");
        //建立 BroadcastReceiver
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    final byte[] value = intent.getByteArrayExtra("value");
                    if (value == null) {
                        return;
                    }
                    StringBuffer sb = new StringBuffer();
                    // Each byte widens to int with sign extension, so masking with 0xff gives
                    // 0..255; for example byte -56 becomes 200 and prints as c8, while byte 5
                    // prints as 5 with no leading zero.
                    for (int i : value) {
                        i = i & 0xff;
                        sb.append(Integer.toHexString(i) + "@");
                    }
                    // Every piece is non-empty, so split yields exactly one string per byte.
                    muchine_message = sb.toString().split("@");
                    // At least eight bytes are needed to read indices 2..7; shorter replies and
                    // replies with any other second byte are dropped.
                    if (muchine_message.length > 7 && muchine_message[1].equals("c8")) {
                        int X_int = hexStringToAlgorism(muchine_message[2]);
                        int Y_int = hexStringToAlgorism(muchine_message[3]);
                        int Z_int = hexStringToAlgorism(muchine_message[4]);
                        int Var_int = hexStringToAlgorism(muchine_message[5]);
                        int SN_int = hexStringToAlgorism(muchine_message[6]);
                        int mode_int = hexStringToAlgorism(muchine_message[7]);
                        int X_c,Y_c,Z_c;
                        // values above 127 are signed bytes: take the two's complement magnitude
                        if(X_int > 127) {
                            // Subtracting one and then flipping the low eight bits inverts two's
                            // complement: 0xF6 (246) gives n = 245 = 0xF5, flipped to 0x0A = 10,
                            // so X_c = -10, the same as 246 - 256; 0x80 gives -128.
                            int n=hexStringToAlgorism(muchine_message[2]) - 1;
                            for (int i = 0; i < 8; i++) {
                                int j = ((n >> i) & 1) == 0 ? 1 : 0;
                                n = n & ~(1 << i) | (j << i);
                            }
                            n=n & 0xff;
                            X_c=n*-1;
                        }
                        else{
                            X_c=X_int;
                        }
                        // Y and Z use the same conversion on bytes 3 and 4.
                        if(Y_int > 127) {
                            int n=hexStringToAlgorism(muchine_message[3]) - 1;
                            for (int i = 0; i < 8; i++) {
                                int j = ((n >> i) & 1) == 0 ? 1 : 0;
                                n = n & ~(1 << i) | (j << i);
                            }
                            n=n & 0xff;
                            Y_c=n*-1;
                        }
                        else{
                            Y_c=Y_int;
                        }
                        if(Z_int > 127) {
                            int n=hexStringToAlgorism(muchine_message[4]) - 1;
                            for (int i = 0; i < 8; i++) {
                                int j = ((n >> i) & 1) == 0 ? 1 : 0;
                                n = n & ~(1 << i) | (j << i);
                            }
                            n=n & 0xff;
                            Z_c=n*-1;
                        }
                        else{
                            Z_c=Z_int;
                        }
                        // Modes 1 and 2 share one label, and any value outside 0..4 shows the
                        // fallback label.
                        switch (mode_int) {
                            case 0:
                                n_mode.setText(getString(R.string.HeaterStatus_1));
                                break;
                            case 1:
                                n_mode.setText(getString(R.string.HeaterStatus_2));
                                break;
                            case 2:
                                n_mode.setText(getString(R.string.HeaterStatus_2));
                                break;
                            case 3:
                                n_mode.setText(getString(R.string.HeaterStatus_3));
                                break;
                            case 4:
                                n_mode.setText(getString(R.string.HeaterStatus_4));
                                break;
                            default:
                                n_mode.setText(getString(R.string.HeaterStatus_5));
                                break;
                        }
                        // Var is not sign-converted, so it ranges over 0..255 and the maximum
                        // compares raw values.
                        if(Var_int>max_acc)
                            max_acc=Var_int;
                        X.setText("" + X_c);
                        Y.setText("" + Y_c);
                        Z.setText("" + Z_c);
                        var.setText("" + Var_int);
                        SN_code.setText("" + SN_int);
                        max_var.setText(""+max_acc);
                        // The list grows to 3601 rows: at size 3600 the add still runs, and from
                        // then on each reply drops the oldest row before appending, which keeps
                        // the size at 3601.
                        if (value_recode_list.size() <= 3600) {
                            String str;
                            // Each row carries the phone's local time of receipt, not a time sent
                            // by the device.
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String date = sDateFormat.format(new Date());
                            str = "time:" + date + "    X: " + X_c + " Y: " + Y_c + " Z: " + Z_c + " VAR: " + Var_int;
                            value_recode_list.add(str);
                            listAdapter_test_mode.notifyDataSetChanged();
                        } else {
                            String str;
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String date = sDateFormat.format(new Date());
                            value_recode_list.remove(0);
                            str = "time:" + date + "    X: " + X_c + " Y: " + Y_c + " Z: " + Z_c + " VAR: " + Var_int;
                            value_recode_list.add(str);
                            listAdapter_test_mode.notifyDataSetChanged();
                        }

                    }
                }
            }
        };
        // The receiver is registered on the activity, which is also where onPause unregisters it.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Parses a hex string digit by digit from the right, weighting each digit by a power of 16;
     * for example c8 is uppercased to C8, then 8 contributes 8 and C (67 - 55 = 12) contributes
     * 192, giving 200. Any non-digit character maps as c - 55, so only 0-9 and A-F give hex digit
     * values.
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
            // The compound assignment narrows the double sum back to int, which is exact for
            // two-digit byte strings.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
