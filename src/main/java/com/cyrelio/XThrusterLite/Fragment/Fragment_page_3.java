/*
 * Edits the device name and password and shows the stored password, hardware version and serial
 * number from GlobalVariable. A ModifyBtn click queues on MainActivity.mBLEService a 20-byte frame
 * with command 178 carrying the name, and a 20-byte frame with command 179 carrying the password,
 * each only when its field is non-empty. The receiver, registered in onResume and unregistered in
 * onPause, reacts to replies with command b2 by clearing the name field's focus, and to b3 by
 * showing the new password and a toast. Two static helpers turn hex text into an int and bytes
 * into two-digit hex text.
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

import java.util.Formatter;

/**
 * The fragment is its own click listener, and onClick handles only ModifyBtn.
 */
public class Fragment_page_3 extends Fragment implements View.OnClickListener {

    GlobalVariable globalVariable;//儲存設定用

    EditText
            SetDeviceNameEditText,      //設置Device名稱
            SetPasswordEditText;        //設置Device密碼

    TextView
            Check_password,             //查看現有密碼
            serial_number,              //序號
            HardwareVersion;             //裝置硬體版本

    ImageButton
            ModifyBtn;                  //傳送設定密碼＆名稱按鈕

    /**
     * Set only for the short-password error dialog, and dismissed in onPause.
     */
    AlertDialog mAlerDialog;

    /**
     * Re-created in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver bluetoothReceiver; //廣播接收器

    /**
     * Fills the fields once from GlobalVariable each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mFragment_page_3 = inflater.inflate(R.layout.fragment_page_3, container, false);
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();

        SetDeviceNameEditText = (EditText)mFragment_page_3.findViewById(R.id.SetDeviceNameEditText);
        SetPasswordEditText = (EditText)mFragment_page_3.findViewById(R.id.SetPasswordEditText);
        Check_password = (TextView)mFragment_page_3.findViewById(R.id.Check_password);
        HardwareVersion = (TextView)mFragment_page_3.findViewById(R.id.HardwareVersion);
        ModifyBtn = (ImageButton)mFragment_page_3.findViewById(R.id.ModifyBtn);
        serial_number = (TextView)mFragment_page_3.findViewById(R.id.serial_number);

        ModifyBtn.setOnClickListener(this);

        SetDeviceNameEditText.setText(globalVariable.DeviceName);
        // substring(0,4) needs LoadingPage_Password to hold at least 4 characters, or it throws
        // StringIndexOutOfBoundsException. Four characters match the four user digits that go into
        // the password frame.
        SetPasswordEditText.setText(globalVariable.LoadingPage_Password.substring(0,4));
        Check_password.setText(globalVariable.LoadingPage_Password.substring(0,4));
        HardwareVersion.setText(globalVariable.HardwareVersion + "");
        serial_number.setText(globalVariable.serial_number);

        return mFragment_page_3;
    }

    @Override
    public void onResume(){
        super.onResume();

        setBroadcastReceiver();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mAlerDialog!=null){
            mAlerDialog.dismiss();
        }

        // Unregisters the receiver from the latest onResume; the two calls must stay paired.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    /**
     * The name and password are handled independently, so one click can queue both frames, name
     * first, or either one alone.
     */
    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.ModifyBtn){
            String
                    SetName,                //設置名稱
                    SetPassword;            //設置密碼

            /*--------  設置名稱  --------*/
            if(!SetDeviceNameEditText.getText().toString().isEmpty()) {

                SetName = SetDeviceNameEditText.getText().toString();
                char[] Char_Name = SetName.toCharArray();

                byte[] SetNameCmd = new byte[20];
                byte[] Head = {'[', (byte) 178};
                // The name limit is 13 characters when icType is 2801 and 15 otherwise. With 15,
                // the name fills indexes 2..16, and index 19 is still free for ']'.
                int MaxLength;
                if(globalVariable.icType == 2801)
                    MaxLength = 13;
                else
                    MaxLength = 15;
                int length;
                // Longer names are cut to MaxLength; for example, 20 characters with MaxLength 13
                // keeps the first 13.
                if(Char_Name.length <= MaxLength)
                    length = Char_Name.length;
                else
                    length = MaxLength;
                byte[] Name = new byte[length];
                for (int i = 0; i < Name.length; i++) {
                    // The (byte) cast keeps the low 8 bits of each UTF-16 char, so an ASCII char
                    // keeps its code, for example 'A' becomes 0x41.
                    Name[i] = (byte) Char_Name[i];
                }
                byte[] End = {']'};
                System.arraycopy(Head, 0, SetNameCmd, 0, Head.length);
                System.arraycopy(Name, 0, SetNameCmd, Head.length, Name.length);
                // ']' always goes at index 19, whatever the name length, and the bytes between the
                // name and ']' stay 0 from new byte[20]. For example, "Pump" gives '[', 178,
                // 'P','u','m','p', thirteen zeros, ']'.
                System.arraycopy(End, 0, SetNameCmd, SetNameCmd.length - 1, End.length);

                MainActivity.mBLEService.AddCmdToList(SetNameCmd);

                // Stores the text as typed, untruncated, right after queuing and without waiting
                // for the b2 reply.
                globalVariable.DeviceName = SetName;
            }
            /*--------  設置名稱  --------*/

            /*--------  設置密碼  --------*/
            if(!SetPasswordEditText.getText().toString().isEmpty()) {
                SetPassword = SetPasswordEditText.getText().toString();

                // With fewer than 4 characters no frame is sent; only the error dialog appears.
                if(SetPassword.length() < 4){
                    mAlerDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.PasswordSetError).setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }else {
                    // Only the first four characters are read below, so any extra ones are
                    // ignored.
                    char[] Char_Password = SetPassword.toCharArray();

                    // 前4碼為輸入的數字，後4碼固定為5,6,7,8
                    int[] Int_Password = {Char_Password[0] - '0', Char_Password[1] - '0', Char_Password[2] - '0',
                            Char_Password[3] - '0', 5, 6, 7, 8};

                    // The layout is '[', 179, the eight password bytes at indexes 2..9, zeros, and
                    // ']' at index 19. For example, "1234" gives the bytes 1,2,3,4,5,6,7,8, not
                    // the ASCII codes.
                    byte[] SetPasswordCmd = new byte[20];
                    byte[] Head = {'[', (byte) 179};
                    byte[] Password = new byte[Int_Password.length];
                    for (int i = 0; i < Password.length; i++) {
                        Password[i] = (byte) Int_Password[i];
                    }

                    byte[] End = {']'};
                    System.arraycopy(Head, 0, SetPasswordCmd, 0, Head.length);
                    System.arraycopy(Password, 0, SetPasswordCmd, Head.length, Password.length);
                    System.arraycopy(End, 0, SetPasswordCmd, SetPasswordCmd.length - 1, End.length);

                    // Check_password is not changed here; it is updated only when a b3 reply
                    // arrives.
                    MainActivity.mBLEService.AddCmdToList(SetPasswordCmd);
                }
            }

        }
    }
    //*******************************end*******************************//

    /**-------------------------------------      BroadcastReceiver     ---------------------------------**/
    //以BroadcastReceiver方式UI更新 callback
    private void setBroadcastReceiver(){
        // The disconnect action is in the filter, but onReceive acts only on ACTION_DATA_CHANGE.
        IntentFilter intentFilter = new IntentFilter(MainActivity.mBLEService.ACTION_DATA_CHANGE);
        intentFilter.addAction(MainActivity.mBLEService.ACTION_STATE_DISCONNECTED);

        //創造廣播接收器
        bluetoothReceiver = new BroadcastReceiver() {
            // Runs on the main thread, so it can update the views and show a toast directly.
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (MainActivity.mBLEService.ACTION_DATA_CHANGE.equals(action)) {
                    byte[] val = intent.getByteArrayExtra("value");
                    // Index 1 is the command byte, so at least 2 bytes are needed.
                    if (val == null || val.length < 2) {
                        return;
                    }
                    StringBuffer Buffer = new StringBuffer();   //儲存接收資料的Buffer
                    for(int i = 0; i < val.length; i++){  //將接收的byte一個一個加於Buffer
                        int FE = 0x000000FF & val[i];
                        Buffer.append(Integer.toHexString(FE) + "@");    //將byte轉換成16進位字串方便解析
                    }
                    String[] muchine_message = Buffer.toString().split("@");

                    // "b2" is the hex text of 178, the command byte of the name frame.
                    if(muchine_message[1].equals("b2")){
                        SetDeviceNameEditText.clearFocus();
                    }

                    // "b3" is the hex text of 179, the command byte of the password frame.
                    if(muchine_message[1].equals("b3")){
                        SetPasswordEditText.clearFocus();
                        // Copies the field's full current text, which can be longer than the four
                        // characters that were sent.
                        Check_password.setText(SetPasswordEditText.getText().toString());
                        Toast toast = Toast.makeText(getActivity(),getText(R.string.Chose_16),Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        };
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }
    //*******************************end*******************************//

    public static int hexStringToAlgorism(String hex) {
        // Same conversion as in Fragment_page_2. For example, "B3" gives 11*16 + 3 = 179.
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Reads from the last character backward; each step multiplies by 16 to the power of the
        // position from the right.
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

    /**
     * Unlike the '@'-joined tokens in onReceive, each byte here always becomes exactly two
     * lowercase digits, so the builder's initial capacity of bytes.length * 2 fits the result.
     */
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);

        Formatter formatter = new Formatter(stringBuilder);

        for (byte b : bytes) {

            // For a Byte argument, %x prints a negative value as its unsigned 8-bit form, so
            // (byte) 0xA6 gives "a6", and 0x05 gives "05".
            formatter.format("%02x", b);

        }

        return stringBuilder.toString();

    }

}
