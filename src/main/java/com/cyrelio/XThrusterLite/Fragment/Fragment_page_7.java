/*
 * Settings page that shows stored machine settings, checks the user's edits, and queues 20-byte
 * command frames through MainActivity.mBLEService.AddCmdToList. onCreateView fills the widgets
 * from the shared GlobalVariable application object. onClick sends one setting per button, or all
 * of them for all_write_btn, and writes what it sent back into GlobalVariable. A receiver is
 * registered in onResume and removed in onPause; it reads reply frames by their second byte and
 * copies the values into GlobalVariable and the widgets. The Open/Close labels hold a pending
 * choice that is sent only when the matching button or all_write_btn is pressed, and three buttons
 * open other fragments on the back stack.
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
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

import java.io.ByteArrayOutputStream;

/**
 * Implements View.OnClickListener so a single onClick serves every button and label that
 * onCreateView registers, dispatching on the view id.
 */
public class Fragment_page_7 extends Fragment implements View.OnClickListener {
    /**
     * A new instance is built by setBroadcastReceiver on every resume and unregistered in onPause,
     * so it is registered only between those two callbacks.
     */
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Cast from the application context in onCreateView. It holds the settings shared with other
     * pages, which are read when the view is built and written after sends and replies.
     */
    GlobalVariable globalVariable;
    /**
     * Copy of the stored LED flag taken in onCreateView; the receiver reads the flag into a local
     * of the same name instead of this field.
     */
    boolean LED_Status;
    /**
     * Mode choice 0, 1 or 2 that set_mode_btn sends. It is seeded from globalVariable.SetModel and
     * changed by the set_mode_text picker, which sends nothing by itself.
     */
    private int ModelIndex;

    Button all_write_btn;
    Button SetBuzzerTimeBtn;
    Button SetIdleSpeedEditBtn;
    Button SetHightTempLimitBtn;
    Button SetBluetoothSwitchBtn;
    Button SetBluetoothOnOffBtn;
    Button LED_Btn;
    Button PowerDoor_Btn;
    Button export_password_Btn;
    Button BuzzerBtn;

    Button GoSetTestMode_Btn;

    Button NTCMode;
    Button GraphPage;

    EditText SetBuzzerTimeText;
    EditText SetHightTempLimitText;
    EditText SetIdleSpeedEditText;
    EditText SetBluetoothOnOffEditText;
    EditText SetBluetoothSwitchText;
    EditText export_password;

    Button set_mode_btn;
    TextView set_mode_text;

    /**
     * Each label shows Open or Close, and its text is also the pending value. LED_Btn,
     * PowerDoor_Btn, BuzzerBtn and all_write_btn compare this text with R.string.Open to decide
     * what to send.
     */
    TextView LEDStatus;
    TextView PowerDoorStatus;
    TextView BuzzerStatus;

    /**
     * Copies of the stored door and buzzer flags, taken once in onCreateView to pick the label
     * text.
     */
    boolean Power_Door_Status;
    boolean Buzzer;



    /**
     * Holds the most recently shown error dialog. Each failed check replaces the reference, and
     * earlier dialogs stay on screen until dismissed.
     */
    AlertDialog mAlerDialog;


    /**
     * Inflates the layout, binds every widget, sends all clicks to onClick, and fills the fields
     * from GlobalVariable. The page therefore shows the last known machine values before any reply
     * arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragment_page_7 = inflater.inflate(R.layout.fragment_page_7, container, false);
        // The application context must be a GlobalVariable, or this cast throws
        // ClassCastException.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        SetBuzzerTimeBtn = mFragment_page_7.findViewById(R.id.SetBuzzerTimeBtn);
        SetIdleSpeedEditBtn = mFragment_page_7.findViewById(R.id.SetIdleSpeedEditBtn);

        SetBluetoothOnOffBtn = mFragment_page_7.findViewById(R.id.SetBluetoothOnOffBtn);
        SetBluetoothSwitchBtn = mFragment_page_7.findViewById(R.id.SetBluetoothSwitchBtn);

        LED_Btn = mFragment_page_7.findViewById(R.id.LED_Btn);
        PowerDoor_Btn = mFragment_page_7.findViewById(R.id.PowerDoor_Btn);

        export_password_Btn = mFragment_page_7.findViewById(R.id.export_password_Btn);

        BuzzerBtn = mFragment_page_7.findViewById(R.id.BuzzerBtn);
        NTCMode = mFragment_page_7.findViewById(R.id.NTCMode);
        GraphPage = mFragment_page_7.findViewById(R.id.GraphPage);
        GoSetTestMode_Btn = mFragment_page_7.findViewById(R.id.GoSetTestMode_Btn);
        SetHightTempLimitBtn = mFragment_page_7.findViewById(R.id.SetHightTempLimitBtn);
        set_mode_btn = mFragment_page_7.findViewById(R.id.set_mode_btn);
        getString(R.string.Version).contains("");
        set_mode_btn.setEnabled(false);


        all_write_btn = mFragment_page_7.findViewById(R.id.all_write_btn);

        SetBuzzerTimeText = mFragment_page_7.findViewById(R.id.SetBuzzerTimeText);
        SetIdleSpeedEditText = mFragment_page_7.findViewById(R.id.SetIdleSpeedEditText);
        SetBluetoothOnOffEditText = mFragment_page_7.findViewById(R.id.SetBluetoothOnOffEditText);
        SetBluetoothSwitchText = mFragment_page_7.findViewById(R.id.SetBluetoothSwitchText);

        export_password = mFragment_page_7.findViewById(R.id.export_password);
        SetHightTempLimitText = mFragment_page_7.findViewById(R.id.SetHightTempLimitText);

        set_mode_text = mFragment_page_7.findViewById(R.id.set_mode_text);

        LEDStatus = mFragment_page_7.findViewById(R.id.LEDStatus);
        PowerDoorStatus = mFragment_page_7.findViewById(R.id.PowerDoorStatus);
        BuzzerStatus = mFragment_page_7.findViewById(R.id.BuzzerStatus);

        // Every button and the four clickable labels share this fragment as their listener;
        // onClick tells them apart by view id.
        SetHightTempLimitBtn.setOnClickListener(this);
        SetBuzzerTimeBtn.setOnClickListener(this);
        SetIdleSpeedEditBtn.setOnClickListener(this);
        SetBluetoothOnOffBtn.setOnClickListener(this);
        SetBluetoothSwitchBtn.setOnClickListener(this);

        LED_Btn.setOnClickListener(this);
        PowerDoor_Btn.setOnClickListener(this);
        BuzzerBtn.setOnClickListener(this);

        export_password_Btn.setOnClickListener(this);
        NTCMode.setOnClickListener(this);
        GraphPage.setOnClickListener(this);

        GoSetTestMode_Btn.setOnClickListener(this);
        // The status labels are clickable too. Tapping one opens a chooser that changes only the
        // label text and sends nothing.
        LEDStatus.setOnClickListener(this);
        PowerDoorStatus.setOnClickListener(this);
        BuzzerStatus.setOnClickListener(this);
        set_mode_btn.setOnClickListener(this);
        set_mode_text.setOnClickListener(this);
        all_write_btn.setOnClickListener(this);


        // The getters' results are prefixed with "" to turn them into text; the value shown is
        // whatever the settings holder last stored.
        SetBluetoothOnOffEditText.setText("" + globalVariable.muchineSetUpPageTwo.get_BluetoothOnOff());
        SetBluetoothSwitchText.setText("" + globalVariable.muchineSetUpPageTwo.get_BluetoothSwitch());

        SetBuzzerTimeText.setText("" + globalVariable.muchineSetUpPageTwo.get_BuzzerTime());

        SetIdleSpeedEditText.setText("" + globalVariable.muchineSetUpPageTwo.get_IdleSpeed());

        // The stored export password is already a string, so it is set directly.
        export_password.setText(globalVariable.export_password);

        // The high temperature box starts from the shared field K, which the temperature send
        // below overwrites.
        SetHightTempLimitText.setText("" + globalVariable.K);

        // Maps stored mode 0, 1 or 2 to its label and to ModelIndex. Any other value leaves the
        // label as laid out and ModelIndex unchanged, which is 0 for a new fragment.
        if (globalVariable.SetModel == 0) {
            set_mode_text.setText(R.string.Chose_9);
            ModelIndex = 0;


        } else if (globalVariable.SetModel == 1) {
            set_mode_text.setText(R.string.Chose_10);
            ModelIndex = 1;

        } else if (globalVariable.SetModel == 2) {
            set_mode_text.setText(R.string.Chose_11);
            ModelIndex = 2;

        }


        // Each toggle label starts from the stored boolean: true shows Open and false shows Close.
        // The labels therefore begin matching the stored state until the user picks otherwise.
        LED_Status = globalVariable.muchineSetUpPageTwo.get_LED_Status();
        if (LED_Status == true) {
            LEDStatus.setText(getString(R.string.Open));
        } else {
            LEDStatus.setText(getString(R.string.Close));
        }

        Power_Door_Status = globalVariable.muchineSetUpPageTwo.get_Power_Door_Status();
        if (Power_Door_Status == true) {
            PowerDoorStatus.setText(getString(R.string.Open));
        } else {
            PowerDoorStatus.setText(getString(R.string.Close));
        }

        Buzzer = globalVariable.muchineSetUpPageTwo.get_mBuzzerStatus();
        if (Buzzer == true) {
            BuzzerStatus.setText(getString(R.string.Open));
        } else {
            BuzzerStatus.setText(getString(R.string.Close));
        }
        return mFragment_page_7;
    }

    /**
     * Registers a fresh receiver each time the page becomes visible, so replies update the widgets
     * only while the page is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBroadcastReceiver();
    }

    /**
     * Unregisters the receiver made in the matching onResume. The two calls must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * Every frame built here is 20 bytes, with 91 at index 0, the opcode at index 1, data after it
     * and 93 at index 19. Setting buttons check their text field and queue one frame. Labels and
     * set_mode_text change only local choices, and three buttons push other fragments.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.SetBuzzerTimeBtn:
                // An empty field sends nothing and shows no dialog.
                if (!SetBuzzerTimeText.getText().toString().isEmpty()) {
                    int BuzzerTime = Integer.valueOf(SetBuzzerTimeText.getText().toString());
                    // Accepts 3 to 255. Because single | evaluates both comparisons, the result is
                    // the same as with ||. For example, 2 or 256 shows Error_11, while 10 queues a
                    // frame whose index 2 is 10.
                    if (BuzzerTime > 255 | BuzzerTime < 3) {
                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.Error_11).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        // The value fits in one unsigned byte. Masking and casting keep its bit
                        // pattern, so 255 is stored as 0xFF, which Java reads back as -1.
                        byte[] SetWaterSum = {91, (byte) 0xC2, (byte) (BuzzerTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                    }
                }
                break;

            case R.id.SetHightTempLimitBtn:
                if (!SetHightTempLimitText.getText().toString().isEmpty()) {
                    int limit_temp = Integer.valueOf(SetHightTempLimitText.getText().toString());
                    // Accepts 1 to 254. Zero or less, and 255 or more, show the R.string.PID
                    // message instead of sending.
                    if (limit_temp <= 0 || limit_temp >= 255) {

                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.PID).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        byte[] SetWaterSum = {91, (byte) 0xCD, (byte) (limit_temp & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        // The shared field is updated as soon as the frame is queued, before any
                        // reply. The high temperature box is refilled from it the next time
                        // onCreateView runs.
                        globalVariable.K = limit_temp;
                    }
                }
                break;

            case R.id.SetIdleSpeedEditBtn:
                if (!SetIdleSpeedEditText.getText().toString().isEmpty()) {
                    int IdleTime = Integer.valueOf(SetIdleSpeedEditText.getText().toString());
                    // Values below 65536 fit in the two bytes that are sent. A larger value shows
                    // Error_7 and sends nothing.
                    if (IdleTime < 65536) {
                        // Splits the value into four bytes, high byte first; only the low two are
                        // placed in the frame.
                        byte[] Byte_IdleTime = {(byte) ((IdleTime >> 24) & 0xFF), (byte) ((IdleTime >> 16) & 0xFF), (byte) ((IdleTime >> 8) & 0xFF), (byte) (IdleTime & 0xFF)};
                        // The low byte goes at index 2 and the next byte at index 3. For example,
                        // 1000 = 0x03E8 gives index 2 = 0xE8 and index 3 = 0x03. 0xC3 - 256 is the
                        // signed byte value of 0xC3, which lets it sit in a byte array initializer
                        // without a cast.
                        byte[] cmd_IdleTime = {
                                91,
                                0xC3 - 256,
                                Byte_IdleTime[3],
                                Byte_IdleTime[2],
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                93};

                        MainActivity.mBLEService.AddCmdToList(cmd_IdleTime);
                    } else {
                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.Error_7).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }
                break;

            // Unlike the other fields, an empty box is not skipped: BluetoothOnOffTime stays 0 and
            // a frame carrying 0 is queued. The braces limit the local to this case, so
            // all_write_btn can declare the same name further down the switch.
            case R.id.SetBluetoothOnOffBtn: {
                int BluetoothOnOffTime=0;
                if (!SetBluetoothOnOffEditText.getText().toString().isEmpty()) {
                    BluetoothOnOffTime = Integer.valueOf(SetBluetoothOnOffEditText.getText().toString());
                }
                if (BluetoothOnOffTime < 65536) {
                    byte[] Byte_BluetoothOnOffTime = {(byte) ((BluetoothOnOffTime >> 24) & 0xFF), (byte) ((BluetoothOnOffTime >> 16) & 0xFF), (byte) ((BluetoothOnOffTime >> 8) & 0xFF), (byte) (BluetoothOnOffTime & 0xFF)};
                    // Same layout as the idle speed frame, low byte at index 2 and next byte at
                    // index 3, with opcode 0xBB.
                    byte[] SetBluetoothOnOffTime = {
                            91,
                            0xBB - 256,
                            Byte_BluetoothOnOffTime[3],
                            Byte_BluetoothOnOffTime[2],
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            93};

                    MainActivity.mBLEService.AddCmdToList(SetBluetoothOnOffTime);
                } else {

                    mAlerDialog = new AlertDialog.Builder(
                            getActivity()).setMessage(R.string.Error_7).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

                break;
            }

            case R.id.SetBluetoothSwitchBtn:
                if (!SetBluetoothSwitchText.getText().toString().isEmpty()) {
                    int BluetoothSwitchTime = Integer.valueOf(SetBluetoothSwitchText.getText().toString());
                    if (BluetoothSwitchTime < 65536) {
                        byte[] Byte_BluetoothSwitchTime = {(byte) ((BluetoothSwitchTime >> 24) & 0xFF), (byte) ((BluetoothSwitchTime >> 16) & 0xFF), (byte) ((BluetoothSwitchTime >> 8) & 0xFF), (byte) (BluetoothSwitchTime & 0xFF)};
                        // Same two-byte layout with opcode 0xBC. This setting is not among those
                        // that all_write_btn sends.
                        byte[] SetBluetoothSwitchTime = {
                                91,
                                0xBC - 256,
                                Byte_BluetoothSwitchTime[3],
                                Byte_BluetoothSwitchTime[2],
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                93};

                        MainActivity.mBLEService.AddCmdToList(SetBluetoothSwitchTime);
                    } else {
                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.Error_7).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }


                }

                break;

            case R.id.LED_Btn:

                // The label text decides the value, not the stored flag. Open sends data byte 1
                // and stores "1"; anything else sends 0 and stores "0". The user changes the label
                // through the LEDStatus chooser first, then presses this button.
                if (LEDStatus.getText().toString().equals(getString(R.string.Open))) {
                    byte[] Cmd = {91, (byte) 0xB6, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_LedStatus("1");
                } else {
                    byte[] Cmd = {91, (byte) 0xB6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_LedStatus("0");
                }
                break;
            case R.id.PowerDoor_Btn:
                // Same rule as the LED button, using opcode 0xB7 and the door label.
                if (PowerDoorStatus.getText().toString().equals(getString(R.string.Open))) {
                    byte[] Cmd = {91, (byte) 0xB7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus("1");
                } else {
                    byte[] Cmd = {91, (byte) 0xB7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus("0");
                }

                break;
            case R.id.BuzzerBtn:
                if (BuzzerStatus.getText().toString().equals(getString(R.string.Open))) {
                    // Same frame shape written in hex; 0x5b and 0x5d equal 91 and 93, the same
                    // start and end bytes as the other frames.
                    byte[] Cmd = {(byte)0x5b, (byte)0xb8,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("1");
                } else {
                    byte[] Cmd = {(byte)0x5b, (byte)0xb8,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("0");
                }
                break;
            case R.id.export_password_Btn:
                // An empty password field sends nothing.
                if (!export_password.getText().toString().isEmpty()) {
                    // The frame is fixed at 20 bytes: the two header bytes, up to 17 password
                    // bytes from index 2, zero padding, and 93 at index 19. For example, "abc"
                    // fills indices 2 to 4 and leaves 5 to 18 at 0.
                    byte[] SetPasswordCmd = new byte[20];
                    byte[] Head = {91, (byte) 0xCA};
                    // getBytes uses the platform default charset, so one non-ASCII character can
                    // take more than one byte of the 17.
                    byte[] password = export_password.getText().toString().getBytes();
                    byte[] End = {93};
                    // Caps the copy at 20 - 1 - 2 = 17 bytes. A longer password is cut off rather
                    // than rejected.
                    int passwordLength = Math.min(password.length, SetPasswordCmd.length - End.length - Head.length);

                    System.arraycopy(Head, 0, SetPasswordCmd, 0, Head.length);
                    System.arraycopy(password, 0, SetPasswordCmd, Head.length, passwordLength);
                    // The end byte is written last at index 19, so it is never overwritten by
                    // password bytes.
                    System.arraycopy(End, 0, SetPasswordCmd, SetPasswordCmd.length - 1, End.length);
                    MainActivity.mBLEService.AddCmdToList(SetPasswordCmd);
                }
                break;

            case R.id.GoSetTestMode_Btn:
                // Uses add rather than replace, so this page's view stays beneath the new one in
                // fragment_export_base. The back-stack entry lets Back remove the new page and
                // return here.
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment_test_mode fragment_test_mode = new Fragment_test_mode();
                ft.add(R.id.fragment_export_base, fragment_test_mode, "fragment_export_base");
                ft.addToBackStack("fragment_export_base");
                ft.commit();
                break;

            case R.id.NTCMode:
                FragmentManager fm2 = getFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction();
                // Same add-and-back-stack pattern as the test mode button, using the same
                // container and tag.
                Fragment_muchine_ntc_mode fragment_muchine_ntc_mode = new Fragment_muchine_ntc_mode();
                ft2.add(R.id.fragment_export_base, fragment_muchine_ntc_mode, "fragment_export_base");
                ft2.addToBackStack("fragment_export_base");
                ft2.commit();
                break;

            case R.id.GraphPage:
                FragmentManager fm3 = getFragmentManager();
                FragmentTransaction ft3 = fm3.beginTransaction();
                // Same pattern again; the local reuses its class name as the variable name.
                Fragment_MuchineTempPicture Fragment_MuchineTempPicture = new Fragment_MuchineTempPicture();
                ft3.add(R.id.fragment_export_base, Fragment_MuchineTempPicture, "fragment_export_base");
                ft3.addToBackStack("fragment_export_base");
                ft3.commit();
                break;

            case R.id.set_mode_btn:
                // Sends opcode 0xA3 with ModelIndex in byte 4 and the low byte of
                // globalVariable.device in byte 6. After queuing, the shared mode is set to
                // ModelIndex, and SetTempHistory and FloatTempNumber are reset to 0.
                if (ModelIndex == 0) {
                    byte[] ModifyTempCmd = {'[', (byte) 0xA3, 0, 0, 0, 0, (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.SetTempHistory = 0;
                    globalVariable.SetModel = ModelIndex;
                    globalVariable.FloatTempNumber = 0;
                } else if (ModelIndex == 1) {
                    byte[] ModifyTempCmd = {'[', (byte) 0xA3, 0, 0, 1, 0, (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.SetTempHistory = 0;
                    globalVariable.SetModel = ModelIndex;
                    globalVariable.FloatTempNumber = 0;
                } else if (ModelIndex == 2) {
                    byte[] ModifyTempCmd = {'[', (byte) 0xA3, 0, 0, 2, 0, (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                    globalVariable.SetTempHistory = 0;
                    globalVariable.SetModel = ModelIndex;
                    globalVariable.FloatTempNumber = 0;
                }

                break;

            case R.id.set_mode_text:

                if (getString(R.string.Version).contains("")) {

                } else {
                    return;
                }
                // The picker order matches the indices 0, 1 and 2 that onCreateView and
                // set_mode_btn use.
                final String[] TempModulChange =
                        {getString(R.string.Chose_9), getString(R.string.Chose_10), getString(R.string.Chose_11)};
                AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                dialog_list.setTitle(getString(R.string.Chose_1));
                dialog_list.setItems(TempModulChange, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A choice updates only the label and ModelIndex; set_mode_btn must be
                        // pressed to send it.
                        if (which == 0) {
                            set_mode_text.setText(TempModulChange[which]);
                            ModelIndex = 0;
                        } else if (which == 1) {
                            set_mode_text.setText(TempModulChange[which]);
                            ModelIndex = 1;
                        } else if (which == 2) {
                            set_mode_text.setText(TempModulChange[which]);
                            ModelIndex = 2;
                        }
                    }
                });
                dialog_list.show();
                break;

            case R.id.LEDStatus:
                // Index 0 is Open and index 1 is Close. The choice changes only the label, which
                // LED_Btn or all_write_btn later reads.
                final String[] onoff = {getString(R.string.Open), getString(R.string.Close)};
                AlertDialog.Builder dialog_list1 = new AlertDialog.Builder(getActivity());
                dialog_list1.setItems(onoff, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        LEDStatus.setText(onoff[which]);
                    }
                });
                dialog_list1.show();
                break;
            case R.id.PowerDoorStatus:
                // Same chooser as the LED label, for the door label.
                final String[] onoff2 = {getString(R.string.Open), getString(R.string.Close)};
                AlertDialog.Builder dialog_list2 = new AlertDialog.Builder(getActivity());
                dialog_list2.setItems(onoff2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PowerDoorStatus.setText(onoff2[which]);
                    }
                });
                dialog_list2.show();
                break;

            case R.id.BuzzerStatus:
                // Same chooser again, for the buzzer label.
                final String[] onoff3 = {getString(R.string.Open), getString(R.string.Close)};
                AlertDialog.Builder dialog_list3 = new AlertDialog.Builder(getActivity());
                dialog_list3.setItems(onoff3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        BuzzerStatus.setText(onoff3[which]);
                    }
                });
                dialog_list3.show();
                break;


            // Sends, in this order, the temperature limit, password, buzzer time, idle speed,
            // Bluetooth on/off time and the three toggles. Each block checks only its own field,
            // so a bad value shows its dialog while the rest are still queued, and mAlerDialog
            // ends up holding the last dialog shown.
            case R.id.all_write_btn:
                if (!SetHightTempLimitText.getText().toString().isEmpty()) {
                    int limit_temp = Integer.valueOf(SetHightTempLimitText.getText().toString());
                    if (limit_temp <= 0 || limit_temp >= 255) {

                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.PID).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        byte[] SetWaterSum = {91, (byte) 0xCD, (byte) (limit_temp & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.K = limit_temp;
                    }
                }

                // Same 20-byte password frame as export_password_Btn, capped at 17 password bytes.
                if (!export_password.getText().toString().isEmpty()) {
                    byte[] SetPasswordCmd = new byte[20];
                    byte[] Head = {91, (byte) 0xCA};
                    byte[] password = export_password.getText().toString().getBytes();
                    byte[] End = {93};
                    int passwordLength = Math.min(password.length, SetPasswordCmd.length - End.length - Head.length);

                    System.arraycopy(Head, 0, SetPasswordCmd, 0, Head.length);
                    System.arraycopy(password, 0, SetPasswordCmd, Head.length, passwordLength);
                    System.arraycopy(End, 0, SetPasswordCmd, SetPasswordCmd.length - 1, End.length);
                    MainActivity.mBLEService.AddCmdToList(SetPasswordCmd);
                }

                // Same 3 to 255 check and one-byte frame as SetBuzzerTimeBtn.
                if (!SetBuzzerTimeText.getText().toString().isEmpty()) {
                    int BuzzerTime = Integer.valueOf(SetBuzzerTimeText.getText().toString());
                    if (BuzzerTime > 255 | BuzzerTime < 3) {
                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.Error_11).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        byte[] SetWaterSum = {91, (byte) 0xC2, (byte) (BuzzerTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                    }
                }

                // Same below-65536 check and low-byte-first layout as SetIdleSpeedEditBtn.
                if (!SetIdleSpeedEditText.getText().toString().isEmpty()) {
                    int IdleTime = Integer.valueOf(SetIdleSpeedEditText.getText().toString());
                    if (IdleTime < 65536) {
                        byte[] Byte_IdleTime = {(byte) ((IdleTime >> 24) & 0xFF), (byte) ((IdleTime >> 16) & 0xFF), (byte) ((IdleTime >> 8) & 0xFF), (byte) (IdleTime & 0xFF)};
                        byte[] cmd_IdleTime = {
                                91,
                                0xC3 - 256,
                                Byte_IdleTime[3],
                                Byte_IdleTime[2],
                                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                93};

                        MainActivity.mBLEService.AddCmdToList(cmd_IdleTime);
                    } else {
                        mAlerDialog = new AlertDialog.Builder(
                                getActivity()).setMessage(R.string.Error_7).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }


                // As in its own case, an empty Bluetooth on/off box sends 0 rather than being
                // skipped.
                int BluetoothOnOffTime=0;
                if (!SetBluetoothOnOffEditText.getText().toString().isEmpty()) {
                    BluetoothOnOffTime = Integer.valueOf(SetBluetoothOnOffEditText.getText().toString());
                }
                if (BluetoothOnOffTime < 65536) {
                    byte[] Byte_BluetoothOnOffTime = {(byte) ((BluetoothOnOffTime >> 24) & 0xFF), (byte) ((BluetoothOnOffTime >> 16) & 0xFF), (byte) ((BluetoothOnOffTime >> 8) & 0xFF), (byte) (BluetoothOnOffTime & 0xFF)};
                    byte[] SetBluetoothOnOffTime = {
                            91,
                            0xBB - 256,
                            Byte_BluetoothOnOffTime[3],
                            Byte_BluetoothOnOffTime[2],
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            93};

                    MainActivity.mBLEService.AddCmdToList(SetBluetoothOnOffTime);
                } else {

                    mAlerDialog = new AlertDialog.Builder(
                            getActivity()).setMessage(R.string.Error_7).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }


                // The three toggle frames are always queued, each carrying 1 or 0 according to its
                // label's current text.
                if (LEDStatus.getText().toString().equals(getString(R.string.Open))) {
                    byte[] Cmd = {91, (byte) 0xB6, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_LedStatus("1");
                } else {
                    byte[] Cmd = {91, (byte) 0xB6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_LedStatus("0");
                }

                if (PowerDoorStatus.getText().toString().equals(getString(R.string.Open))) {
                    byte[] Cmd = {91, (byte) 0xB7, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus("1");
                } else {
                    byte[] Cmd = {91, (byte) 0xB7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus("0");
                }

                if (BuzzerStatus.getText().toString().equals(getString(R.string.Open))) {
                    byte[] Cmd = {(byte)0x5b, (byte)0xb8,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("1");
                } else {
                    byte[] Cmd = {(byte)0x5b, (byte)0xb8,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x5d};
                    MainActivity.mBLEService.AddCmdToList(Cmd);
                    globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus("0");
                }
                break;

            default:

                break;


        }
    }


    /**
     * Builds a receiver for the data-change and disconnect actions and registers it on the
     * activity. It is called from onResume, and the instance stored in bluetoothReceiver is the
     * one that onPause removes.
     */
    private void setBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    // A missing extra gives null. Frames shorter than 5 bytes are dropped, which
                    // guarantees that indices 3 and 4 used below exist.
                    byte[] val = intent.getByteArrayExtra("value");
                    if (val == null || val.length < 5) {
                        return;
                    }
                    // Each byte becomes unpadded lowercase hex followed by "@", so 0x03 becomes
                    // "3" and 0xC3 becomes "c3". Splitting on "@" then yields one string per byte,
                    // because no piece is empty and the trailing separator adds no element.
                    StringBuffer buffer = new StringBuffer();
                    for (byte b : val) {
                        int i = b & 0xff;
                        buffer.append(Integer.toHexString(i) + "@");
                    }
                    String[] muchine_message = buffer.toString().split("@");

                    // Index 1 selects the setting. The branches are separate ifs rather than
                    // else-ifs, so each one whose test matches runs.
                    if (muchine_message[1].equals("bb")) {
                        // Pads single digits so the two bytes join into four hex digits, high byte
                        // first. For example, 0x03 at index 4 and 0xE8 at index 3 give "03e8". How
                        // the string becomes a number is up to the setter.
                        if (muchine_message[4].length() < 2) {
                            muchine_message[4] = "0" + muchine_message[4];
                        }
                        if (muchine_message[3].length() < 2) {
                            muchine_message[3] = "0" + muchine_message[3];
                        }
                        String BLE_Return_BluetoothOnOff = muchine_message[4] + muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_BluetoothOnOff(BLE_Return_BluetoothOnOff);
                        SetBluetoothOnOffEditText.setText("" + globalVariable.muchineSetUpPageTwo.get_BluetoothOnOff());
                        SetBluetoothOnOffEditText.clearFocus();
                        // The toast is shown only while the fragment is attached; getActivity
                        // returns null once it is detached.
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    if (muchine_message[1].equals("c2")) {
                        // Stores the unpadded hex text of byte 3 as-is; for example, 0x0A arrives
                        // as "a".
                        String BLE_Return_BuzzerTime = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_BuzzerTime(BLE_Return_BuzzerTime);
                        SetBuzzerTimeText.setText("" + globalVariable.muchineSetUpPageTwo.get_BuzzerTime());
                        SetBuzzerTimeText.clearFocus();
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // Same two-byte join as the Bluetooth on/off reply, feeding the idle speed
                    // field.
                    if (muchine_message[1].equals("c3")) {
                        if (muchine_message[4].length() < 2) {
                            muchine_message[4] = "0" + muchine_message[4];
                        }
                        if (muchine_message[3].length() < 2) {
                            muchine_message[3] = "0" + muchine_message[3];
                        }
                        String BLE_Return_IdleSpeed = muchine_message[4] + muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_IdleSpeed(BLE_Return_IdleSpeed);
                        SetIdleSpeedEditText.setText("" + globalVariable.muchineSetUpPageTwo.get_IdleSpeed());
                        SetIdleSpeedEditText.clearFocus();
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    if (muchine_message[1].equals("bb")) {
                        if (muchine_message[4].length() < 2) {
                            muchine_message[4] = "0" + muchine_message[4];
                        }
                        if (muchine_message[3].length() < 2) {
                            muchine_message[3] = "0" + muchine_message[3];
                        }
                        String BLE_Return_BluetoothOnOff = muchine_message[4] + muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_BluetoothOnOff(BLE_Return_BluetoothOnOff);
                        SetBluetoothOnOffEditText.setText("" + globalVariable.muchineSetUpPageTwo.get_BluetoothOnOff());
                        SetBluetoothOnOffEditText.clearFocus();
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // Same two-byte join, feeding the Bluetooth switch field; this branch shows no
                    // toast.
                    if (muchine_message[1].equals("bc")) {
                        if (muchine_message[4].length() < 2) {
                            muchine_message[4] = "0" + muchine_message[4];
                        }
                        if (muchine_message[3].length() < 2) {
                            muchine_message[3] = "0" + muchine_message[3];
                        }
                        String BLE_Return_BluetoothSwitch = muchine_message[4] + muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_BluetoothSwitch(BLE_Return_BluetoothSwitch);
                        SetBluetoothSwitchText.setText("" + globalVariable.muchineSetUpPageTwo.get_BluetoothSwitch());
                        SetBluetoothSwitchText.clearFocus();
                    }

                    if (muchine_message[1].equals("b6")) {
                        // Stores the unpadded hex of byte 3, such as "1" or "0". The label then
                        // follows what the stored flag's getter returns, not the raw text.
                        String BLE_Return_LED_Status = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_LedStatus(BLE_Return_LED_Status);
                        boolean LED_Status = globalVariable.muchineSetUpPageTwo.get_LED_Status();
                        if (LED_Status == true) {
                            LEDStatus.setText(getString(R.string.Open));
                        } else {
                            LEDStatus.setText(getString(R.string.Close));
                        }
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    if (muchine_message[1].equals("b7")) {
                        // Same handling as the LED reply, for the door flag and label.
                        String BLE_Return_Power_Door_Status = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus(BLE_Return_Power_Door_Status);
                        boolean Power_Door_Status = globalVariable.muchineSetUpPageTwo.get_Power_Door_Status();
                        if (Power_Door_Status == true) {
                            PowerDoorStatus.setText(getString(R.string.Open));
                        } else {
                            PowerDoorStatus.setText(getString(R.string.Close));
                        }

                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    if (muchine_message[1].equals("b8")) {
                        String BLE_Return_BuzzerStatus = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus(BLE_Return_BuzzerStatus);
                        // The buzzer reply is also written to the page_2 holder, so that page's
                        // alarm status receives the same value.
                        globalVariable.page_2.set_Buzzer_Alarm_Status(BLE_Return_BuzzerStatus);
                        boolean Buzzer = globalVariable.muchineSetUpPageTwo.get_mBuzzerStatus();
                        if (Buzzer == true) {
                            BuzzerStatus.setText(getString(R.string.Open));
                        } else {
                            BuzzerStatus.setText(getString(R.string.Close));
                        }
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // Builds a hex string from byte 3 up to the byte before the last, skipping
                    // zero bytes and padding single digits. For example, 0x61, 0x00, 0x62 give
                    // "6162", which decode turns into "ab". The local export_password hides the
                    // EditText field inside this block, so only the shared string is updated.
                    if (muchine_message[1].equals("ca")) {
                        String export_password = "";
                        for (int j = 3; j < muchine_message.length - 1; j++) {
                            if (muchine_message[j].length() < 2 && !muchine_message[j].equals("0")) {
                                export_password = export_password + "0" + muchine_message[j];
                            } else if (!muchine_message[j].equals("0")) {
                                export_password = export_password + muchine_message[j];
                            }
                        }
                        String export_password1 = decode(export_password);
                        globalVariable.export_password = export_password1;
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // The temperature limit reply only shows the toast, because K was already
                    // updated when the frame was queued.
                    if (muchine_message[1].equals("cd")) {
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }
        };
        // Registered on the activity rather than the fragment, so onPause must unregister it from
        // that same activity.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Lowercase digits match what Integer.toHexString produces in the receiver, so indexOf finds
     * each digit's value.
     */
    private static String hexString = "0123456789abcdef";

    // Turns a string of hex digit pairs back into the text they encode.
    public static String decode(String bytes) {
        // Sized for one output byte per two input characters.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        // Reads the input two characters at a time, so it needs an even length; an odd length
        // would read past the end at i + 1.
        for (int i = 0; i < bytes.length(); i += 2) {
            // The high digit is shifted left four bits and ORed with the low digit. For example,
            // "6" and "1" give 6 << 4 | 1 = 0x61.
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));
        }
        // Converts the bytes using the platform default charset.
        return new String(baos.toByteArray());
    }

}
