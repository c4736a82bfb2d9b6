/*
 * Edits three coefficients (a, b, c) for an NTC setting and exchanges them with a device as fixed
 * 20-byte frames over the shared MainActivity.mBLEService. Each frame starts with 0x5B and 0xC7,
 * carries a mode byte at index 2, and ends with 0x5D at index 19. Read requests carry only the
 * header, and write requests add three little-endian float slots. Replies come back as
 * ACTION_DATA_CHANGE broadcasts. A receiver registered in onResume and removed in onPause turns
 * them into hex strings, stores them in the application-wide GlobalVariable.muchine_ntc_mode, and
 * copies them back into the views.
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
import java.util.Formatter;

/**
 * Handles clicks for all four buttons itself, so one switch on the view id in onClick routes every
 * button action.
 */
public class Fragment_muchine_ntc_mode extends Fragment implements View.OnClickListener{

    /**
     * Write_Register, Write_Flash and Read_Flash send frames with mode bytes 0, 1 and 2; BackBtn
     * only leaves the screen.
     */
    Button Write_Register,Write_Flash,Read_Flash;
    ImageButton BackBtn;
    /**
     * Text is checked and parsed only when a write button is pressed, and broadcast replies
     * overwrite it.
     */
    EditText a_input,b_input,c_input;
    /**
     * These show bytes 16 and 17 of the last write reply, as hex text without zero padding.
     */
    TextView Before_correction,After_correction;
    /**
     * Holds only the most recently shown dialog, so onPause can dismiss just that one.
     */
    AlertDialog mAlerDialog;

    /**
     * A new receiver is built on every onResume, and onPause unregisters whichever one was built
     * last.
     */
    private BroadcastReceiver bluetoothReceiver;
    /**
     * One hex string per received byte, indexed like the byte array, so index 1 is the second byte
     * of the frame.
     */
    String[] muchine_message;

    /**
     * Stays null if the fragment had no activity in onCreateView; every read or write of the
     * stored values checks for that.
     */
    GlobalVariable globalVariable;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * one must stay.
     */
    public Fragment_muchine_ntc_mode() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_muchine_ntc_mode, container, false);
        if(getActivity()!=null) {
            // The application object doubles as the shared store, so values saved by an earlier
            // reply survive leaving and reopening this screen.
            globalVariable = (GlobalVariable)getActivity().getApplicationContext();
        }

        Before_correction = (TextView)view.findViewById(R.id.Before_correction);
        After_correction = (TextView)view.findViewById(R.id.After_correction);
        a_input = (EditText)view.findViewById(R.id.a_input);
        b_input = (EditText)view.findViewById(R.id.b_input);
        c_input = (EditText)view.findViewById(R.id.c_input);
        Write_Register = (Button)view.findViewById(R.id.Write_Register);
        Write_Flash = (Button)view.findViewById(R.id.Write_Flash);
        Read_Flash = (Button)view.findViewById(R.id.Read_Flash);
        BackBtn = (ImageButton)view.findViewById(R.id.BackBtn);

        Write_Register.setOnClickListener(this);
        Write_Flash.setOnClickListener(this);
        Read_Flash.setOnClickListener(this);
        BackBtn.setOnClickListener(this);

        // Each field gets its own SlopTextWatcher bound to that field and configured with
        // setDigits(4) before it is attached.
        a_input.addTextChangedListener(new SlopTextWatcher(a_input).setDigits(4));
        b_input.addTextChangedListener(new SlopTextWatcher(b_input).setDigits(4));
        c_input.addTextChangedListener(new SlopTextWatcher(c_input).setDigits(4));

        // Fills the fields from the last stored reply. The string concatenation turns whatever the
        // getters return into text, so null would show as "null".
        if(globalVariable !=null)
        {
            this.a_input.setText(globalVariable.muchine_ntc_mode.get_a() +"");
            this.b_input.setText(globalVariable.muchine_ntc_mode.get_b() +"");
            this.c_input.setText(globalVariable.muchine_ntc_mode.get_c() +"");
            this.Before_correction.setText(globalVariable.muchine_ntc_mode.get_Before_correction() +"");
            this.After_correction.setText(globalVariable.muchine_ntc_mode.get_After_correction() +"");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver must be registered before the read request is queued, so a fast reply is
        // not broadcast while nothing is listening.
        setBroadcastReceiver();

        //读Flash
        byte[] echobuffer = new byte[20];
        Arrays.fill(echobuffer, (byte) 0);
        // Header 0x5B and 0xC7 plus mode 2, the same read frame that Read_Flash sends. Every other
        // byte stays zero from the fill above, and 0x5D closes the frame at index 19.
        echobuffer[0] = 0x5B;
        echobuffer[1] = (byte) 0xC7;
        echobuffer[2] = 0x2;
        echobuffer[19] = 0x5D;
        // Asks the device for its stored values each time the screen resumes; the reply reaches
        // the receiver and refreshes the fields.
        MainActivity.mBLEService.AddCmdToList(echobuffer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is shown against the activity, so it is closed here before the fragment goes
        // to the background.
        if (mAlerDialog != null) {
            mAlerDialog.dismiss();
        }
        //取消注册
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onClick(View v) {
        // Both write cases use the same checks in the same order and stop at the first failure,
        // showing the Error_12 message with an empty OK handler that only closes the dialog.
        switch (v.getId()){
            //写到 RAM
            case R.id.Write_Register:
                // A null Editable is refused before any toString call. The next three checks then
                // refuse text that is empty, or only signs and points, such as "-" or ".".
                if(a_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(b_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(c_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(a_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(b_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(c_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();

                else
                {
                    // The checks above also refuse a sign or a point alone, which Float.valueOf
                    // cannot read. Each value must lie within -100..100 inclusive.
                    float a = Float.valueOf(a_input.getText().toString());
                    float b = Float.valueOf(b_input.getText().toString());
                    float c = Float.valueOf(c_input.getText().toString());

                    // Bounds are inclusive: 100 and -100 pass, while 100.5 or -101 show the error
                    // and send nothing.
                    if( a>100 || a<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else if( b>100 || b<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else if( c>100 || c<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else
                    {
                        // Write frame: header bytes 0 and 1, mode at 2, a in bytes 3 to 6, b in 7
                        // to 10, c in 11 to 14, bytes 15 to 18 zero, and 0x5D at 19.
                        byte[] echobuffer = new byte[20];
                        Arrays.fill(echobuffer, (byte) 0);
                        echobuffer[0] = 0x5B;
                        echobuffer[1] = (byte) 0xC7;
                        echobuffer[2] = 0x0;
                        // The first float slot is filled from a after a is set to 0 here, so bytes
                        // 3 to 6 always carry the bits of 0.0f whatever was typed.
                        a = 0 ;
                        // floatToRawIntBits gives the IEEE 754 bit pattern, and the shifts below
                        // store it lowest byte first. For example, 1.0f gives 0x3F800000, sent as
                        // 00 00 80 3F.
                        int l = Float.floatToRawIntBits(a);
                        echobuffer[3] = (byte) (l & 0xff);
                        echobuffer[4] = (byte) ((l >> 8) & 0xff);
                        echobuffer[5] = (byte) ((l >> 16) & 0xff);
                        echobuffer[6] = (byte) ((l >> 24) & 0xff);
                        l = Float.floatToRawIntBits(b);
                        echobuffer[7] = (byte) (l & 0xff);
                        echobuffer[8] = (byte) ((l >> 8) & 0xff);
                        echobuffer[9] = (byte) ((l >> 16) & 0xff);
                        echobuffer[10] = (byte) ((l >> 24) & 0xff);
                        l = Float.floatToRawIntBits(c);
                        echobuffer[11] = (byte) (l & 0xff);
                        echobuffer[12] = (byte) ((l >> 8) & 0xff);
                        echobuffer[13] = (byte) ((l >> 16) & 0xff);
                        echobuffer[14] = (byte) ((l >> 24) & 0xff);
                        echobuffer[19] = 0x5D;
                        // Logs the whole 40-character hex form of the frame to standard output
                        // before it is queued.
                        System.out.println("echobuffer: " + bytesToHexString(echobuffer));
                        // No reply is awaited here. The confirmation dialog and the refreshed
                        // fields come later from the broadcast receiver.
                        MainActivity.mBLEService.AddCmdToList(echobuffer);

                        // Focus is cleared so no field stays in edit mode while the reply rewrites
                        // the text.
                        a_input.clearFocus();
                        b_input.clearFocus();
                        c_input.clearFocus();
                        break;
                    }
                }
                break;

            //写到 Flash
            case R.id.Write_Flash:
                // Validation and range checks match the Write_Register branch; only the mode byte
                // of the frame differs.
                if(a_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(b_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(c_input.getText() == null)
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(a_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(b_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                else if(c_input.getText().toString().replaceAll("[-.]", "").isEmpty())
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                            .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();

                else
                {
                    float a = Float.valueOf(a_input.getText().toString());
                    float b = Float.valueOf(b_input.getText().toString());
                    float c = Float.valueOf(c_input.getText().toString());

                    // Values outside -100..100 show the error and send no frame.
                    if( a>100 || a<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else if( b>100 || b<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else if( c>100 || c<-100)
                        mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Error_12)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                    else
                    {
                        // Same layout as the register write, with mode byte 1 at index 2.
                        byte[] echobuffer = new byte[20];
                        Arrays.fill(echobuffer, (byte) 0);
                        echobuffer[0] = 0x5B;
                        echobuffer[1] = (byte) 0xC7;
                        echobuffer[2] = 0x1;
                        // As in the register write, a is set to 0 before encoding, so bytes 3 to 6
                        // hold 0.0f.
                        a = 0;
                        int l = Float.floatToRawIntBits(a);
                        echobuffer[3] = (byte) (l & 0xff);
                        echobuffer[4] = (byte) ((l >> 8) & 0xff);
                        echobuffer[5] = (byte) ((l >> 16) & 0xff);
                        echobuffer[6] = (byte) ((l >> 24) & 0xff);
                        l = Float.floatToRawIntBits(b);
                        echobuffer[7] = (byte) (l & 0xff);
                        echobuffer[8] = (byte) ((l >> 8) & 0xff);
                        echobuffer[9] = (byte) ((l >> 16) & 0xff);
                        echobuffer[10] = (byte) ((l >> 24) & 0xff);
                        l = Float.floatToRawIntBits(c);
                        echobuffer[11] = (byte) (l & 0xff);
                        echobuffer[12] = (byte) ((l >> 8) & 0xff);
                        echobuffer[13] = (byte) ((l >> 16) & 0xff);
                        echobuffer[14] = (byte) ((l >> 24) & 0xff);
                        echobuffer[19] = 0x5D;
                        // Unlike the register write, this path does not clear focus from the three
                        // fields after queuing.
                        System.out.println("echobuffer: " + bytesToHexString(echobuffer));
                        MainActivity.mBLEService.AddCmdToList(echobuffer);
                        break;
                    }
                }
                break;

            //读Flash
            case R.id.Read_Flash:
                // Header-only request with mode 2; the reply is handled by the receiver like any
                // other 0xC7 frame.
                byte[] echobuffer = new byte[20];
                Arrays.fill(echobuffer, (byte) 0);
                echobuffer[0] = 0x5B;
                echobuffer[1] = (byte) 0xC7;
                echobuffer[2] = 0x2;
                echobuffer[19] = 0x5D;
                MainActivity.mBLEService.AddCmdToList(echobuffer);
                break;

            //后退
            case R.id.BackBtn:
                // Pops every back-stack entry down to and including the one named
                // fragment_export_base; if no entry has that name, nothing is popped.
                getFragmentManager().popBackStack("fragment_export_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;

            default:
                break;
        }
    }

    //注册蓝牙服务接收器
    private void setBroadcastReceiver() {
        BluetoothService mBLEService = MainActivity.mBLEService;
        // The receiver listens to just this one action, and the same string is compared again in
        // onReceive.
        IntentFilter mIntentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        Log.d("BroadcastReceiver", "BroadcastReceiver");
        // Registered without a handler, so onReceive runs on the main thread, which is why it may
        // update the views directly.
        bluetoothReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                BluetoothService mBLEService = MainActivity.mBLEService;

                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    // The raw reply bytes arrive in the "value" extra; a missing extra or fewer
                    // than two bytes ends handling here.
                    byte[] val = intent.getByteArrayExtra("value");
                    if (val == null || val.length < 2) {
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < val.length; i++) { // 格式："1@2@5@"
                        // Masking with 0xFF turns a signed byte into 0..255, so 0xC7 becomes 199
                        // and not -57.
                        int v = val[i] & 0xFF;
                        // toHexString adds no leading zero and uses lowercase, so 0x05 becomes
                        // "5", 0xC7 becomes "c7", and 0 becomes "0"; later comparisons rely on
                        // exactly that form.
                        buffer.append(Integer.toHexString(v) + "@" );
                    }
                    // Later code reads indexes up to 17, so a c7 frame shorter than 18 bytes throws
                    // ArrayIndexOutOfBoundsException here on the main thread; shorter than two
                    // bytes, which holds no command, is skipped above.
                    muchine_message = buffer.toString().split("@");

                    //过滤出所需字符串
                    if (muchine_message[1].equals("c7")) {

                        //写 RAM 或写 Flash 的回应
                        if(muchine_message[3].equals("1") || muchine_message[3].equals("0")){
                            // Only bytes 3 to 15 matter for b and c; when globalVariable is null,
                            // nothing is stored and the fields stay as they were.
                            if(globalVariable !=null) {

                                // Each byte of a float slot must be two hex digits before joining,
                                // or the result is short. With the padding, bytes 00 00 80 3F join
                                // to "3f800000" instead of "00803f".
                                if (muchine_message[7].length() < 2) //位数不足
                                    muchine_message[7] = '0' + muchine_message[7];
                                if (muchine_message[6].length() < 2) //位数不足
                                    muchine_message[6] = '0' + muchine_message[6];
                                if (muchine_message[5].length() < 2) //位数不足
                                    muchine_message[5] = '0' + muchine_message[5];
                                if (muchine_message[4].length() < 2) //位数不足
                                    muchine_message[4] = '0' + muchine_message[4];

                                if (muchine_message[11].length() < 2) //位数不足
                                    muchine_message[11] = '0' + muchine_message[11];
                                if (muchine_message[10].length() < 2) //位数不足
                                    muchine_message[10] = '0' + muchine_message[10];
                                if (muchine_message[9].length() < 2) //位数不足
                                    muchine_message[9] = '0' + muchine_message[9];
                                if (muchine_message[8].length() < 2) //位数不足
                                    muchine_message[8] = '0' + muchine_message[8];

                                if (muchine_message[15].length() < 2) //位数不足
                                    muchine_message[15] = '0' + muchine_message[15];
                                if (muchine_message[14].length() < 2) //位数不足
                                    muchine_message[14] = '0' + muchine_message[14];
                                if (muchine_message[13].length() < 2) //位数不足
                                    muchine_message[13] = '0' + muchine_message[13];
                                if (muchine_message[12].length() < 2) //位数不足
                                    muchine_message[12] = '0' + muchine_message[12];

                                // The stored a is always the text "0" after a write reply; bytes 4
                                // to 7 are padded above but never read.
                                globalVariable.muchine_ntc_mode.set_a("0");
                                // Joins indexes 11 down to 8, reversing the little-endian order,
                                // so b is kept as the 8-digit hex text of the float bits, not as a
                                // decimal number.
                                globalVariable.muchine_ntc_mode.set_b( muchine_message[11] + muchine_message[10] + muchine_message[9] + muchine_message[8]);
                                // c is built the same way from indexes 15 down to 12.
                                globalVariable.muchine_ntc_mode.set_c( muchine_message[15] + muchine_message[14] + muchine_message[13] + muchine_message[12]);

                                // Bytes 17 and 16 are stored without padding, so a byte of 0x0A is
                                // shown as "a".
                                globalVariable.muchine_ntc_mode.set_After_correction(muchine_message[17]);
                                globalVariable.muchine_ntc_mode.set_Before_correction(muchine_message[16]);

                                // The fields show the stored text as-is, so after a write reply b
                                // and c read as hex bit patterns, not the decimals that were
                                // typed.
                                Fragment_muchine_ntc_mode.this.a_input.setText(globalVariable.muchine_ntc_mode.get_a() +"");
                                Fragment_muchine_ntc_mode.this.b_input.setText(globalVariable.muchine_ntc_mode.get_b() +"");
                                Fragment_muchine_ntc_mode.this.c_input.setText(globalVariable.muchine_ntc_mode.get_c() +"");
                                Fragment_muchine_ntc_mode.this.Before_correction.setText(globalVariable.muchine_ntc_mode.get_Before_correction() +"");
                                Fragment_muchine_ntc_mode.this.After_correction.setText(globalVariable.muchine_ntc_mode.get_After_correction() +"");
                            }

                            // Runs even when globalVariable is null, so a write reply always
                            // clears focus and shows the Chose_12 confirmation.
                            a_input.clearFocus();
                            b_input.clearFocus();
                            c_input.clearFocus();
                            //弹出提示
                            Fragment_muchine_ntc_mode.this.mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.Chose_12)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                        }
                        //其他回应：按已保存的值刷新显示
                        else
                        {
                            // Any 0xC7 reply whose byte 3 is neither 0 nor 1 stores nothing and
                            // only redraws the views from the stored values.
                            if(globalVariable !=null) {
                                Fragment_muchine_ntc_mode.this.a_input.setText(globalVariable.muchine_ntc_mode.get_a() +"");
                                Fragment_muchine_ntc_mode.this.b_input.setText(globalVariable.muchine_ntc_mode.get_b() +"");
                                Fragment_muchine_ntc_mode.this.c_input.setText(globalVariable.muchine_ntc_mode.get_c() +"");
                                Fragment_muchine_ntc_mode.this.Before_correction.setText(globalVariable.muchine_ntc_mode.get_Before_correction() +"");
                                Fragment_muchine_ntc_mode.this.After_correction.setText(globalVariable.muchine_ntc_mode.get_After_correction() +"");
                            }
                        }
                    }
                }
            }
        };

        // Registered on the activity, so getActivity must be non-null at onResume; onPause
        // unregisters it with the same activity.
        getActivity().registerReceiver(bluetoothReceiver, mIntentFilter);
    }

    /**
     * Converts hex text to an int by summing digit × 16^position, from the rightmost character
     * leftwards. For example, "1F" gives 15 × 1 + 1 × 16 = 31.
     */
    public static  int hexStringToAlgorism(String hex) {
        // Upper-casing lets the letter branch below use one offset for both cases.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result =0;
        // i counts down from the length, so max - i is the power of 16 for the character at i - 1,
        // and the last character gets 16^0.
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i-1);
            int algorism = 0;
            if(c >= '0' && c <= '9'){
                algorism = c - '0';
            }else{
                // Subtracting 55 maps 'A' (65) to 10 through 'F' (70) to 15. Any other non-digit
                // character gets no check and yields its code minus 55.
                algorism = c-55;
            }
            // Math.pow returns a double, and the compound assignment narrows the sum back to int
            // on each step, so more than eight hex digits overflow.
            result += Math.pow(16, max-i) * algorism;
        }
        return result;
    }

    /**
     * Writes each byte as two lowercase hex digits with no separator, so a 20-byte frame gives 40
     * characters, beginning "5bc7".
     */
    public static String bytesToHexString(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        // The Formatter writes straight into sb, so reading sb afterwards returns everything
        // formatted.
        Formatter formatter = new Formatter(sb);
        for (byte b : a) {
            // For a Byte argument, %x formats a negative value from its unsigned form, so (byte)
            // 0xC7 prints "c7", not a sign-extended int; %02x pads 0x5 to "05".
            formatter.format("%02x", b);
        }
        return sb.toString();
    }
}
