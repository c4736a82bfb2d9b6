/*
 * Edits a second group of machine settings and sends them to the device over Bluetooth LE. Each
 * setting travels as a 20-byte frame: byte 91, a command byte, payload bytes, zero padding and
 * byte 93 at index 19. Frames are queued through MainActivity.mBLEService.AddCmdToList. Fields
 * start from values held in the shared GlobalVariable application object. Each write button checks
 * and sends one field, while the write-all button checks every field before queueing the whole
 * batch under a progress dialog. Device replies arrive as broadcasts to a receiver that lives from
 * onResume to onPause, which stores the echoed values and refreshes the fields; the stored voltage
 * text selects which ranges, scaling and presets apply.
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

import java.util.Formatter;

/**
 * Fragment that acts as the click listener for every button it wires up and dispatches on view id.
 * Apart from its views, its own state is the batch flag, the voltage parsed at view creation, the
 * receiver, and the two dialog references that onPause must close.
 */
public class Fragment_muchine_set_up_page_two extends Fragment implements View.OnClickListener{
    /**
     * Input fields, one per device parameter. Most are rewritten by the broadcast receiver when
     * the device echoes the matching command, so anything typed into such a field is replaced by
     * the next reply for that command.
     */
    EditText SetTempLimitEditText_1,SetTempLimitEditText_2,SetHightWaterSlopEditText,SetWaterPowerEditText,SetSeeWaiterTimeEditText,
            SetDeviceNameEditText,SetPasswordEditText,SetWaterSumEditText,SetLowWaterSlopEditText,SetPowerLimitText;
    /**
     * Buttons that each queue one command frame, navigate to another page, fill preset values or
     * run the whole batch; all are routed to onClick by id.
     */
    Button SetTempLimitBtn_1,SetTempLimitBtn_2,SetHightWaterSlopWriteBtn,SetWaterPowerBtn,SetSeeWaiterTimeWriteBtn,SetDeviceNameWriteBtn,SetPowerLimitBtn,
            SetPasswordWriteBtn,GoSetTriaxialPage2_Btn,SetWaterSumBtn,ResetWaterBtn,SetLowWaterSlopBtn,WatchSlopBtn,write_device_btn,update_device_btn,
            GoSetWaterMode,write_all_btn;
    /**
     * update_device holds the preset letter that both preset buttons compare as the strings "A" to
     * "D". WatchSlop shows the value read back by the 0xC4 query, divided by 100, and is not
     * stored anywhere else.
     */
    TextView update_device,WatchSlop;
    /**
     * Shared application object holding the device name, password, preset index, voltage text, pwm
     * percentage and the muchineSetUpPageTwo value store that other pages also read and write.
     */
    GlobalVariable globalVariable;
    /**
     * Created anew on every onResume and unregistered on every onPause, so each resume cycle has
     * exactly one registered instance.
     */
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Progress dialog of the write-all batch; it stays open until the 0xbd reply arrives or the
     * fragment pauses.
     */
    Dialog dialog;
    /**
     * Latest alert built by this page. Only the most recent one is kept, so onPause can dismiss
     * that alert but not older ones still on screen.
     */
    AlertDialog mAlerDialog ;
    /**
     * Used as a boolean, 0 or 1. While it is 1 the receiver skips the per-reply toasts of every
     * command except 0xbd.
     */
    int write_all_flag = 0;
    /**
     * Parsed once in onCreateView. The single water-power button and the write-all water-power
     * check read this cached copy, whereas the other voltage checks parse
     * globalVariable.mAppVoltageNumber again each time, so only those see a voltage that changed
     * after the view was built.
     */
    private Float VoltageNumber;
    /**
     * Builds the view, binds every widget, points all listeners at this fragment and fills the
     * fields from GlobalVariable. The voltage text must already hold a number, because it is
     * parsed here with no null or format check and would throw otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_muchine_set_up_page_two, container, false);

        // The cast succeeds only when the application object is a GlobalVariable, which this page
        // assumes for every read and write of shared state.
        globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        SetTempLimitEditText_1 = (EditText) view.findViewById(R.id.SetTempLimitEditText_1);
        SetTempLimitEditText_2 = (EditText) view.findViewById(R.id.SetTempLimitEditText_2);
        SetHightWaterSlopEditText = (EditText) view.findViewById(R.id.SetHightWaterSlopEditText);
        SetWaterPowerEditText = (EditText) view.findViewById(R.id.SetWaterPowerEditText);
        SetSeeWaiterTimeEditText = (EditText) view.findViewById(R.id.SetSeeWaiterTimeEditText);
        SetDeviceNameEditText = (EditText) view.findViewById(R.id.SetDeviceNameEditText);
        SetPasswordEditText = (EditText) view.findViewById(R.id.SetPasswordEditText);
        SetWaterSumEditText = (EditText) view.findViewById(R.id.SetWaterSumEditText);
        SetLowWaterSlopEditText = (EditText) view.findViewById(R.id.SetLowWaterSlopEditText);
        SetPowerLimitText = (EditText) view.findViewById(R.id.SetPowerLimitText);
        SetTempLimitBtn_1 = (Button) view.findViewById(R.id.SetTempLimitBtn_1);
        SetTempLimitBtn_2 = (Button) view.findViewById(R.id.SetTempLimitBtn_2);
        SetHightWaterSlopWriteBtn = (Button) view.findViewById(R.id.SetHightWaterSlopWriteBtn);
        SetWaterPowerBtn = (Button) view.findViewById(R.id.SetWaterPowerBtn);
        SetSeeWaiterTimeWriteBtn = (Button) view.findViewById(R.id.SetSeeWaiterTimeWriteBtn);
        SetDeviceNameWriteBtn = (Button) view.findViewById(R.id.SetDeviceNameWriteBtn);
        SetPasswordWriteBtn = (Button) view.findViewById(R.id.SetPasswordWriteBtn);
        GoSetTriaxialPage2_Btn = (Button) view.findViewById(R.id.GoSetTriaxialPage2_Btn);
        SetWaterSumBtn = (Button) view.findViewById(R.id.SetWaterSumBtn);
        ResetWaterBtn = (Button) view.findViewById(R.id.ResetWaterBtn);
        SetLowWaterSlopBtn = (Button) view.findViewById(R.id.SetLowWaterSlopBtn);
        WatchSlopBtn = (Button) view.findViewById(R.id.WatchSlopBtn);
        SetPowerLimitBtn = (Button) view.findViewById(R.id.SetPowerLimitBtn);
        update_device_btn = (Button) view.findViewById(R.id.update_device_btn);
        update_device = (TextView) view.findViewById(R.id.update_device);
        write_device_btn = (Button) view.findViewById(R.id.write_device_btn);
        write_all_btn = (Button) view.findViewById(R.id.write_all_btn);
        GoSetWaterMode = (Button) view.findViewById(R.id.GoSetWaterMode);
        WatchSlop = (TextView) view.findViewById(R.id.WatchSlop);
        // The preset label itself is clickable: tapping it opens the preset picker handled under
        // R.id.update_device.
        update_device_btn.setOnClickListener(this);
        update_device.setOnClickListener(this);
        SetTempLimitBtn_1.setOnClickListener(this);
        SetTempLimitBtn_2.setOnClickListener(this);
        SetHightWaterSlopWriteBtn.setOnClickListener(this);
        SetWaterPowerBtn.setOnClickListener(this);
        SetSeeWaiterTimeWriteBtn.setOnClickListener(this);
        SetDeviceNameWriteBtn.setOnClickListener(this);
        SetPasswordWriteBtn.setOnClickListener(this);
        GoSetTriaxialPage2_Btn.setOnClickListener(this);
        SetWaterSumBtn.setOnClickListener(this);
        ResetWaterBtn.setOnClickListener(this);
        SetLowWaterSlopBtn.setOnClickListener(this);
        WatchSlopBtn.setOnClickListener(this);
        GoSetWaterMode.setOnClickListener(this);
        SetPowerLimitBtn.setOnClickListener(this);
        write_device_btn.setOnClickListener(this);
        write_all_btn.setOnClickListener(this);

        // Name and password come from local storage, not from the device. The name-write paths
        // update DeviceName directly, but no path here updates LoadingPage_Password.
        SetDeviceNameEditText.setText(globalVariable.DeviceName);
        SetPasswordEditText.setText(globalVariable.LoadingPage_Password);
        // Maps the stored preset index to its label, 0 to A through 3 to D. Any other index leaves
        // the layout's text in place, which matches no preset branch until the user picks one.
        if(globalVariable.device==0){
            update_device.setText("A");
        }else if(globalVariable.device==1){
            update_device.setText("B");
        }else if(globalVariable.device==2){
            update_device.setText("C");
        }else if(globalVariable.device==3){
            update_device.setText("D");
        }

        // Float.valueOf throws for null or non-numeric text, so the voltage must be known before
        // this page is created.
        VoltageNumber = Float.valueOf(globalVariable.mAppVoltageNumber);

        // The watchers are attached before the setText calls below, so the initial slope values
        // pass through them as well.
        SetHightWaterSlopEditText.addTextChangedListener(new SlopTextWatcher(SetHightWaterSlopEditText));
        SetLowWaterSlopEditText.addTextChangedListener(new SlopTextWatcher(SetLowWaterSlopEditText));

        // Each getter result is concatenated with an empty string, so whatever type the store
        // returns is shown through its string form.
        SetTempLimitEditText_1.setText(globalVariable.muchineSetUpPageTwo.get_TempLimit()+"");
        SetTempLimitEditText_2.setText(globalVariable.muchineSetUpPageTwo.get_TempLimit2()+"");
        SetHightWaterSlopEditText.setText(globalVariable.muchineSetUpPageTwo.get_HightWaterSlop()+"");
        SetSeeWaiterTimeEditText.setText(globalVariable.muchineSetUpPageTwo.get_SeeWaterTime()+"");
        SetWaterPowerEditText.setText(globalVariable.muchineSetUpPageTwo.get_WaterPwm()+"");
        // The power-limit field shows globalVariable.pwm, a percentage that the 0xad reply branch
        // keeps up to date.
        SetPowerLimitText.setText(globalVariable.pwm+"");
        SetWaterSumEditText.setText(globalVariable.muchineSetUpPageTwo.get_WaterSum()+"");
        SetLowWaterSlopEditText.setText(globalVariable.muchineSetUpPageTwo.get_LowWaterSlop()+"");

        return view;
    }
    /**
     * Registers the reply receiver each time the page becomes visible. onCreateView has already
     * run by then, so every view the receiver writes to exists.
     */
    @Override
    public void onResume(){
        super.onResume();
        setBroadcastReceiver();
    }
    @Override
    public void onPause() {
        super.onPause();

        // Closes the open alert and progress dialogs so they do not outlive the paused page. Once
        // the receiver is unregistered, no 0xbd reply could dismiss the progress dialog.
        if(mAlerDialog != null){
            mAlerDialog.dismiss();
        }
        if(dialog != null){
            dialog.dismiss();
        }
        // Paired with the registration in onResume. Unregistering a receiver that is not currently
        // registered throws IllegalArgumentException, so the two calls must stay in step.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }
    /**
     * Dispatches on the clicked view id. Most cases build one or more 20-byte frames and queue
     * them in order on the BLE service; the others open dialogs, change fields or add another
     * page.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm ;
        FragmentTransaction ft ;

        switch (v.getId()){
            case R.id.GoSetTriaxialPage2_Btn:
                fm = getFragmentManager();
                ft = fm.beginTransaction();

                // The new page is added on top rather than replacing this one. This fragment is
                // not paused by an add, so its receiver stays registered while the other page is
                // shown. The back-stack entry lets Back remove the new page.
                Fragment_Muchine_Water_Triaxial_Set triaxialSetFragment = new Fragment_Muchine_Water_Triaxial_Set();
                ft.add(R.id.fragment_export_base,triaxialSetFragment,"fragment_export_base");
                ft.addToBackStack("fragment_export_base");
                ft.commit();
                break;

            case R.id.GoSetWaterMode:
                fm = getFragmentManager();
                ft = fm.beginTransaction();

                // Same add-and-back-stack pattern as the triaxial page, with the water-mode page
                // as the new top fragment.
                Fragment_muchine_water_mode_set waterModeSetFragment = new Fragment_muchine_water_mode_set();
                ft.add(R.id.fragment_export_base,waterModeSetFragment,"fragment_export_base");
                ft.addToBackStack("fragment_export_base");
                ft.commit();
                break;

            //重置 0xB1
            case R.id.ResetWaterBtn:

                // Payload is all zeros. The receiver has no branch for a 0xb1 reply, so this write
                // shows no confirmation toast.
                byte[] resetWaterCmd = {91,(byte)0xB1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,93};

                MainActivity.mBLEService.AddCmdToList(resetWaterCmd);
                break;

            //設置蓝牙名字0xb2
            case R.id.SetDeviceNameWriteBtn:
                // An empty field sends nothing and keeps the stored name.
                if(!SetDeviceNameEditText.getText().toString().isEmpty()){
                    String SetName = SetDeviceNameEditText.getText().toString();

                    // Each char is cast to a byte, keeping only its low 8 bits. The name starts at
                    // index 2, after the two header bytes, and up to 17 characters fit before the
                    // end byte at index 19.
                    char[] Char_Name = SetName.toCharArray();
                    byte[] SetNameCmd = new byte[20];
                    byte[] Head = {91,(byte)0xB2};
                    byte[] Name = new byte[Char_Name.length];
                    for(int i=0;i<Char_Name.length;i++){
                        Name[i] = (byte)Char_Name[i];
                    }
                    byte[] End = {93};

                    // Header goes in first, the name next and the end byte last, so byte 93 always
                    // sits at index 19. Unused bytes stay zero from the new array.
                    System.arraycopy(Head, 0, SetNameCmd, 0, Head.length);
                    System.arraycopy(Name, 0, SetNameCmd, Head.length, Name.length);
                    System.arraycopy(End, 0, SetNameCmd, SetNameCmd.length-1, End.length);

                    MainActivity.mBLEService.AddCmdToList(SetNameCmd);

                    // Stored locally as soon as the frame is queued. The 0xb2 reply only clears
                    // focus and shows a toast; it does not carry the name back.
                    globalVariable.DeviceName = SetName;
                }

                break;

            //设置留气低液位斜率BF
            case R.id.SetHightWaterSlopWriteBtn:
                if(!SetHightWaterSlopEditText.getText().toString().isEmpty()){
                    // The text is parsed as a decimal, multiplied by 100 and rounded, so "1.76"
                    // becomes 176.0 and then 176. Text that is not a number makes Double.valueOf
                    // throw.
                    int Slop = (int) Math.round(Double.valueOf(SetHightWaterSlopEditText.getText().toString())*100);

                    // 65000 keeps the scaled value within two unsigned bytes, whose largest value
                    // is 65535, because only two bytes are sent.
                    if(Slop<=65000){
                        // Splits the value into four bytes, most significant first. The frame uses
                        // only indexes 3 and 2, low byte first, so 176 goes out as 0xB0, 0x00 and
                        // 314 as 0x3A, 0x01.
                        byte[] Byte_Slop = { (byte) ((Slop >> 24) & 0xFF),(byte) ((Slop >> 16) & 0xFF), (byte) ((Slop >> 8) & 0xFF), (byte) (Slop & 0xFF)};
                        byte[] SetSlop = { 91 , (byte) 0xBF , Byte_Slop[3] , Byte_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop);
                    }else{

                        // Rejected values show an alert instead of sending. Keeping it in
                        // mAlerDialog lets onPause close it.
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_6)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }
                }
                break;

            //设置饱液位斜率 B0
            case R.id.SetLowWaterSlopBtn:
                if(!SetLowWaterSlopEditText.getText().toString().isEmpty()){
                    // Same scaling and two-byte little-endian encoding as the 0xBF slope, with
                    // command byte 0xB0. For example, "3.14" becomes 314, which is sent as 0x3A,
                    // 0x01.
                    int Slop = (int) Math.round(Double.valueOf(SetLowWaterSlopEditText.getText().toString())*100);

                    if(Slop<=65000){
                        byte[] Byte_Slop = { (byte) ((Slop >> 24) & 0xFF),(byte) ((Slop >> 16) & 0xFF), (byte) ((Slop >> 8) & 0xFF), (byte) (Slop & 0xFF)};
                        byte[] SetSlop = { 91 , (byte) 0xB0 , Byte_Slop[3] , Byte_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop);
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_6)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }
                }
                break;

            //設置PASSWORD 0xB3
            case R.id.SetPasswordWriteBtn:
                // An empty field sends nothing.
                if(!SetPasswordEditText.getText().toString().isEmpty()){

                    String SetPassword = SetPasswordEditText.getText().toString();
                    // Fewer than four characters are refused. Longer input is accepted, but only
                    // its first four characters are used.
                    if(SetPassword.length()<4){
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.PasswordSetError)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }else{
                        char[] Char_Password = SetPassword.toCharArray();
                        // Subtracting 48 from each of the first four chars turns digit characters
                        // into the numbers 0 to 9, so "4821" gives 4, 8, 2, 1. The fixed bytes 5,
                        // 6, 7, 8 follow, making eight payload bytes.
                        int[] Int_Password = {(Char_Password[0]-48),(Char_Password[1]-48),(Char_Password[2]-48),(Char_Password[3]-48),5,6,7,8};

                        // Layout is header at indexes 0 and 1, the eight payload bytes at 2 to 9,
                        // zeros at 10 to 18 and byte 93 at 19.
                        byte[] SetPasswordCmd = new byte[20];
                        byte[] Head = {91,(byte)0xB3};
                        byte[] Password = new byte[Int_Password.length];
                        for(int i=0;i<Int_Password.length;i++){
                            Password[i] = (byte)Int_Password[i];
                        }
                        byte[] End = {93};

                        System.arraycopy(Head, 0, SetPasswordCmd, 0, Head.length);
                        System.arraycopy(Password, 0, SetPasswordCmd, Head.length, Password.length);
                        System.arraycopy(End, 0, SetPasswordCmd, SetPasswordCmd.length-1, End.length);

                        MainActivity.mBLEService.AddCmdToList(SetPasswordCmd);
                    }
                }
                break;

            //設置留氣時間
            case R.id.SetSeeWaiterTimeWriteBtn:
                if(!SetSeeWaiterTimeEditText.getText().toString().isEmpty()) {
                    // Integer.valueOf takes whole numbers only. The value must not exceed 86400,
                    // which needs three bytes, so all four bytes are sent.
                    int WaiterTime = Integer.valueOf(SetSeeWaiterTimeEditText.getText().toString());
                    if(WaiterTime <= 86400){
                        // All four bytes go out low byte first. For example, 86400 is 0x00015180
                        // and is sent as 0x80, 0x51, 0x01, 0x00 at indexes 2 to 5.
                        byte[] Byte_Slop = {(byte) ((WaiterTime >> 24) & 0xFF), (byte) ((WaiterTime >> 16) & 0xFF), (byte) ((WaiterTime >> 8) & 0xFF), (byte) (WaiterTime & 0xFF)};
                        byte[] SetSlop = {91, (byte) 0xB4, Byte_Slop[3], Byte_Slop[2], Byte_Slop[1], Byte_Slop[0], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop);
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_10)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }

                }
                break;

            //灌注量上限B5
            case R.id.SetWaterPowerBtn: {
                // An empty field leaves 0. That value passes both range checks below and is sent
                // as byte 0.
                int WaterPower = 0;
                if(!SetWaterPowerEditText.getText().toString().isEmpty()){
                    WaterPower = Integer.valueOf(SetWaterPowerEditText.getText().toString());

                }
                // Uses the voltage cached at view creation. Above 19 the accepted percentage is 0
                // to 15; otherwise it is 0 to 59. The emptiness test only matters for the
                // defaulted 0, which is in range anyway.
                if(VoltageNumber>19){
                    if((WaterPower<0||WaterPower>15)&&!SetWaterPowerEditText.getText().toString().isEmpty()){
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("")
                                .setMessage(R.string.Error_13)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }else {
                        // Converts the percentage to a 0 to 255 scale with integer division, which
                        // truncates: 15 gives 3825/100 = 38. Because the value is already a whole
                        // number, the double and floor steps leave it unchanged.
                        int WaterPower1 = WaterPower*255/100;
                        double WaterPower2 = WaterPower1;
                        WaterPower = (int) Math.floor(WaterPower2);

                        // The one-byte result goes at index 2. The 0xb5 reply puts the echoed byte
                        // into the store and the field.
                        byte[] SendPwmCmd = {91, (byte) 0xB5, (byte) (WaterPower & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                    }
                }else {
                    if((WaterPower<0||WaterPower>59)&&!SetWaterPowerEditText.getText().toString().isEmpty()){
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("")
                                .setMessage(R.string.Error_14)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }else {
                        // Same truncating scale as above: 39 gives 9945/100 = 99, and 59 gives
                        // 15045/100 = 150.
                        int WaterPower1 = WaterPower*255/100;
                        double WaterPower2 = WaterPower1;
                        WaterPower = (int) Math.floor(WaterPower2);

                        byte[] SendPwmCmd = {91, (byte) 0xB5, (byte) (WaterPower & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                    }
                }
                break;
            }

            //設置高温斷電溫度值-0xbe
            case R.id.SetTempLimitBtn_1:
                if(!SetTempLimitEditText_1.getText().toString().isEmpty()) {
                    // Accepts whole numbers from 1 to 60 and sends them as one byte at index 2.
                    // The 0xbe reply writes the echoed value back into this field.
                    int TempLimit = Integer.valueOf(SetTempLimitEditText_1.getText().toString());
                    if(TempLimit <= 60 && TempLimit > 0){
                        byte[] SetWaterSum = {91, (byte) 0xbe, (byte) (TempLimit & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_8)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }

                }
                break;

            //設置恆溫值-0xC1
            case R.id.SetTempLimitBtn_2:
                if(!SetTempLimitEditText_2.getText().toString().isEmpty()) {
                    // Accepts 1 to 40 as a single byte under command 0xc1. The 0xc1 reply
                    // refreshes the field.
                    int TempLimit = Integer.valueOf(SetTempLimitEditText_2.getText().toString());
                    if(TempLimit <= 40 && TempLimit > 0){
                        byte[] SetWaterSum = {91, (byte) 0xc1, (byte) (TempLimit & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                    }else {
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_9)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                break;

            //設置灌注量 - bd
            case R.id.SetWaterSumBtn:
                if(!SetWaterSumEditText.getText().toString().isEmpty()) {
                    // Must be below 65536 so that it fits the two bytes sent, low byte first; 1000
                    // is sent as 0xE8, 0x03. This command's reply also closes the write-all
                    // progress dialog and clears the batch flag.
                    int WaterSum = Integer.valueOf(SetWaterSumEditText.getText().toString());
                    if(WaterSum < 65536){
                        byte[] Byte_WaterSum = {(byte) ((WaterSum >> 24) & 0xFF), (byte) ((WaterSum >> 16) & 0xFF), (byte) ((WaterSum >> 8) & 0xFF), (byte) (WaterSum & 0xFF)};
                        byte[] SetWaterSum = {91, (byte) 0xbd, Byte_WaterSum[3], Byte_WaterSum[2], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                    }else {
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_7)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                    }

                }
                break;

            //保液位斜率- c4
            case R.id.WatchSlopBtn:
                // A query with no payload. Its reply is decoded in the c4 branch of the receiver
                // and shown in WatchSlop without being stored.
                byte[] watchSlopCmd = {91,(byte)0xC4,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,93};

                MainActivity.mBLEService.AddCmdToList(watchSlopCmd);
                break;

            //設置灌注量上限 - AD
            case R.id.SetPowerLimitBtn:
                // An empty field sends nothing, and so does a null voltage string, because the
                // null check below wraps both branches.
                if(!SetPowerLimitText.getText().toString().isEmpty()){
                    int limit_power = Integer.valueOf(SetPowerLimitText.getText().toString());
                    if (globalVariable.mAppVoltageNumber!=null){
                        if(Float.valueOf(globalVariable.mAppVoltageNumber)>19) {

                            // Above 19 volts, 0 to 15 is accepted. The result is scaled and then
                            // multiplied by 4: 14 gives 35 and then 140, and 15 gives 38 and then
                            // 152. Byte 1 is fixed at index 2 and the limit byte goes at index 3.
                            if (limit_power >= 0 && limit_power <= 15) {
                                limit_power = limit_power * 255 / 100 * 4;
                                byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                                MainActivity.mBLEService.AddCmdToList(SetWaterSum);

                            } else {
                                mAlerDialog = new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.Error_13)
                                        .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            // At 19 volts or less, 0 to 59 is accepted and scaled once: 59 gives
                            // 150. The 0xad reply turns the echoed byte back into the percentage
                            // in globalVariable.pwm.
                            if (limit_power >= 0 && limit_power <= 59) {
                                limit_power = limit_power * 255 / 100;
                                byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                                MainActivity.mBLEService.AddCmdToList(SetWaterSum);

                            } else {
                                mAlerDialog = new AlertDialog.Builder(getActivity())
                                        .setMessage(R.string.Error_14)
                                        .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
                break;

            case R.id.update_device:
                // Below 19 volts the picker offers three presets; at 19 or above it also offers D.
                // Picking a preset only changes the label and sends nothing.
                if(Float.valueOf(globalVariable.mAppVoltageNumber)<19){
                    final String[] devices = { "A", "B", "C"};
                    AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                    dialog_list.setTitle(getString(R.string.Chose_14));
                    dialog_list.setItems(devices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped row in the array passed to
                            // setItems, so the label becomes exactly that entry.
                            update_device.setText(devices[which]);
                        }
                    });
                    dialog_list.show();
                }else {
                    final String[] devices = { "A", "B", "C","D"};
                    AlertDialog.Builder dialog_list = new AlertDialog.Builder(getActivity());
                    dialog_list.setTitle(getString(R.string.Chose_14));
                    dialog_list.setItems(devices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            update_device.setText(devices[which]);
                        }
                    });
                    dialog_list.show();
                }

                break;
            case R.id.update_device_btn:
                // Fills the four fields with the values of the selected preset and sends nothing.
                // The user then sends them with the single buttons or write-all. The voltage is
                // checked first and the label second.
                if(Float.valueOf(globalVariable.mAppVoltageNumber)<19){
                    if(update_device.getText().toString().equals("A")){
                        // These values give, through the single-write scaling, the same bytes that
                        // write_device_btn sends for preset A: 1.76 gives 176, 3.14 gives 314,
                        // power 39 gives 99 and limit 59 gives 150.
                        String hight_Slop = "1.76";
                        String low_Slop = "3.14";
                        String WaterPower = "39";
                        String limit_Power = "59";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }else if(update_device.getText().toString().equals("B")){
                        String hight_Slop = "1.81";
                        String low_Slop = "3.11";
                        String WaterPower = "39";
                        String limit_Power = "59";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }else if(update_device.getText().toString().equals("C")){
                        String hight_Slop = "1.14";
                        String low_Slop = "2.76";
                        String WaterPower = "39";
                        String limit_Power = "59";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }
                }else{
                    if(update_device.getText().toString().equals("A")){
                        // Above the voltage threshold the presets use higher slopes and lower
                        // powers. For A, 3.5 gives 350 and 4.8 gives 480. Power 14 gives 35, and
                        // limit 14 gives 35 times 4, which is 140.
                        String hight_Slop = "3.5";
                        String low_Slop = "4.8";
                        String WaterPower = "14";
                        String limit_Power = "14";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }else if(update_device.getText().toString().equals("B")){
                        String hight_Slop = "3";
                        String low_Slop = "4.16";
                        String WaterPower = "14";
                        String limit_Power = "14";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }else if(update_device.getText().toString().equals("C")){
                        String hight_Slop = "2.75";
                        String low_Slop = "3.83";
                        String WaterPower = "14";
                        String limit_Power = "14";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }else if(update_device.getText().toString().equals("D")){
                        // Preset D has a lower water power: 10 gives 10*255/100 = 25, the byte
                        // write_device_btn sends for D.
                        String hight_Slop = "0.74";
                        String low_Slop = "1.9";
                        String WaterPower = "10";
                        String limit_Power = "14";
                        SetHightWaterSlopEditText.setText(hight_Slop);
                        SetLowWaterSlopEditText.setText(low_Slop);
                        SetWaterPowerEditText.setText(WaterPower);
                        SetPowerLimitText.setText(limit_Power);
                    }
                }
                break;
            // Checks every field in a fixed order and stops at the first failure with an alert.
            // Only when all checks pass does it raise the flag and queue the whole batch.
            case R.id.write_all_btn: {
                // check input-value first ==== start
                if (!SetPowerLimitText.getText().toString().isEmpty()) {
                    // Above 19 volts this batch accepts a power limit of 0 to 14, and the alert
                    // uses Error_3; the single button allows 0 to 15.
                    if(Float.valueOf(globalVariable.mAppVoltageNumber)>19) {
                        int limit_power = Integer.valueOf(SetPowerLimitText.getText().toString());
                        if (limit_power < 0 || limit_power > 14) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_3)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            // break leaves the switch, so a failed check queues nothing and leaves
                            // write_all_flag at 0.
                            break;
                        }
                    }else{
                        int limit_power = Integer.valueOf(SetPowerLimitText.getText().toString());
                        if (limit_power < 0 || limit_power > 59) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_14)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }

                    // Here the high-temperature limit accepts 0 to 60, and an empty field rejects
                    // the batch with the same message.
                    if (!SetTempLimitEditText_1.getText().toString().isEmpty()) {
                        int TempLimit = Integer.valueOf(SetTempLimitEditText_1.getText().toString());
                        if (TempLimit > 60 || TempLimit < 0) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_8)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_8)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }

                    // The second temperature accepts 0 to 40 here, and an empty field rejects the
                    // batch.
                    if (!SetTempLimitEditText_2.getText().toString().isEmpty()) {
                        int TempLimit = Integer.valueOf(SetTempLimitEditText_2.getText().toString());
                        if (TempLimit > 40 || TempLimit < 0) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_9)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_9)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }

                    if (!SetLowWaterSlopEditText.getText().toString().isEmpty()) {
                        // Uses the same scaled 65000 bound as the single slope buttons, and an
                        // empty field is rejected. The high slope is checked next in the same way.
                        int Slop = (int) Math.round(Double.valueOf(SetLowWaterSlopEditText.getText().toString()) * 100);

                        if (Slop > 65000) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_6)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_6)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                        break;
                    }

                    if (!SetHightWaterSlopEditText.getText().toString().isEmpty()) {
                        int Slop = (int) Math.round(Double.valueOf(SetHightWaterSlopEditText.getText().toString()) * 100);

                        if (Slop > 65000) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_6)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_6)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                        break;
                    }

                    // Water power is the only field that may be empty here. In that case the batch
                    // sends 0 for it further down.
                    int WaterPower = 0;
                    if (!SetWaterPowerEditText.getText().toString().isEmpty()) {
                        WaterPower = Integer.valueOf(SetWaterPowerEditText.getText().toString());
                    }
                    // Uses the cached VoltageNumber, like the single water-power button, while the
                    // power-limit check above parses the shared voltage text again.
                    if(VoltageNumber>19){
                        if ((WaterPower < 0 || WaterPower > 15) && !SetWaterPowerEditText.getText().toString().isEmpty()) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("")
                                    .setMessage(R.string.Error_13)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else {
                        if ((WaterPower < 0 || WaterPower > 59) && !SetWaterPowerEditText.getText().toString().isEmpty()) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("")
                                    .setMessage(R.string.Error_14)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    })
                                    .show();
                            break;
                        }
                    }

                    if (!SetSeeWaiterTimeEditText.getText().toString().isEmpty()) {
                        // Wait time must be at most 86400, and an empty field rejects the batch.
                        int WaiterTime = Integer.valueOf(SetSeeWaiterTimeEditText.getText().toString());
                        if (WaiterTime > 86400) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_10)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_10)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }

                    if (!SetWaterSumEditText.getText().toString().isEmpty()) {
                        // Water sum must be below 65536, and an empty field rejects the batch. Its
                        // frame is the one queued last.
                        int WaterSum = Integer.valueOf(SetWaterSumEditText.getText().toString());
                        if (WaterSum >= 65536) {
                            mAlerDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.Error_7)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            break;
                        }
                    }else{
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_7)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }
                }else{
                    // An empty power-limit field rejects the whole batch, with the message chosen
                    // by the voltage.
                    if(Float.valueOf(globalVariable.mAppVoltageNumber)>19) {
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_13)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }else {

                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.Error_14)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    }
                }
                // check input-value first ====== end
                // The flag is raised only once every value has passed, and the 0xbd reply lowers
                // it, so the single-field writes stay silent only while the batch is answered.
                write_all_flag = 1;

                //灌注量上限 - 0xAD
                if(!SetPowerLimitText.getText().toString().isEmpty() ){
                    // The frames are queued in this order: 0xad, 0xbe, 0xc1, 0xB0, 0xBF, 0xB5,
                    // 0xB4, 0xB2, 0xB3 and 0xbd. Each uses the same encoding as its single button.
                    int limit_power = Integer.valueOf(SetPowerLimitText.getText().toString());
                    if (globalVariable.mAppVoltageNumber!=null){
                        // Same scaling as the single power-limit button. Above 19 volts it
                        // multiplies by 4 after scaling, so 14 becomes 140; otherwise 59 becomes
                        // 150.
                        if(Float.valueOf(globalVariable.mAppVoltageNumber)>19) {
                            limit_power = limit_power * 255 / 100 * 4;
                            byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        }else {
                            limit_power = limit_power * 255 / 100;
                            byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        }
                    }
                }

                //高温断电温度值 0xbe
                if(!SetTempLimitEditText_1.getText().toString().isEmpty()) {
                    // All checks have passed by now, so the value is sent without a further range
                    // test.
                    int TempLimit = Integer.valueOf(SetTempLimitEditText_1.getText().toString());
                    byte[] SetWaterSum = {91, (byte) 0xbe, (byte) (TempLimit & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                }

                //恒温值 0xc1
                if(!SetTempLimitEditText_2.getText().toString().isEmpty()) {
                    int TempLimit = Integer.valueOf(SetTempLimitEditText_2.getText().toString());
                    byte[] SetWaterSum = {91, (byte) 0xc1, (byte) (TempLimit & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                }

                //饱液位斜率 0xB0
                if(!SetLowWaterSlopEditText.getText().toString().isEmpty()) {
                    // "3.14" becomes 314 and is sent as 0x3A, 0x01 under 0xB0. The high slope that
                    // follows uses 0xBF.
                    int Slop = (int) Math.round(Double.valueOf(SetLowWaterSlopEditText.getText().toString())*100);
                    byte[] Byte_Slop = { (byte) ((Slop >> 24) & 0xFF),(byte) ((Slop >> 16) & 0xFF), (byte) ((Slop >> 8) & 0xFF), (byte) (Slop & 0xFF)};
                    byte[] SetSlop = { 91 , (byte) 0xB0 , Byte_Slop[3] , Byte_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                    MainActivity.mBLEService.AddCmdToList(SetSlop);
                }

                //留气低液位斜率 0xBF
                if(!SetHightWaterSlopEditText.getText().toString().isEmpty()){
                    int Slop = (int) Math.round(Double.valueOf(SetHightWaterSlopEditText.getText().toString())*100);
                    byte[] Byte_Slop = { (byte) ((Slop >> 24) & 0xFF),(byte) ((Slop >> 16) & 0xFF), (byte) ((Slop >> 8) & 0xFF), (byte) (Slop & 0xFF)};
                    byte[] SetSlop = { 91 , (byte) 0xBF , Byte_Slop[3] , Byte_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                    MainActivity.mBLEService.AddCmdToList(SetSlop);
                }

                //灌注量上限值 - 0xB5
                int WaterPower = 0;
                // An empty field reaches this point as 0, and it is sent as byte 0 because this
                // frame is queued with no emptiness check.
                if(!SetWaterPowerEditText.getText().toString().isEmpty()){
                    WaterPower = Integer.valueOf(SetWaterPowerEditText.getText().toString());
                }

                // Truncating percentage scale: 14 gives 3570/100 = 35, and 39 gives 99.
                int WaterPower1 = WaterPower*255/100;
                double WaterPower2 = WaterPower1;
                WaterPower = (int) Math.floor(WaterPower2);

                byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                MainActivity.mBLEService.AddCmdToList(SendPwmCmd);

                //留气时间 0xb4
                if(!SetSeeWaiterTimeEditText.getText().toString().isEmpty()) {
                    // All four bytes are sent, low byte first, exactly as with the single
                    // wait-time button.
                    int WaiterTime = Integer.valueOf(SetSeeWaiterTimeEditText.getText().toString());
                    byte[] Byte_Slop = {(byte) ((WaiterTime >> 24) & 0xFF), (byte) ((WaiterTime >> 16) & 0xFF), (byte) ((WaiterTime >> 8) & 0xFF), (byte) (WaiterTime & 0xFF)};
                    byte[] SetSlop = {91, (byte) 0xB4, Byte_Slop[3], Byte_Slop[2], Byte_Slop[1], Byte_Slop[0], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(SetSlop);
                }

                //设置蓝牙名字0xb2
                if(!SetDeviceNameEditText.getText().toString().isEmpty()){
                    // Same frame layout as the single name button. The name is stored in
                    // GlobalVariable once it is queued.
                    String SetName = SetDeviceNameEditText.getText().toString();

                    char[] Char_Name = SetName.toCharArray();
                    byte[] SetNameCmd = new byte[20];
                    byte[] Head = {91,(byte)0xB2};
                    byte[] Name = new byte[Char_Name.length];
                    for(int i=0;i<Char_Name.length;i++){
                        Name[i] = (byte)Char_Name[i];
                    }
                    byte[] End = {93};

                    System.arraycopy(Head, 0, SetNameCmd, 0, Head.length);
                    System.arraycopy(Name, 0, SetNameCmd, Head.length, Name.length);
                    System.arraycopy(End, 0, SetNameCmd, SetNameCmd.length-1, End.length);

                    MainActivity.mBLEService.AddCmdToList(SetNameCmd);

                    globalVariable.DeviceName = SetName;
                }

                //設置PASSWORD 0xB3
                if(!SetPasswordEditText.getText().toString().isEmpty()){

                    String SetPassword = SetPasswordEditText.getText().toString();
                    // The length check on the password is not part of the validation block. A
                    // short password shows an alert, but the rest of the batch is still sent
                    // without a password frame.
                    if(SetPassword.length()<4){
                        mAlerDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.PasswordSetError)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();
                    }else{
                        char[] Char_Password = SetPassword.toCharArray();
                        int[] Int_Password = {(Char_Password[0]-48),(Char_Password[1]-48),(Char_Password[2]-48),(Char_Password[3]-48),5,6,7,8};

                        byte[] SetPasswordCmd = new byte[20];
                        byte[] Head = {91,(byte)0xB3};
                        byte[] Password = new byte[Int_Password.length];
                        for(int i=0;i<Int_Password.length;i++){
                            Password[i] = (byte)Int_Password[i];
                        }
                        byte[] End = {93};

                        System.arraycopy(Head, 0, SetPasswordCmd, 0, Head.length);
                        System.arraycopy(Password, 0, SetPasswordCmd, Head.length, Password.length);
                        System.arraycopy(End, 0, SetPasswordCmd, SetPasswordCmd.length-1, End.length);

                        MainActivity.mBLEService.AddCmdToList(SetPasswordCmd);
                    }
                }

                //设置灌注量 - bd
                if(!SetWaterSumEditText.getText().toString().isEmpty()) {
                    // Queued last. Its reply is the branch that shows the toast even during a
                    // batch, dismisses the progress dialog and clears write_all_flag.
                    int WaterSum = Integer.valueOf(SetWaterSumEditText.getText().toString());
                    byte[] Byte_WaterSum = {(byte) ((WaterSum >> 24) & 0xFF), (byte) ((WaterSum >> 16) & 0xFF), (byte) ((WaterSum >> 8) & 0xFF), (byte) (WaterSum & 0xFF)};
                    byte[] SetWaterSum = {91, (byte) 0xbd, Byte_WaterSum[3], Byte_WaterSum[2], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                    MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                }

                // Shown only while attached to an activity. The dialog is indeterminate and is
                // closed by the 0xbd reply or by onPause.
                if(getActivity() != null){
                    dialog = ProgressDialog.show(getActivity(),
                            getString(R.string.WriteBtnText),getString(R.string.PleaseWait), true);//显示圆形进度条
                }
                break;
            }

            // Sends a full preset straight to the device with no editing. The sequence is the 0xA3
            // temperature/mode frame with the preset index, then fixed slope, power and limit
            // frames, while GlobalVariable is updated to match.
            case R.id.write_device_btn:
                if(Float.valueOf(globalVariable.mAppVoltageNumber)<19){
                    if(update_device.getText().toString().equals("A")){
                        // The preset index is set first because the 0xA3 frame carries it at index
                        // 6, and the a3 reply branch reads it to choose which values fill the
                        // fields.
                        globalVariable.device = 0;
                        // In the 0xA3 frame the temperature goes high byte first at indexes 2 and
                        // 3, unlike the slope frames, followed by the mode and FloatTempNumber.
                        // Modes 0 and 1 build the same frame, and a mode other than 0, 1 or 2
                        // sends no 0xA3 frame but still sends the fixed values below.
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            // Mode 2 scales the stored value to 0 to 255 before sending: 50 gives
                            // 127.5, floored to 127, which is sent as 0x00, 0x7F.
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;

                            int mode = globalVariable.SetModel;

                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 176;
                        // 176 fits in one byte, so the frame carries 0xB0 as the low byte and 0x00
                        // as the high byte.
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        // The store is given the hex text of the value just sent, 176 = 0xB0, so
                        // the page holds that value before any reply arrives.
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("B0");

                        //水位斜率low 0xB0
                        int low_Slop = 314;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        // 314 is 0x013A, so the stored text matches the two bytes 0x3A, 0x01 just
                        // queued.
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("013A");

                        //灌注量上限值 B5
                        double WaterPower1 = 99;
                        // 99 is the byte that 39 percent gives under the single-button scaling,
                        // the power value that the A to C presets below 19 volts fill in.
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("0F");

                        //灌注量上限 AD
                        int limit_Power = 150;
                        // 150 equals 59*255/100. When the device echoes it, the 0xad branch
                        // computes round(150*100/255.0) = 59, the same percentage stored here.
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 59;

                    }else if(update_device.getText().toString().equals("B")){
                        // Preset B repeats A's sequence with index 1 and slopes 181 (0xB5) and 311
                        // (0x0137), which are 1.81 and 3.11 scaled by 100.
                        globalVariable.device = 1;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 181;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("B5");

                        //水位斜率low 0xB0
                        int low_Slop = 311;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("0137");

                        //灌注量上限值 B5
                        double WaterPower1 = 99;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("0F");

                        //灌注量上限 AD
                        int limit_Power = 150;
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 59;
                    }else if(update_device.getText().toString().equals("C")){
                        // Preset C uses index 2 and slopes 114 (0x72) and 276 (0x0114), which are
                        // 1.14 and 2.76 scaled by 100.
                        globalVariable.device = 2;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 114;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("72");

                        //水位斜率low 0xB0
                        int low_Slop = 276;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("0114");

                        //灌注量上限值 B5
                        double WaterPower1 = 99;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("0F");

                        //灌注量上限 AD
                        int limit_Power = 150;
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 59;
                    }
                }else{
                    // At 19 volts or more the presets send larger slopes, power byte 35 and limit
                    // byte 140, and store pwm as 14. D is only handled in this branch.
                    if(update_device.getText().toString().equals("A")){
                        globalVariable.device = 0;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 350;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        // 350 is 0x015E and 480 is 0x01E0, the scaled forms of the 3.5 and 4.8
                        // that preset A fills in.
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("015E");

                        //水位斜率low 0xB0
                        int low_Slop = 480;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("01E0");

                        //灌注量上限值 B5
                        double WaterPower1 = 35;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("05");

                        //灌注量上限 AD
                        int limit_Power = 140;
                        // 140 is 14*255/100 = 35 times 4. On reply the 0xad branch turns 140 back
                        // into round(35*100/255.0) = 14.
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 14;

                    }else if(update_device.getText().toString().equals("B")){
                        // Preset B above the threshold uses 300 (0x012C) and 416 (0x01A0), which
                        // are 3 and 4.16 scaled by 100.
                        globalVariable.device = 1;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 300;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("012C");

                        //水位斜率low 0xB0
                        int low_Slop = 416;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("01A0");

                        //灌注量上限值 B5
                        double WaterPower1 = 35;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("05");

                        //灌注量上限 AD
                        int limit_Power = 140;
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 14;
                    }else if(update_device.getText().toString().equals("C")){
                        // Preset C above the threshold uses 275 (0x0113) and 383 (0x017F), which
                        // are 2.75 and 3.83 scaled by 100.
                        globalVariable.device = 2;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 275;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("0113");

                        //水位斜率low 0xB0
                        int low_Slop = 383;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("017F");

                        //灌注量上限值 B5
                        double WaterPower1 = 35;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("05");

                        //灌注量上限 AD
                        int limit_Power = 140;
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 14;
                    }else if(update_device.getText().toString().equals("D")){
                        // Preset D uses 74 (0x4A) and 190 (0xBE). Its power byte 25 matches the 10
                        // percent it fills in, and its limit byte is the same 140.
                        globalVariable.device = 3;
                        if (globalVariable.SetModel == 0) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 1) {
                            float temp = globalVariable.SetTempHistory;
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) temp >> 8) & 0xFF), (byte) ((int) temp & 0xFF), (byte) (mode & 0xFF), (byte) (Float1 & 0xFF),(byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        } else if (globalVariable.SetModel == 2) {
                            float temp = globalVariable.SetTempHistory;
                            float WaterPower1 = temp * 255 / 100;
                            float WaterPower2 = (int) Math.floor(WaterPower1);
                            int Float1 = globalVariable.FloatTempNumber;
                            int mode = globalVariable.SetModel;
                            byte[] ModifyTempCmd = {91, (byte) 0xA3, (byte) (((int) WaterPower2 >> 8) & 0xFF), (byte) ((int) WaterPower2 & 0xFF), (byte) (mode & 0xFF),(byte) (Float1 & 0xFF), (byte) (globalVariable.device & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
                        }

                        //水位斜率hight 0xBF
                        int hight_Slop = 74;
                        byte[] Byte_hight_Slop = { (byte) ((hight_Slop >> 24) & 0xFF),(byte) ((hight_Slop >> 16) & 0xFF), (byte) ((hight_Slop >> 8) & 0xFF), (byte) (hight_Slop & 0xFF)};
                        byte[] SetSlop_1 = { 91 , (byte) 0xBF , Byte_hight_Slop[3] , Byte_hight_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_1);
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop("4A");

                        //水位斜率low 0xB0
                        int low_Slop = 190;
                        byte[] Bytel_ow_Slop = { (byte) ((low_Slop >> 24) & 0xFF),(byte) ((low_Slop >> 16) & 0xFF), (byte) ((low_Slop >> 8) & 0xFF), (byte) (low_Slop & 0xFF)};
                        byte[] SetSlop_2 = { 91 , (byte) 0xB0 , Bytel_ow_Slop[3] , Bytel_ow_Slop[2] , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SetSlop_2);
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop("BE");

                        //灌注量上限值 B5
                        double WaterPower1 = 25;
                        int WaterPower = (int) Math.floor(WaterPower1);
                        byte[] SendPwmCmd = { 91 , (byte) 0xB5 , (byte) (WaterPower & 0xFF) , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 , 93};
                        MainActivity.mBLEService.AddCmdToList(SendPwmCmd);
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm("03");

                        //灌注量上限 AD
                        int limit_Power = 140;
                        byte[] SetWaterSum = {91, (byte) 0xad, 1, (byte) (limit_Power & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 93};
                        MainActivity.mBLEService.AddCmdToList(SetWaterSum);
                        globalVariable.pwm = 14;
                    }
                }
                break;
        }
    }


    //設定廣播接收器
    private void setBroadcastReceiver(){
        // The action strings must be exactly those the BLE service broadcasts. A disconnect action
        // is also subscribed, but the handler below only acts on data changes.
        IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Decodes one device reply per broadcast. It turns the bytes into hex text, tests
                // the command at index 1 against every known branch, stores the echoed value in
                // GlobalVariable and refreshes the matching field.
                String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    // 接收裝置送來的資料
                    byte[] val = intent.getByteArrayExtra("value");
                    // Replies missing or shorter than two bytes are dropped, since index 1 holds
                    // the command.
                    if (val == null || val.length < 2) {
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();

                    // Each byte is masked to 0 to 255 and written as lowercase hex without
                    // padding, followed by "@". Bytes 91, 0xB0, 0x3A, 0x01 become "5b@b0@3a@1@",
                    // and split drops the trailing empty string. That is why commands are compared
                    // as lowercase text such as "b0".
                    for (byte b : val) {
                        int i = b & 0xff;
                        buffer.append(Integer.toHexString(i) + "@");
                    }
                    String[] muchine_message = buffer.toString().split("@");
                    //偵測讀取飽液位斜率
                    if (muchine_message[1].equals("b0")) {
                        // Padding to two digits keeps the byte boundaries when the pieces are
                        // joined. For high byte 0x01 and low byte 0x0A, the unpadded "1"+"a" would
                        // read as 0x1A = 26, while the padded "010a" is 266.
                        if( muchine_message[4].length()<2 )
                            muchine_message[4] = "0" + muchine_message[4] ;
                        if( muchine_message[3].length()<2 )
                            muchine_message[3] = "0" + muchine_message[3] ;
                        // The high byte is placed first, so the text reads as a normal hex number:
                        // "01"+"3a" is "013a", which is 314.
                        String BLE_Return_LowWaterSlop = muchine_message[4]+muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop(BLE_Return_LowWaterSlop);
                        SetLowWaterSlopEditText.setText( globalVariable.muchineSetUpPageTwo.get_LowWaterSlop()+"" );
                        SetLowWaterSlopEditText.clearFocus();

                        if(getActivity() != null){
                            // During a write-all batch each reply would otherwise pop its own
                            // toast, so only the final 0xbd reply announces success.
                            if(write_all_flag == 0){
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    if (muchine_message[1].equals("b2")) {
                        // The 0xb2 reply carries no value that is used. It only ends editing of
                        // the name field and confirms the write.
                        SetDeviceNameEditText.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0){
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }
                    }
                    if (muchine_message[1].equals("b3")) {
                        SetPasswordWriteBtn.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    if (muchine_message[1].equals("b4")) {
                        // All four wait-time bytes are padded and joined from index 6 down to 3:
                        // bytes 80, 51, 01, 00 give "00015180", which is 86400.
                        if( muchine_message[6].length()<2 )
                            muchine_message[6] = "0" + muchine_message[6] ;
                        if( muchine_message[5].length()<2 )
                            muchine_message[5] = "0" + muchine_message[5] ;
                        if( muchine_message[4].length()<2 )
                            muchine_message[4] = "0" + muchine_message[4] ;
                        if( muchine_message[3].length()<2 )
                            muchine_message[3] = "0" + muchine_message[3] ;
                        String BLE_Return_SeeWaiterTime = muchine_message[6]+muchine_message[5]+muchine_message[4]+muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_SeeWaterTime(BLE_Return_SeeWaiterTime);
                        SetSeeWaiterTimeEditText.setText( globalVariable.muchineSetUpPageTwo.get_SeeWaterTime()+"" );
                        SetSeeWaiterTimeEditText.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    if (muchine_message[1].equals("b5")) {
                        // The single echoed byte is stored as unpadded hex text, for example "63"
                        // for 99.
                        String BLE_Return_WaterPower = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm(BLE_Return_WaterPower);
                        SetWaterPowerEditText.setText( globalVariable.muchineSetUpPageTwo.get_WaterPwm()+"" );
                        SetWaterPowerEditText.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    // Marks the end of a batch, because it is the last frame write-all queues. It
                    // toasts whether or not the flag is set, closes the progress dialog and clears
                    // the flag; a single water-sum write takes the same path.
                    if (muchine_message[1].equals("bd")) {
                        if( muchine_message[4].length()<2 )
                            muchine_message[4] = "0" + muchine_message[4] ;
                        if( muchine_message[3].length()<2 )
                            muchine_message[3] = "0" + muchine_message[3] ;
                        String BLE_Return_WaterSum = muchine_message[4]+muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_WaterSum(BLE_Return_WaterSum);
                        SetWaterSumEditText.setText( globalVariable.muchineSetUpPageTwo.get_WaterSum()+"" );
                        SetWaterSumEditText.clearFocus();

                        if(getActivity() != null){
                            Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        write_all_flag = 0;

                    }
                    if (muchine_message[1].equals("bf")) {
                        if( muchine_message[4].length()<2 )
                            muchine_message[4] = "0" + muchine_message[4] ;
                        if( muchine_message[3].length()<2 )
                            muchine_message[3] = "0" + muchine_message[3] ;
                        String BLE_Return_HightWaterSlop = muchine_message[4]+muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop(BLE_Return_HightWaterSlop);
                        SetHightWaterSlopEditText.setText( globalVariable.muchineSetUpPageTwo.get_HightWaterSlop()+"" );
                        SetHightWaterSlopEditText.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }
                    if(muchine_message[1].equals("c4")){
                        if( muchine_message[3].length()<2 )
                            muchine_message[3] = "0" + muchine_message[3];
                        if( muchine_message[4].length()<2 )
                            muchine_message[4] = "0" + muchine_message[4];
                        // Decoded to a number here rather than stored: bytes 0x3A, 0x01 give
                        // "013a", which is 314 and is shown as 3.14.
                        double slopValue = hexStringToAlgorism(muchine_message[4]+muchine_message[3]);
                        double Double_WatchSlop = slopValue/100;
                        WatchSlop.setText( Double_WatchSlop+"" );
                    }
                    if (muchine_message[1].equals("c1")) {
                        // The temperature replies carry one byte at index 3, stored as hex text
                        // without padding; 0xbe below follows the same pattern.
                        String BLE_Return_TempLimit_2 = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_TempLimit2(BLE_Return_TempLimit_2);
                        SetTempLimitEditText_2.setText( globalVariable.muchineSetUpPageTwo.get_TempLimit2()+"" );
                        SetTempLimitEditText_2.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                    }
                    if (muchine_message[1].equals("be")) {
                        String BLE_Return_TempLimit_1 = muchine_message[3];
                        globalVariable.muchineSetUpPageTwo.set_TempLimit(BLE_Return_TempLimit_1);
                        SetTempLimitEditText_1.setText( globalVariable.muchineSetUpPageTwo.get_TempLimit()+"" );
                        SetTempLimitEditText_1.clearFocus();

                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }

                    //設置灌注上限通知
                    if (muchine_message[1].equals("ad")) {
                        // Confirms the power-limit write unless a batch is running. The echoed
                        // byte is then converted back to the percentage held in
                        // globalVariable.pwm.
                        if(getActivity() != null){
                            if(write_all_flag == 0) {
                                Toast toast = Toast.makeText(getActivity().getBaseContext(), getString(R.string.Chose_12), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        // The reply carries the raw byte that was written; the percentage the field
                        // shows is stored back, as page 1 does. Above 19 volts the byte is four
                        // times larger and is capped at 140 (14%), the largest the presets send.
                        if(hexStringToAlgorism(muchine_message[3])>140&&Float.valueOf(globalVariable.mAppVoltageNumber)>19){
                            globalVariable.pwm = 14;
                        }else if(Float.valueOf(globalVariable.mAppVoltageNumber)>19){
                            // hexStringToAlgorism returns an int, so the division by 4 truncates
                            // before the percentage is taken. Byte 0x8C is 140, which becomes 35,
                            // then 3500/255.0 = 13.7, rounded to 14.
                            globalVariable.pwm = (int) Math.round(hexStringToAlgorism(muchine_message[3]) / 4 * 100 / 255.0);
                        }else {
                            // At 19 volts or less the byte maps straight to a percentage: 0x96 is
                            // 150, and 15000/255.0 = 58.8 rounds to 59.
                            globalVariable.pwm = (int) Math.round(hexStringToAlgorism(muchine_message[3]) * 100 / 255.0);
                        }
                    }

                    // After a preset is written, the device's 0xa3 reply fills the fields with the
                    // values for the stored preset index and voltage. These are the same texts the
                    // preset button fills in, and nothing is sent.
                    if (muchine_message[1].equals("a3")) {
                        if(Float.valueOf(globalVariable.mAppVoltageNumber)<19) {
                            if (globalVariable.device == 0) {
                                String hight_Slop = "1.76";
                                String low_Slop = "3.14";
                                String WaterPower = "39";
                                String limit_Power = "59";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            } else if (globalVariable.device == 1) {
                                String hight_Slop = "1.81";
                                String low_Slop = "3.11";
                                String WaterPower = "39";
                                String limit_Power = "59";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            } else if (globalVariable.device == 2) {
                                String hight_Slop = "1.14";
                                String low_Slop = "2.76";
                                String WaterPower = "39";
                                String limit_Power = "59";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            }
                        }else{
                            if (globalVariable.device == 0) {
                                String hight_Slop = "3.5";
                                String low_Slop = "4.8";
                                String WaterPower = "14";
                                String limit_Power = "14";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            } else if (globalVariable.device == 1) {
                                String hight_Slop = "3";
                                String low_Slop = "4.16";
                                String WaterPower = "14";
                                String limit_Power = "14";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            } else if (globalVariable.device == 2) {
                                String hight_Slop = "2.75";
                                String low_Slop = "3.83";
                                String WaterPower = "14";
                                String limit_Power = "14";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            } else if (globalVariable.device == 3) {
                                String hight_Slop = "0.74";
                                String low_Slop = "1.9";
                                String WaterPower = "10";
                                String limit_Power = "14";
                                SetHightWaterSlopEditText.setText(hight_Slop);
                                SetLowWaterSlopEditText.setText(low_Slop);
                                SetWaterPowerEditText.setText(WaterPower);
                                SetPowerLimitText.setText(limit_Power);
                            }
                        }
                    }

                }
            }
        };
        // Registered on the host activity, which is why onPause unregisters through getActivity()
        // as well.
        getActivity().registerReceiver(bluetoothReceiver, intentFilter);
    }

    // Hexadecimal to Algorism
    public static int hexStringToAlgorism(String hex) {
        // Reads a hex string into an int, starting from the last character with weight 16 raised
        // to its distance from the end. Uppercasing lets c - 55 map 'A' to 10 and 'F' to 15, so
        // "13a" gives 10 + 3*16 + 1*256 = 314. The double from Math.pow is cast back to int by the
        // compound assignment.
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

    /**
     * Formats each byte as two lowercase hex digits with no separator. For a byte argument, %02x
     * prints negative values as their unsigned form, so -1 becomes "ff" and { 91, -80 } becomes
     * "5bb0".
     */
    public static String bytesToHexString( byte[] bytes ) {
        StringBuilder sb = new StringBuilder( bytes.length << 1 );
        Formatter formatter = new Formatter( sb );
        for( byte b : bytes ) {
            formatter.format( "%02x", b );
        }
        return sb.toString();
    }
}
