/*
 * Asks for a four-character password and then starts a Bluetooth LE connection to the address kept
 * in the shared GlobalVariable object. A valid entry is stored with a fixed suffix, the connect
 * call goes through the static MainActivity.mBLEService, and an indeterminate progress dialog
 * appears. The dialog closes when a data broadcast arrives whose second byte is a1 and third byte
 * 0 or 1, or after ten seconds, whichever comes first. The receiver is registered in onResume and
 * removed in onPause, so it listens only while the fragment is resumed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

public class Fragment_Muchine_Loading extends Fragment implements View.OnClickListener {

    Button LoadingBtn, CloseBtn;
    EditText Loading_Password;
    private boolean Loading;
    String[] muchine_message;
    String Password = "";
    private Dialog Loadingdialog;
    AlertDialog mAlerDialog;
    GlobalVariable globalVariable;
    private BroadcastReceiver bluetoothReceiver;

    int Loading_Number = 0;
    boolean Loading_Fail = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        Loading_Password = (EditText) view.findViewById(R.id.Loading_Password);
        LoadingBtn = (Button) view.findViewById(R.id.LoadingBtn);
        CloseBtn = (Button) view.findViewById(R.id.CloseBtn);
        CloseBtn.setOnClickListener(this);
        LoadingBtn.setOnClickListener(this);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume; onPause must unregister it, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these two calls have to stay paired.
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (Loadingdialog != null) {
            Loadingdialog.dismiss();
        }
        if (mAlerDialog != null) {
            mAlerDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.CloseBtn:
                getFragmentManager().popBackStack("MainActivity", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.LoadingBtn:
                if (Loading_Password.getText() != null) {
                    Password = Loading_Password.getText().toString();
                }
                // Only exactly four characters pass; for example 1234 is stored as 12345678 in
                // LoadingPage_Password, while three or five characters show the PasswordSetError
                // dialog and no connection is attempted.
                if (!Password.isEmpty() && Password.length() == 4) {
                    globalVariable.LoadingPage_Password = Password + "5678";
                    MainActivity.mBLEService.connect(globalVariable.BluetoothAddress);
                    // The final true makes the dialog indeterminate; the reference is kept so the
                    // receiver, the timeout thread and onPause can all dismiss it.
                    Loadingdialog = ProgressDialog.show(getActivity(), getString(R.string.LoadingText), getString(R.string.PleaseWait), true);
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Waits ten seconds and then dismisses the dialog whether
                                        // or not the device answered; an interrupt ends the sleep
                                        // early and the dialog is still dismissed.
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        System.out.println(e);
                                    }
                                    if (Loadingdialog != null) {
                                        Loadingdialog.dismiss();
                                    }
                                }
                            }).start();
                } else {
                    mAlerDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.PasswordSetError)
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
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_ServicesDiscovered_OVER");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    // The payload arrives under the value key; fewer than two bytes are ignored.
                    byte[] data = intent.getByteArrayExtra("value");
                    if (data == null || data.length < 2) {
                        return;
                    }
                    StringBuffer sb = new StringBuffer();
                    // Each byte is masked to 0..255 and written as lowercase hex with no leading
                    // zero, followed by @; for example bytes 5B A1 00 give 5b@a1@0@, which split
                    // turns into 5b, a1 and 0.
                    for (byte b : data) {
                        int hex = b & 0xff;
                        sb.append(Integer.toHexString(hex) + "@");
                    }
                    muchine_message = sb.toString().split("@");
                    // Third byte 0 and third byte 1 after a1 end the wait the same way; any other
                    // reply leaves the dialog open until the ten-second timeout.
                    if ((muchine_message[1].equals("a1") && (muchine_message[2].equals("0")))) {
                        if (Loadingdialog != null) {
                            Loadingdialog.dismiss();
                        }
                    }else if((muchine_message[1].equals("a1") && (muchine_message[2].equals("1")))){
                        if (Loadingdialog != null) {
                            Loadingdialog.dismiss();
                        }
                    }
                }
                if ("com.example.bluetooth.le.ACTION_ServicesDiscovered_OVER".equals(action)) {
                }
                if ("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED".equals(action)) {
                }
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Converts a hex string to int by walking from the last character and multiplying each digit
     * by 16 raised to its position; after upper-casing, letters map through c - 55, so A is 10.
     * For example a1 becomes A1, giving 1 + 10*16 = 161. An empty string returns 0.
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
