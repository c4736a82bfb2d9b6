/*
 * Edits six device settings and sends them in one frame. Fields are prefilled from the
 * GlobalVariable application object. The Modify button parses and range-checks them, packs them
 * into a 20-byte frame and hands it to MainActivity.mBLEService. A receiver registered between
 * onResume and onPause shows a toast when a reply with the same command byte comes back. The
 * on/off field is a TextView whose label is chosen through a dialog and later compared with the
 * Close string to get the flag.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

import java.util.Arrays;


public class fragment_page_8 extends Fragment implements View.OnClickListener {
    EditText set_start_temp, set_tmp_var, set_time, set_pwm, set_pwm_time;
    TextView set_onoff;
    ImageButton ModifyBtn;
    private BroadcastReceiver bluetoothReceiver;
    GlobalVariable globalVariable;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mFragment_page_8 = inflater.inflate(R.layout.fragment_page_8, container, false);


        // The application context is cast to GlobalVariable, which holds the current settings as
        // strings.
        globalVariable =(GlobalVariable) getActivity().getApplicationContext();


        set_start_temp = (EditText) mFragment_page_8.findViewById(R.id.set_start_temp);
        set_tmp_var = (EditText) mFragment_page_8.findViewById(R.id.set_tmp_var);
        set_time = (EditText) mFragment_page_8.findViewById(R.id.set_time);
        set_pwm = (EditText) mFragment_page_8.findViewById(R.id.set_pwm);
        set_onoff = (TextView) mFragment_page_8.findViewById(R.id.set_onoff);
        set_pwm_time = (EditText) mFragment_page_8.findViewById(R.id.set_pwm_time);

        ModifyBtn = (ImageButton) mFragment_page_8.findViewById(R.id.ModifyBtn);

        ModifyBtn.setOnClickListener(this);

        // Fields show the stored strings as they are; nothing is validated until Modify is
        // pressed.
        set_start_temp.setText(globalVariable.start_temp);
        set_tmp_var.setText(globalVariable.temp_var);
        set_time.setText(globalVariable.listen_time);

        set_pwm.setText(globalVariable.set_power);
        set_pwm_time.setText(globalVariable.set_power_time);

        // A stored flag of "0" shows Close, and any other value shows Open.
        if (globalVariable.set_onoffErrorStatus.equals("0")) {
            set_onoff.setText(getResources().getString(R.string.Close));
        } else {
            set_onoff.setText(getResources().getString(R.string.Open));
        }
        set_onoff.setOnClickListener(this);

        return mFragment_page_8;
    }

    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the instance created in the latest onResume, so the two lifecycle calls must
        // stay paired.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.set_onoff:
                // Item order matters: index 0 is Close and index 1 is Open, matching the 0/1 flag
                // that Modify derives from the label.
                final String[] onoff = {getResources().getString(R.string.Close), getResources().getString(R.string.Open)};
                AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                dialog_list.setTitle(getString(R.string.Chose_14));
                dialog_list.setItems(onoff, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //載入onoff內容
                        set_onoff.setText(onoff[which]);
                    }
                });
                dialog_list.show();
                break;

            case R.id.ModifyBtn:
                // Here true marks a failed check; any out-of-range or unparsable field sets it,
                // and then no frame is sent.
                Boolean passCheck = false;

                // Integer.valueOf throws NumberFormatException on empty or non-numeric text, so a
                // blank field fails the checks too.
                try {
                    // Single-byte fields accept 0..255 and two-byte fields 0..65535, matching how
                    // many frame bytes each one gets below.
                    if (Integer.valueOf(set_start_temp.getText().toString()) < 0 || Integer.valueOf(set_start_temp.getText().toString()) >= 256) {
                        passCheck = true;
                    }
                    if (Integer.valueOf(set_tmp_var.getText().toString()) < 0 || Integer.valueOf(set_tmp_var.getText().toString()) >= 256) {
                        passCheck = true;
                    }
                    if (Integer.valueOf(set_time.getText().toString()) < 0 || Integer.valueOf(set_time.getText().toString()) >= 65536) {
                        passCheck = true;
                    }
                    // The power limit depends on the stored voltage string: below 19, power may be
                    // 0..60, otherwise 0..15; a non-numeric voltage throws NumberFormatException
                    // and is caught as a failure.
                    if(Float.valueOf((globalVariable.mAppVoltageNumber))<19) {
                        if (Integer.valueOf(set_pwm.getText().toString()) < 0 ||Integer.valueOf(set_pwm.getText().toString()) > 60 ) {
                            passCheck = true;
                        }
                    }
                    else{
                        if (Integer.valueOf(set_pwm.getText().toString()) < 0 ||Integer.valueOf(set_pwm.getText().toString()) > 15 ) {
                            passCheck = true;
                        }
                    }
                    if (Integer.valueOf(set_pwm_time.getText().toString()) < 0 || Integer.valueOf(set_pwm_time.getText().toString()) >= 65536 ) {
                        passCheck = true;
                    }
                } catch (NumberFormatException e) {
                    passCheck = true;
                }





                if (passCheck) {//錯誤
                    Toast toast = Toast.makeText(getActivity().getBaseContext(),
                            getString(R.string.Error_15), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Parsing again cannot throw here, since every field already parsed in the
                    // checks above.
                    int intStart_Temp = Integer.valueOf(set_start_temp.getText().toString());
                    int intTemp_Var = Integer.valueOf(set_tmp_var.getText().toString());
                    int intListen_time = Integer.valueOf(set_time.getText().toString());
                    int intPower = Integer.valueOf(set_pwm.getText().toString());
                    int intOnoff;
                    // The flag comes from the visible label: Close gives 0, and any other text
                    // gives 1.
                    if(set_onoff.getText().toString().equals( getResources().getString(R.string.Close))){
                        intOnoff=0;
                    }
                    else{
                        intOnoff=1;
                    }
                    int intPwmTime = Integer.valueOf(set_pwm_time.getText().toString());



                    // Frame order: '[' , command byte 204, 0x01, flag, start temp, temp var,
                    // listen time low then high byte, power, pwm time low then high byte, zero
                    // padding through index 18, and ']' at 19.
                    byte[] echobuffer = new byte[20];
                    Arrays.fill(echobuffer, (byte) 0);
                    echobuffer[0] = '[';
                    echobuffer[1] = (byte) 204;
                    echobuffer[2] = (byte) 0x01;
                    echobuffer[3] = (byte) (intOnoff & 0xff);
                    echobuffer[4] = (byte) (intStart_Temp & 0xff);
                    echobuffer[5] = (byte) (intTemp_Var & 0xff);
                    // Two-byte values go low byte first; for example listen time 300 = 0x012C puts
                    // 0x2C at index 6 and 0x01 at index 7.
                    echobuffer[6] = (byte) (intListen_time & 0xff);
                    echobuffer[7] = (byte) (intListen_time >> 8 & 0xff);
                    echobuffer[8] = (byte) (intPower & 0xff);
                    echobuffer[9] = (byte) (intPwmTime & 0xff);
                    echobuffer[10] = (byte) (intPwmTime >> 8 & 0xff);
                    echobuffer[11] = (byte) 0x00;
                    echobuffer[12] = (byte) 0x00;
                    echobuffer[13] = (byte) 0x00;
                    echobuffer[14] = (byte) 0x00;
                    echobuffer[15] = (byte) 0x00;
                    echobuffer[16] = (byte) 0x00;
                    echobuffer[17] = (byte) 0x00;
                    echobuffer[18] = (byte) 0x00;
                    echobuffer[19] = ']';
                    MainActivity.mBLEService.AddCmdToList(echobuffer);


                }
                break;
        }

    }



    /**
     * Registers for data-change and disconnect actions but only reacts to data-change.
     */
    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");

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
                    // Uses the same byte-to-hex conversion as the test page, so 204 prints as cc,
                    // the command byte that Modify sends.
                    for (int i : value) {
                        i = i & 0xff;
                        sb.append(Integer.toHexString(i) + "@");
                    }
                    String[] muchine_message = sb.toString().split("@");
                    // The length check keeps index 1 in bounds; a matching reply only shows a
                    // toast, and its payload is not read.
                    if (muchine_message.length > 1 && muchine_message[1].equals("cc")) {
                        // The toast is skipped once the fragment is detached from its activity,
                        // since both getActivity and getString need it attached.
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(),
                                    getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }

        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }
}
