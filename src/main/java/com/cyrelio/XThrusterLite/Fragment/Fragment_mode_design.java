/*
 * Presents a design form with three option spinners, an output value in cc and a count. From these
 * it derives a per-count output and a recommended temperature. Stored values are loaded from
 * Preferences when the view is built, and checkModelDesign colour-codes them and toggles rows
 * whenever a spinner changes. Numeric dialogs edit the output and the count and recompute the
 * per-count value. The calculate button only shows the temperature; the send button also queues
 * byte commands on MainActivity.mBLEService through setupMechanism, saves every field back to
 * Preferences and pops the back stack.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.DataSave.Preferences;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

/**
 * Acts as its own click and spinner-selection listener, so every view registered in onCreateView
 * routes through onClick or onItemSelected.
 */
public class Fragment_mode_design extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{


    String[] muchine_message;

    /**
     * Spinner positions are used as option indexes; model_set_1 at position 0 versus any other
     * position chooses between two rule sets in every check and formula.
     */
    private Spinner model_set_1, model_set_2, model_set_3;
    /**
     * model_set_4 holds the output with a literal "cc" suffix that every reader strips before
     * parsing; model_set_5 holds a bare integer.
     */
    private TextView model_set_4, model_set_5;
    /**
     * Computed outputs: model_get_1 shows the output divided by the count, and model_get_2 shows
     * the recommended temperature text.
     */
    private TextView model_get_1, model_get_2;
    /**
     * Row containers whose visibility is toggled so that, when model_set_1 is not at position 0,
     * only the spinner row matching the output range shows.
     */
    private LinearLayout layout_model_set_2, layout_model_set_3;

    private Button btn_cal, btn_send, btn_cancel;
    /**
     * Hidden at creation, and shown only when the calculate or send button finds values outside
     * the allowed ranges.
     */
    private LinearLayout layout_error;
    private ImageButton BackBtn;

    /**
     * Application-wide state; setupMechanism reads device, icType and HardwareVersion from it and
     * writes SetModel, SetTempHistory and FloatTempNumber.
     */
    GlobalVariable globalVariable;
    /**
     * Most recently shown input dialog, kept so onPause can dismiss it.
     */
    AlertDialog mAlerDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mFragment = inflater.inflate(R.layout.fragment_mode_design, container, false);

        if (getActivity() != null) {
            // The application object must be a GlobalVariable, otherwise this cast throws.
            globalVariable = (GlobalVariable) getActivity().getApplicationContext();
        }

        /** 組件設定 **/
        // SPINNER的設定
        model_set_1 = (Spinner)mFragment.findViewById(R.id.model_set_1);
        model_set_1.setOnItemSelectedListener(this);
        model_set_1.setSelection(0);
        model_set_2 = (Spinner)mFragment.findViewById(R.id.model_set_2);
        model_set_2.setOnItemSelectedListener(this);
        model_set_1.setSelection(0);
        model_set_3 = (Spinner)mFragment.findViewById(R.id.model_set_3);
        model_set_1.setSelection(0);
        model_set_3.setOnItemSelectedListener(this);

        // TEXTVIEW的設定
        model_set_4 = (TextView)mFragment.findViewById(R.id.model_set_4);
        model_set_4.setOnClickListener(this);
        // These starting texts are overwritten by initModelDesign below with stored values or the
        // Preferences defaults.
        model_set_4.setText("4000cc");
        model_set_5 = (TextView)mFragment.findViewById(R.id.model_set_5);
        model_set_5.setOnClickListener(this);
        model_set_5.setText("4");
        model_get_1 = (TextView)mFragment.findViewById(R.id.model_get_1);
        model_get_1.setOnClickListener(this);
        model_get_2 = (TextView)mFragment.findViewById(R.id.model_get_2);
        model_get_2.setOnClickListener(this);

        // BUTTON的設定
        BackBtn = (ImageButton) mFragment.findViewById(R.id.BackBtn);
        BackBtn.setOnClickListener(this);
        btn_cal = (Button)mFragment.findViewById(R.id.btn_cal);
        btn_cal.setOnClickListener(this);
        btn_send = (Button)mFragment.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_cancel = (Button)mFragment.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        // LAYOUT的設定
        layout_model_set_2 = (LinearLayout)mFragment.findViewById(R.id.layout_model_set_2);
        layout_model_set_2.setOnClickListener(this);
        layout_model_set_3 = (LinearLayout)mFragment.findViewById(R.id.layout_model_set_3);
        layout_model_set_3.setOnClickListener(this);
        layout_error = (LinearLayout)mFragment.findViewById(R.id.layout_error);
        layout_error.setOnClickListener(this);
        layout_error.setVisibility(View.GONE);

        // Loading must come before checking, because checkModelDesign parses the texts and spinner
        // positions that initModelDesign fills in.
        initModelDesign();
        checkModelDesign();

        return mFragment;
    }

    @Override
    public void onResume(){
        super.onResume();

        // A new receiver is registered on every resume and removed in onPause, so each
        // registration is paired with one removal.
        setBroadcastReceiver();
    }

    @Override
    public void onPause(){
        super.onPause();

        getActivity().unregisterReceiver(bluetoothReceiver);
        // Closes any open input dialog so it does not stay up while the fragment is paused.
        if(mAlerDialog != null)mAlerDialog.dismiss();
    }

    /**
     * Restores the five inputs and the two computed outputs from Preferences. The stored output
     * string keeps its "cc" suffix because btn_send saves the TextView text as it is; the count is
     * stored as an int and turned back into text.
     */
    private void initModelDesign(){
        // Model case 1
        int model_para1 = Preferences.getIntegerParam(getContext(), Preferences.MODEL_KEY_1, Preferences.MODEL_DEFAULT_1);
        // Selection changes are reported to onItemSelected, which runs checkModelDesign again.
        model_set_1.setSelection(model_para1);
        // Model case 2
        int model_para2 = Preferences.getIntegerParam(getContext(), Preferences.MODEL_KEY_2, Preferences.MODEL_DEFAULT_2);
        model_set_2.setSelection(model_para2);
        // Model case 3
        int model_para3 = Preferences.getIntegerParam(getContext(), Preferences.MODEL_KEY_3, Preferences.MODEL_DEFAULT_3);
        model_set_3.setSelection(model_para3);
        // Model case 4
        String outputStr = Preferences.getStringParam(getContext(), Preferences.MODEL_KEY_4, Preferences.MODEL_DEFAULT_4);
        model_set_4.setText(outputStr);
        // Model case 5
        int gar_num = Preferences.getIntegerParam(getContext(), Preferences.MODEL_KEY_5, Preferences.MODEL_DEFAULT_5);
        model_set_5.setText(gar_num + "");

        // cal_para 1
        String cal_para1 = Preferences.getStringParam(getContext(), Preferences.CAL_KEY_1, Preferences.CAL_DEFAULT_1);
        model_get_1.setText(cal_para1);
        // cal_para 2
        String cal_para2 = Preferences.getStringParam(getContext(), Preferences.CAL_KEY_2, Preferences.CAL_DEFAULT_2);
        model_get_2.setText(cal_para2);
    }

    @Override
    public void onClick(View v){
        int output, gas_num, output_cal;
        String outputStr, recommend_temp;
        switch (v.getId()){
            case R.id.model_set_4:
                final EditText edit = new EditText(getContext());
                // Number-only input keeps the text parseable by the Integer.parseInt calls below.
                edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                mAlerDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.outputgass)
                        .setView(edit)
                        .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank entry is treated as 1 before parsing, so confirming an
                                // empty dialog sets the output to 1cc, which is then flagged as
                                // too low.
                                if(edit.getText().toString().length() <= 0){
                                    edit.setText("1");
                                }
                                int output = Integer.parseInt(edit.getText().toString());
                                int gas_num = Integer.parseInt(model_set_5.getText().toString());
                                // The "cc" suffix is for display only; btn_send, btn_cal and
                                // checkModelDesign strip it again.
                                model_set_4.setText(output + "cc");

                                // Same range rules as checkModelDesign. At spinner position 0 the
                                // output must lie between 1000 and 6000. At other positions, 6000
                                // or more swaps the visible row from model_set_3 to model_set_2,
                                // and only values below 1000 are flagged.
                                if(model_set_1.getSelectedItemPosition() == 0) {
                                    if (output > 6000 || output < 1000) {
                                        model_set_4.setTextColor(getResources().getColor(R.color.colorAccent));
                                    } else {
                                        model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
                                    }
                                }else{
                                    if(output < 6000) {
                                        layout_model_set_2.setVisibility(View.GONE);
                                        layout_model_set_3.setVisibility(View.VISIBLE);
                                        if(output < 1000) {
                                            model_set_4.setTextColor(getResources().getColor(R.color.colorAccent));
                                        } else{
                                            model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
                                        }
                                    }else{
                                        layout_model_set_2.setVisibility(View.VISIBLE);
                                        layout_model_set_3.setVisibility(View.GONE);
                                        model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
                                    }
                                }
                                // Integer division truncates: 4000 over 4 gives 1000, and 4000
                                // over 3 gives 1333.
                                int output_cal = output / gas_num;
                                model_get_1.setText(output_cal + "");
                            }
                        })
                        .show();
                break;
            case R.id.model_set_5:
                final EditText edit2 = new EditText(getContext());
                edit2.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                mAlerDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.setcylinders)
                        .setView(edit2)
                        .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank entry or 0 becomes 1, which is below the minimum of 3 and is
                                // flagged, and which the output can be divided by.
                                if(edit2.getText().toString().length() == 0 || Integer.parseInt(edit2.getText().toString()) == 0){
                                    edit2.setText("1");
                                }
                                int gas_num = Integer.parseInt(edit2.getText().toString());
                                model_set_5.setText(gas_num + "");
                                // The count must be 3 to 10 at spinner position 0 and 3 to 12
                                // otherwise, the same limits checkModelDesign and checkModelBeSend
                                // use.
                                if(model_set_1.getSelectedItemPosition() == 0) {
                                    if (gas_num > 10 || gas_num < 3) {
                                        model_set_5.setTextColor(getResources().getColor(R.color.colorAccent));
                                    } else {
                                        model_set_5.setTextColor(getResources().getColor(R.color.colorWrite));
                                    }
                                }else{
                                    if (gas_num > 12 || gas_num < 3) {
                                        model_set_5.setTextColor(getResources().getColor(R.color.colorAccent));
                                    } else {
                                        model_set_5.setTextColor(getResources().getColor(R.color.colorWrite));
                                    }
                                }

                                // Re-derives the per-count value from the displayed output, so
                                // model_get_1 stays in step with the new count.
                                String outputStr = model_set_4.getText().toString().replace("cc", "");
                                int output = Integer.parseInt(outputStr);
                                int output_cal = output / gas_num;
                                model_get_1.setText(output_cal + "");

                            }
                        })
                        .show();
                break;

            case R.id.btn_cancel:
                // Pops every entry down to and including the one named "fragment_base", leaving
                // without saving anything.
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case R.id.btn_send:
                // 單次氣出量/裝气瓶數量
                outputStr = model_set_4.getText().toString().replace("cc", "");
                output = Integer.parseInt(outputStr);
                gas_num = Integer.parseInt(model_set_5.getText().toString());
                output_cal = output / gas_num;
                model_get_1.setText(output_cal + "");

                // Out-of-range input shows the error row and returns before anything is sent or
                // saved; valid input hides the row again.
                if(!checkModelBeSend(output, gas_num)){
                    layout_error.setVisibility(View.VISIBLE);
                    return;
                }else{
                    layout_error.setVisibility(View.GONE);
                }

                recommend_temp = temp_cal(output, output_cal);
                model_get_2.setText(recommend_temp);

                // Device commands are queued before the settings are saved, using the temperature
                // text just displayed.
                setupMechanism(recommend_temp);

                //儲存現有的設定
                Preferences.setParam(getContext(), Preferences.MODEL_KEY_1, model_set_1.getSelectedItemPosition());
                Preferences.setParam(getContext(), Preferences.MODEL_KEY_2, model_set_2.getSelectedItemPosition());
                Preferences.setParam(getContext(), Preferences.MODEL_KEY_3, model_set_3.getSelectedItemPosition());
                Preferences.setParam(getContext(), Preferences.MODEL_KEY_4, model_set_4.getText().toString());
                Preferences.setParam(getContext(), Preferences.MODEL_KEY_5, Integer.parseInt(model_set_5.getText().toString()));
                Preferences.setParam(getContext(), Preferences.CAL_KEY_1, model_get_1.getText().toString());
                Preferences.setParam(getContext(), Preferences.CAL_KEY_2, model_get_2.getText().toString());

                // The screen is left only after a successful send; the error path above returns
                // while still on this screen.
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            // Same validation and formula as btn_send, but the result is only displayed; nothing
            // is queued or saved.
            case R.id.btn_cal:
                //計算推薦的設定溫度
                // 單次氣出量/裝气瓶數量
                outputStr = model_set_4.getText().toString().replace("cc", "");
                output = Integer.parseInt(outputStr);
                gas_num = Integer.parseInt(model_set_5.getText().toString());
                output_cal = output / gas_num;
                model_get_1.setText(output_cal + "");

                if(!checkModelBeSend(output, gas_num)){
                    layout_error.setVisibility(View.VISIBLE);
                    return;
                }else{
                    layout_error.setVisibility(View.GONE);
                }

                recommend_temp = temp_cal(output, output_cal);

                model_get_2.setText(recommend_temp);
                break;
            case R.id.BackBtn:
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /**
     * Applies visibility and colour rules without blocking anything. At spinner position 0 both
     * option rows show, the output is flagged outside 1000 to 6000 and the count outside 3 to 10.
     * Otherwise an output below 6000 shows only model_set_3's row and is flagged below 1000. An
     * output of 6000 or more shows only model_set_2's row, and the count is flagged outside 3 to
     * 12.
     */
    private void checkModelDesign(){
        String outputStr = model_set_4.getText().toString().replace("cc", "");
        int gas_num = Integer.parseInt(model_set_5.getText().toString());
        if(model_set_1.getSelectedItemPosition() == 0){
            layout_model_set_2.setVisibility(View.VISIBLE);
            layout_model_set_3.setVisibility(View.VISIBLE);

            if(Integer.parseInt(outputStr) > 6000 || Integer.parseInt(outputStr) < 1000) {
                model_set_4.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
            }
            if(gas_num > 10 || gas_num < 3) {
                model_set_5.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                model_set_5.setTextColor(getResources().getColor(R.color.colorWrite));
            }
        }else{
            if (Integer.parseInt(outputStr) < 6000) {
                layout_model_set_2.setVisibility(View.GONE);
                layout_model_set_3.setVisibility(View.VISIBLE);
                if(Integer.parseInt(outputStr) < 1000) {
                    model_set_4.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
                }
            } else {
                layout_model_set_2.setVisibility(View.VISIBLE);
                layout_model_set_3.setVisibility(View.GONE);
                model_set_4.setTextColor(getResources().getColor(R.color.colorWrite));
            }
            if(gas_num > 12 || gas_num < 3) {
                model_set_5.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                model_set_5.setTextColor(getResources().getColor(R.color.colorWrite));
            }
        }
    }

    /**
     * Returns false for values that must not be sent. At spinner position 0 the output must be
     * 1000 to 6000 and the count 3 to 10; at other positions the count must be 3 to 12.
     */
    private boolean checkModelBeSend(int output, int gas_num){
        if(model_set_1.getSelectedItemPosition() == 0){
            if (output > 6000 || output < 1000) {
                return false;
            }
            if(gas_num > 10 || gas_num < 3) {
                return false;
            }
        }else{
            if (output < 6000 && output < 1000) {
                return false;
            }

            if(gas_num > 12 || gas_num < 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts from 27.1, so a spinner combination that matches no branch still yields a number.
     * Example at positions 0, 0, 0 with output 4000 and count 4: output_cal is 1000, (1000 - 500)
     * / 25.0 * 0.1 adds 2.0, and the result is 29.1.
     */
    private String temp_cal(int output, int output_cal){
        double temp = 27.1;
        String recommend_temp;
        Log.d("output: ", output + ", output_cal: " + output_cal);
        // Recommended temperature depends on the selected model options, rounded down to one decimal
        if(model_set_1.getSelectedItemPosition() == 0){
            if(model_set_2.getSelectedItemPosition() == 0){
                if(model_set_3.getSelectedItemPosition() == 0){
                    // The subtraction is integer arithmetic but the division by 25.0 is floating
                    // point, so each 25 above 500 adds 0.1 and values below 500 lower the result.
                    temp = (27.1 + ((output_cal - 500) / 25.0 * 0.1));
                }else if(model_set_3.getSelectedItemPosition() == 1){
                    temp = (26.5 + ((output_cal - 500) / 25.0 * 0.1));
                }
            }else if(model_set_2.getSelectedItemPosition() == 1){
                if(model_set_3.getSelectedItemPosition() == 0){
                    temp = (28.1 + ((output_cal - 500) / 25.0 * 0.1));
                }else if(model_set_3.getSelectedItemPosition() == 1){
                    temp = (27.5 + ((output_cal - 500) / 25.0 * 0.1));
                }
            }
            // Flooring temp*10 cuts off everything after the first decimal, so 29.17 becomes 29.1;
            // the string is the double's default text, such as "29.1".
            recommend_temp = Math.floor(temp*10)/10 + "";
        }else{
            // This branch also sets the row visibility by the same 6000 threshold that
            // checkModelDesign uses.
            if(output < 6000) {
                layout_model_set_2.setVisibility(View.GONE);
                layout_model_set_3.setVisibility(View.VISIBLE);
                if(model_set_3.getSelectedItemPosition() == 0){
                    temp = (26.6 + ((output_cal - 500) / 50.0 * 0.3));
                }else if(model_set_3.getSelectedItemPosition() == 1){
                    // With model_set_3 at position 1, an output of 3600 or more uses the 26.6 base
                    // and anything below uses 26.0.
                    if(output >= 3600){
                        temp = (26.6 + ((output_cal - 500) / 50.0 * 0.3));
                    } else{
                        temp = (26.0 + ((output_cal - 500) / 50.0 * 0.3));
                    }
                }
            } else {
                layout_model_set_2.setVisibility(View.VISIBLE);
                layout_model_set_3.setVisibility(View.GONE);
                if(model_set_2.getSelectedItemPosition() == 0){
                    // Example with output 8000, count 4 and model_set_2 at position 0: output_cal
                    // is 2000, (2000 - 1880) / 25.0 * 0.3 adds 1.44, and temp 44.44 is shown as
                    // 44.4.
                    temp = (43 + ((output_cal - 1880) / 25.0 * 0.3));
                }else if(model_set_2.getSelectedItemPosition() == 1){
                    temp = (45.2 + ((output_cal - 2093) / 25.0 * 0.42));
                }
            }
            recommend_temp = Math.floor(temp*10)/10 + "";
        }
        return recommend_temp;
    }

    /**
     * Queues up to two 20-byte commands on MainActivity.mBLEService and updates the shared
     * GlobalVariable fields; bytes that are never assigned stay zero because new Java arrays start
     * zeroed.
     */
    private void setupMechanism(String recommend_temp){
        // Switch the device into set mode first, then send the temperature command

        if(globalVariable.SetModel != 1) {

            // Sent only while SetModel is not 1. Bytes 0, 1, 4 and 19 hold fixed constants and
            // byte 6 holds the low byte of globalVariable.device; the flag is then set so later
            // sends skip this step.
            byte[] ModifyTempCmd = new byte[20];

            ModifyTempCmd[0] = (byte) 0x5B;
            ModifyTempCmd[1] = (byte) 0xA3;

            ModifyTempCmd[4] = (byte) 0x01;

            ModifyTempCmd[6] = (byte) ((globalVariable.device) & 0xFF);

            ModifyTempCmd[19] = (byte) 0x5D;

            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);

            globalVariable.SetModel = 1;

            try {
                // Blocks the calling thread for one second between queuing the two commands.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The block above always leaves SetModel at 1, so a temperature command follows whenever
        // the text is not empty.
        if(globalVariable.SetModel==1 && recommend_temp!=null && !recommend_temp.equals("")) {
            float ModifyTempNumber = (float)Float.valueOf(recommend_temp);
            // Negative temperatures produce no command.
            if(ModifyTempNumber >= 0) {
                byte[] ModifyTempCmd = new byte[20];
                // Tenths digit of the temperature. The cast binds before the multiplication, so
                // for "29.1" this is (int)(about 291.0) minus 29 * 10, giving 1.
                int FloatModifyNumber_2 = (int) (Float.valueOf(recommend_temp) * 10) - (int) ModifyTempNumber * 10;


                // icType 2801 with HardwareVersion below 9 sends only the integer part, without
                // the tenths byte or the device byte; all other cases also fill bytes 5 and 6.
                if( globalVariable.icType == 2801 ) {
                    if( globalVariable.HardwareVersion < 9 ){
                        ModifyTempCmd[0] = (byte) 0x5B;
                        ModifyTempCmd[1] = (byte) 0xA3;

                        // The integer part is split big-endian, byte 2 high and byte 3 low, so 29
                        // gives 0x00 and 0x1D.
                        ModifyTempCmd[2] = (byte) (((int) (ModifyTempNumber) >> 8) & 0xFF);
                        ModifyTempCmd[3] = (byte) (((int) (ModifyTempNumber) >> 0) & 0xFF);
                        ModifyTempCmd[4] = (byte) 0x01;

                        ModifyTempCmd[19] = (byte) 0x5D;

                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);

                        // SetTempHistory records the integer part sent, in every branch.
                        globalVariable.SetTempHistory = (int) ModifyTempNumber;

                        globalVariable.SetModel = 1;
                    } else{
                        ModifyTempCmd[0] = (byte) 0x5B;
                        ModifyTempCmd[1] = (byte) 0xA3;

                        ModifyTempCmd[2] = (byte) (((int) (ModifyTempNumber) >> 8) & 0xFF);
                        ModifyTempCmd[3] = (byte) (((int) (ModifyTempNumber) >> 0) & 0xFF);
                        ModifyTempCmd[4] = (byte) 0x01;

                        ModifyTempCmd[5] = (byte) ((FloatModifyNumber_2) & 0xFF);

                        ModifyTempCmd[6] = (byte) ((globalVariable.device) & 0xFF);

                        ModifyTempCmd[19] = (byte) 0x5D;

                        MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);

                        // FloatTempNumber is updated only in the branches that actually send the
                        // tenths digit.
                        globalVariable.FloatTempNumber = FloatModifyNumber_2;

                        globalVariable.SetModel = 1;

                        globalVariable.SetTempHistory = (int) ModifyTempNumber;
                    }
                } else{
                    ModifyTempCmd[0] = (byte) 0x5B;
                    ModifyTempCmd[1] = (byte) 0xA3;

                    ModifyTempCmd[2] = (byte) (((int) (ModifyTempNumber) >> 8) & 0xFF);
                    ModifyTempCmd[3] = (byte) (((int) (ModifyTempNumber) >> 0) & 0xFF);
                    ModifyTempCmd[4] = (byte) 0x01;

                    ModifyTempCmd[5] = (byte) ((FloatModifyNumber_2) & 0xFF);

                    ModifyTempCmd[6] = (byte) ((globalVariable.device) & 0xFF);

                    ModifyTempCmd[19] = (byte) 0x5D;

                    MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);

                    globalVariable.FloatTempNumber = FloatModifyNumber_2;

                    globalVariable.SetModel = 1;

                    globalVariable.SetTempHistory = (int) ModifyTempNumber;
                }
            }
        }
    }



    /*********************** 接收藍芽資料 **********************/
    private void setBroadcastReceiver() {

        BluetoothService mBLEService = MainActivity.mBLEService;

        // The receiver is created before registration so that onPause can remove this same
        // instance.
        final IntentFilter filter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");

        Log.d("Fragment_mode_design", "BroadcastReceiver");

        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                intent.getAction();

            }
        };

        // Registered on the activity, so onPause must unregister it from the activity as well.
        getActivity().registerReceiver(bluetoothReceiver, filter);

    }

    /**
     * Converts a hex string to an int, walking from the last character and weighting each digit by
     * a power of 16. Digits map by c - '0' and every other character by c - 55, so after
     * uppercasing, 'A' to 'F' become 10 to 15. For example "1f" becomes "1F", and 15 + 1 * 16 =
     * 31. An empty string returns 0, and no character is rejected.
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
            // Math.pow returns a double; the compound assignment narrows the sum back to int.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change re-applies the visibility and colour rules, but the computed outputs
        // are not recalculated until a button is pressed.
        checkModelDesign();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Replaced in setBroadcastReceiver on each resume; onPause unregisters whichever instance was
     * registered last.
     */
    private BroadcastReceiver bluetoothReceiver;

}
