/*
 * Edits the five triaxial sampling settings held in globalVariable.page_2 and writes them to the
 * device through MainActivity.mBLEService. onCreateView fills the fields from page_2. A WriteBtn
 * click parses and range-checks the fields, then queues a mode 0x01 frame carrying the values,
 * queues a mode 0x00 frame with an all-zero payload, and shows a progress dialog. The receiver,
 * registered in onResume and unregistered in onPause, handles replies whose command byte is a6:
 * mode 0 copies the device values into page_2 and the fields, and mode 1 closes the progress
 * dialog and reports success. A failed check shows an error dialog instead, and a timer thread
 * closes it after 3 s.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;

/**
 * The fragment is its own click listener, so the single onClick below must check the view id; only
 * WriteBtn is wired to it.
 */
public class Fragment_page_2 extends Fragment implements View.OnClickListener{

    /**
     * The application object cast to GlobalVariable. Its page_2 holds the values shown here, and
     * the receiver updates them, so they outlive this fragment's views.
     */
    GlobalVariable globalVariable;

    EditText
            SamplingTime,                //取樣時間
            WriteTriaxial_AmountOfChange,//取樣數量
            WriteTriaxial_StopAmountOfChange,//停止取樣數量
            WriteTriaxial_StopTime,//停止時間
            WriteTriaxial_StartTime;//開始時間

    TextView Buzzer_Alarm_Status;//警報器狀態

    Button WriteBtn;

    /**
     * Holds only the most recent validation error dialog. It is dismissed by onPause and by the 3
     * s timer thread started with it.
     */
    AlertDialog mAlertDialog;


    /**
     * A new receiver object is created in every onResume. onPause unregisters it, so the two calls
     * must stay paired.
     */
    private BroadcastReceiver bluetoothReceiver; //廣播接收器

    /**
     * Set only when a write passes every check. It is closed by a mode "1" reply or by a
     * disconnect broadcast.
     */
    private Dialog Loadingdialog;

    /**
     * Hex tokens of the last received frame, overwritten by each ACTION_DATA_CHANGE broadcast.
     */
    String
            muchine_message[];

    /**
     * Adds nothing beyond the superclass call; the Context is not kept.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    /**
     * Builds the page from whatever page_2 holds right now, whether saved earlier or received from
     * the device. The "+ """ turns each int getter result into text for setText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mFragment_page_2 = inflater.inflate(R.layout.fragment_page_2, container, false);
        // This cast requires the app's Application class to be GlobalVariable; any other class
        // throws ClassCastException here.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        SamplingTime = (EditText)mFragment_page_2.findViewById(R.id.SamplingTime);
        WriteTriaxial_AmountOfChange = (EditText)mFragment_page_2.findViewById(R.id.WriteTriaxial_AmountOfChange);
        WriteTriaxial_StopAmountOfChange = (EditText)mFragment_page_2.findViewById(R.id.WriteTriaxial_StopAmountOfChange);
        WriteTriaxial_StopTime = (EditText)mFragment_page_2.findViewById(R.id.WriteTriaxial_StopTime);
        WriteTriaxial_StartTime = (EditText)mFragment_page_2.findViewById(R.id.WriteTriaxial_StartTime);

        Buzzer_Alarm_Status = (TextView)mFragment_page_2.findViewById(R.id.Buzzer_Alarm_Status);

        WriteBtn = (Button)mFragment_page_2.findViewById(R.id.WriteBtn);
        WriteBtn.setOnClickListener(this);

        SamplingTime.setText(globalVariable.page_2.get_SamplingTime() + "");
        WriteTriaxial_AmountOfChange.setText(globalVariable.page_2.get_WriteTriaxial_AmountOfChange() + "");
        WriteTriaxial_StopAmountOfChange.setText(globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange() + "");
        WriteTriaxial_StopTime.setText(globalVariable.page_2.get_WriteTriaxial_StopTime() + "");
        WriteTriaxial_StartTime.setText(globalVariable.page_2.get_WriteTriaxial_StartTime() + "");

        // The buzzer state is only shown, not edited, and it is read only here. The receiver below
        // never refreshes it.
        boolean mBuzzerStatus = globalVariable.page_2.get_Buzzer_Alarm_Status();
        if(mBuzzerStatus){
            Buzzer_Alarm_Status.setText(getString(R.string.Open));
        }else{
            Buzzer_Alarm_Status.setText(getString(R.string.Close));
        }

        return mFragment_page_2;
    }

    /**
     * Registration happens here rather than in onCreateView so that it balances the unregister in
     * onPause.
     */
    @Override
    public void onResume(){
        super.onResume();
        setBroadcastReceiver();
    }

    @Override
    public void onPause(){
        super.onPause();
        // An error dialog left open would keep a reference to the paused activity's window, so it
        // is closed before the page goes away.
        if(mAlertDialog!=null){
            mAlertDialog.dismiss();
        }
        // This unregisters the receiver created by the latest onResume.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.WriteBtn){
            int
                    Triaxial_SamplingTime = 0,//數據取樣時間
                    Triaxial_AmountOfChange = 0,//取樣數量
                    Triaxial_StopAmountOfChange = 0,//停止取樣數量
                    Triaxial_StopTime = 0,//停止時間
                    Triaxial_StartTime = 0;//開始時間

            // Empty fields stay 0, which then fails the sampling or amount range checks. An
            // entry too long for an int becomes -1, which fails every range check.
            if(SamplingTime.getText()!=null && !SamplingTime.getText().toString().equals("")){
                try {
                    // Integer.valueOf accepts a leading sign, so "-3" parses to -3 and then fails
                    // its range check below. Any text it rejects, for example "12a", also lands in
                    // the catch.
                    Triaxial_SamplingTime = Integer.valueOf(SamplingTime.getText().toString());
                } catch (NumberFormatException e) {
                    Triaxial_SamplingTime = -1; // too long for an int: out of range
                }

            }
            if(WriteTriaxial_AmountOfChange.getText()!=null && !WriteTriaxial_AmountOfChange.getText().toString().equals("")){
                try {
                    Triaxial_AmountOfChange = Integer.valueOf(WriteTriaxial_AmountOfChange.getText().toString());
                } catch (NumberFormatException e) {
                    Triaxial_AmountOfChange = -1; // too long for an int: out of range
                }

            }
            if(WriteTriaxial_StopAmountOfChange.getText()!=null&&!WriteTriaxial_StopAmountOfChange.getText().toString().equals("")){
                try {
                    Triaxial_StopAmountOfChange = Integer.valueOf(WriteTriaxial_StopAmountOfChange.getText().toString());
                } catch (NumberFormatException e) {
                    Triaxial_StopAmountOfChange = -1; // too long for an int: out of range
                }

            }
            if(WriteTriaxial_StopTime.getText()!=null&&!WriteTriaxial_StopTime.getText().toString().equals("")){
                try {
                    Triaxial_StopTime = Integer.valueOf(WriteTriaxial_StopTime.getText().toString());
                } catch (NumberFormatException e) {
                    Triaxial_StopTime = -1; // too long for an int: out of range
                }

            }
            if(WriteTriaxial_StartTime.getText()!=null&&!WriteTriaxial_StartTime.getText().toString().equals("")){
                try {
                    Triaxial_StartTime = Integer.valueOf(WriteTriaxial_StartTime.getText().toString());
                } catch (NumberFormatException e) {
                    Triaxial_StartTime = -1; // too long for an int: out of range
                }

            }

            // The checks are nested in a fixed order: sampling time 5..50, amount 1..63, stop
            // amount 1..63, stop time 0..255, start time 0..255. The first failure decides which
            // error message appears, and only the innermost branch sends anything. For example,
            // sampling 3 with every other field valid shows WriteTriaxialTimeError.
            if(Triaxial_SamplingTime >= 5 && Triaxial_SamplingTime <= 50){
                if(Triaxial_AmountOfChange >= 1 && Triaxial_AmountOfChange <= 63){
                    if(Triaxial_StopAmountOfChange >= 1 && Triaxial_StopAmountOfChange <= 63){
                        if(Triaxial_StopTime >= 0 && Triaxial_StopTime <= 255){
                            if(Triaxial_StartTime >= 0 && Triaxial_StartTime <= 255) {
                                // The frame is 20 bytes: '[', command 166 (0xA6), mode 0x01, then
                                // sampling, amount, stop time, stop amount and start time, then
                                // eleven zero bytes, then ']'. Stop time comes before stop amount
                                // here, and the receiver reads indexes 5 and 6 in that same order.
                                // Every value already fits 0..255, so "& 0xff" loses nothing; for
                                // example 50 becomes 0x32.
                                byte[] WriteCmd = new byte[]{'[', (byte) 166, 0x01,
                                        (byte) (Triaxial_SamplingTime  & 0xff), (byte) (Triaxial_AmountOfChange  & 0xff), (byte) (Triaxial_StopTime  & 0xff), (byte) (Triaxial_StopAmountOfChange  & 0xff), (byte) (Triaxial_StartTime  & 0xff),
                                        0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00,
                                        ']'};
                                // The write frame is added to the service's command list first.
                                MainActivity.mBLEService.AddCmdToList(WriteCmd);
                                // The second frame uses the same command with mode 0x00 and a zero
                                // payload. Replies in mode "0" are the ones the receiver copies
                                // back into page_2 and the fields.
                                MainActivity.mBLEService.AddCmdToList(new byte[]{'[', (byte) 166, 0x00,
                                        0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00,
                                        ']'});
                                // The four-argument ProgressDialog.show is indeterminate and not
                                // cancelable, so the dialog stays until the receiver dismisses it.
                                Loadingdialog = ProgressDialog.show(getActivity(), getString(R.string.Setting), getString(R.string.PleaseWait), true);
                            }else{
                                // Start time is outside 0..255, for example 256, or -1 from a
                                // failed parse. The empty button handler still closes the dialog,
                                // because AlertDialog buttons dismiss by default.
                                mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialStartTimeError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                                // The thread reads mAlertDialog after the 3000 ms wait. If another
                                // error replaced the field in the meantime, it closes whichever
                                // dialog is stored at that moment.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            Thread.sleep(3000);
                                        }catch (InterruptedException e){
                                            System.out.println(e);
                                        }
                                        if(mAlertDialog != null){
                                            mAlertDialog.dismiss();
                                        }
                                    }
                                }).start();
                            }
                        }else{
                            // Stop time is outside 0..255, for example 300. The dialog and timer
                            // work the same way as in the start-time branch.
                            mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialStopTimeError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        Thread.sleep(3000);
                                    }catch (InterruptedException e){
                                        System.out.println(e);
                                    }
                                    if(mAlertDialog != null){
                                        mAlertDialog.dismiss();
                                    }
                                }
                            }).start();
                        }
                    }else{
                        // Stop amount is outside 1..63, for example 0 from an empty field, or 64.
                        mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialStopAmountOfChangeError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Thread.sleep(3000);
                                }catch (InterruptedException e){
                                    System.out.println(e);
                                }
                                if(mAlertDialog != null){
                                    mAlertDialog.dismiss();
                                }
                            }
                        }).start();
                    }
                }else{
                    // Amount is outside 1..63. An empty field stays 0 and ends up here.
                    mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialAmountOfChangeError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(3000);
                            }catch (InterruptedException e){
                                System.out.println(e);
                            }
                            if(mAlertDialog != null){
                                mAlertDialog.dismiss();
                            }
                        }
                    }).start();
                }
            }else{
                // Sampling time is outside 5..50, for example 4, 51, or 0 from an empty field.
                mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialTimeError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(3000);
                        }catch (InterruptedException e){
                            System.out.println(e);
                        }
                        if(mAlertDialog != null){
                            mAlertDialog.dismiss();
                        }
                    }
                }).start();
            }
        }
    }

    /*--------  BroadcastReceiver  --------*/
    private void setBroadcastReceiver() {
        // Both action strings are read from the service instance, so mBLEService must already
        // exist when the page resumes.
        IntentFilter intentFilter = new IntentFilter(MainActivity.mBLEService.ACTION_DATA_CHANGE);
        intentFilter.addAction(MainActivity.mBLEService.ACTION_STATE_DISCONNECTED);
        Log.d("BroadcastReceiver", "BroadcastReceiver");
        //創造廣播接收器
        bluetoothReceiver = new BroadcastReceiver() {
            // Runs on the main thread for each matching broadcast, so it can touch the views and
            // dialogs directly.
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                // A disconnect closes the progress dialog, so a write that will never get a reply
                // does not leave the page blocked.
                if (MainActivity.mBLEService.ACTION_STATE_DISCONNECTED.equals(action) && Loadingdialog != null) {
                    Loadingdialog.dismiss();
                }
                if (MainActivity.mBLEService.ACTION_DATA_CHANGE.equals(action)) {
                    // The raw reply bytes arrive in the "value" extra. The length check below
                    // guards indexes 1 to 7.
                    byte[] val = intent.getByteArrayExtra("value");
                    if (val == null || val.length < 8) {
                        return;
                    }
                    StringBuffer Buffer = new StringBuffer();   //儲存接收資料的Buffer
                    for (int i = 0; i < val.length; i++) {  //將接收的byte一個一個加於Buffer
                        int FE = 0x000000FF & val[i];
                        Buffer.append(Integer.toHexString(FE) + "@");    //將byte轉換成16進位字串方便解析
                    }
                    // Each byte becomes lowercase hex without a leading zero, for example 0xA6
                    // becomes "a6" and 0x05 becomes "5". Index 1 is the command byte and index 2
                    // is the mode byte. A reply shorter than 8 bytes, which would overrun the
                    // indexes used below, is skipped above.
                    muchine_message = Buffer.toString().split("@");
                    // "a6" is the hex text of 166, the command byte used in both frames sent by
                    // onClick.
                    if (muchine_message[1].equals("a6")) {
                        if (muchine_message[2].equals("0")) {
                            // Pads each of indexes 3 to 7 to two digits, for example "5" becomes
                            // "05". hexStringToAlgorism returns the same value with or without the
                            // leading zero.
                            if (muchine_message[3].length() < 2)
                                muchine_message[3] = '0' + muchine_message[3];
                            if (muchine_message[4].length() < 2)
                                muchine_message[4] = '0' + muchine_message[4];
                            if (muchine_message[5].length() < 2)
                                muchine_message[5] = '0' + muchine_message[5];
                            if (muchine_message[6].length() < 2)
                                muchine_message[6] = '0' + muchine_message[6];
                            if (muchine_message[7].length() < 2)
                                muchine_message[7] = '0' + muchine_message[7];

                            // Indexes map as 3 sampling, 4 amount, 5 stop time, 6 stop amount, 7
                            // start time, matching the write frame. For example, token "14" gives
                            // 1*16 + 4 = 20.
                            globalVariable.page_2.set_SamplingTime(hexStringToAlgorism(muchine_message[3]));
                            globalVariable.page_2.set_WriteTriaxial_AmountOfChange(hexStringToAlgorism(muchine_message[4]));
                            globalVariable.page_2.set_WriteTriaxial_StopAmountOfChange(hexStringToAlgorism(muchine_message[6]));
                            globalVariable.page_2.set_WriteTriaxial_StopTime(hexStringToAlgorism(muchine_message[5]));
                            globalVariable.page_2.set_WriteTriaxial_StartTime(hexStringToAlgorism(muchine_message[7]));

                            // The fields are refreshed from page_2, which replaces anything typed
                            // but not yet written.
                            SamplingTime.setText(globalVariable.page_2.get_SamplingTime() + "");
                            WriteTriaxial_AmountOfChange.setText(globalVariable.page_2.get_WriteTriaxial_AmountOfChange() + "");
                            WriteTriaxial_StopAmountOfChange.setText(globalVariable.page_2.get_WriteTriaxial_StopAmountOfChange() + "");
                            WriteTriaxial_StopTime.setText(globalVariable.page_2.get_WriteTriaxial_StopTime() + "");
                            WriteTriaxial_StartTime.setText(globalVariable.page_2.get_WriteTriaxial_StartTime() + "");
                        }

                        if (muchine_message[2].equals("1")) {
                            // Loadingdialog is set only after a valid write on this instance; a
                            // mode "1" reply without one, as after a recreation, has none to close.
                            if (Loadingdialog != null)
                                Loadingdialog.dismiss();
                            // This success dialog is not stored in mAlertDialog, so neither
                            // onPause nor a timer closes it; only its button does.
                            new AlertDialog.Builder(getActivity()).setTitle("").setMessage(R.string.WriteTriaxialSuccess).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                }
            }
        };
        // The receiver is registered on the activity, which is also where onPause unregisters it.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }
    //*******************************end*******************************//

    public static int hexStringToAlgorism(String hex) {
        // Uppercasing lets 'a'..'f' use the same rule as 'A'..'F': 'A' is 65, and 65 - 55 gives
        // 10.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Walks the digits from right to left, weighting each by 16 to the power of its distance
        // from the end. For example, "A6" gives 6*1 + 10*16 = 166.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                algorism = c - 55;
            }
            // Math.pow returns a double. The compound += converts the sum back to int on each
            // step.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
