/*
 * Shows a single 1–9 picker, seeded from the shared GlobalVariable sensitivity. On send, it turns
 * the chosen level into a 20-byte 0xA6 frame and queues it on MainActivity's static
 * BluetoothService. The frame also carries the sampling, start and stop times read from
 * globalVariable.page_2, so those values must already be set when send is pressed. A broadcast
 * receiver is registered in onResume and removed in onPause, which keeps exactly one registration
 * while the page is visible. Every exit path, whether back, cancel or send, pops the back stack
 * through the entry named fragment_base.
 */
package com.cyrelio.XThrusterLite.Fragment;

import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

public class Fragment_setup_sensitivity  extends Fragment implements View.OnClickListener {
    AlertDialog mAlerDialog;
    private ImageButton BackBtn;
    private Button btn_send,btn_cancel;
    private BroadcastReceiver bluetoothReceiver;

    private NumberPicker numPicker1;

    private int nowValue1;

    String[] muchine_message;
    /**
     * The application object cast to GlobalVariable; it supplies the sensitivity shown on open and
     * the page_2 timing values put into every frame, and is fetched only when an activity is
     * attached at view creation.
     */
    GlobalVariable globalVariable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFragment = inflater.inflate(R.layout.fragment_setup_sensitivity, container, false);
        if (getActivity() != null)
        {
            globalVariable = (GlobalVariable)getActivity().getApplicationContext();
        }

        //numberpicker
        numPicker1 = (NumberPicker) mFragment.findViewById(R.id.numPicker1);
        // The range 1 to 9 matches the nine level strings setupMechanism recognises; the 2 set
        // below is overwritten by the stored sensitivity before the view is returned.
        numPicker1.setMinValue(1);
        numPicker1.setMaxValue(9);
        numPicker1.setValue(2);
        numPicker1.setTextColor(getResources().getColor(R.color.colorBlack));
        numPicker1.setTextSize(100);

        BackBtn = (ImageButton) mFragment.findViewById(R.id.BackBtn);
        BackBtn.setOnClickListener(this);

        btn_send = (Button) mFragment.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_cancel = (Button) mFragment.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        //初始值
        numPicker1.setValue(globalVariable.sensitivity);

        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver object is built and registered on every resume, so it must stay paired
        // with the unregister in onPause; otherwise registrations would pile up.
        setBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created by the matching onResume; unregistering one that was
        // never registered throws IllegalArgumentException, so this relies on onResume having run
        // first.
        getActivity().unregisterReceiver(bluetoothReceiver);
        if (mAlerDialog != null)
        {
            // Dismissing here stops a dialog from staying on screen after the page is hidden.
            mAlerDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.BackBtn:
            {
                // The inclusive pop removes every entry above fragment_base and fragment_base
                // itself, returning to whatever was shown before it.
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;
            case R.id.btn_send:
            {
                // The picker only yields 1 to 9, so the string passed on always matches one branch
                // of setupMechanism; for example, picking 4 sends "4".
                nowValue1 = numPicker1.getValue();
                Integer sensitivity = nowValue1 ;
                Log.d("Fragment_setup_sen", "onClick sensitivity "+sensitivity);
                // No reply is awaited before the page is popped; setupMechanism only queues the
                // frame and shows a toast.
                setupMechanism(sensitivity + "");
            }
            // falls through: after sending, leave the page like cancel does
            case R.id.btn_cancel:
            {
                //回到function頁
                getFragmentManager().popBackStack("fragment_base", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            break;
        }
    }

    /**
     * Builds the frame '[', 0xA6, 1, sampling time, a, stop time, b, start time, eleven zeros,
     * ']'. The byte a always equals the level, while b runs 1, 1, 2 for levels 1–3 and is 3 from
     * level 4 up. For example, level 5 with sampling 10, stop 20 and start 30 gives [ A6 01 0A 05
     * 14 03 1E 00…00 ]. Timing values are re-read from page_2 on each call and only their low byte
     * is sent, so 300 goes out as 44.
     */
    private void setupMechanism(String Sensitivity) {
        if(Sensitivity.equals("1"))
        {
            byte a = 1;
            byte b = 1;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        } else if(Sensitivity.equals("2"))
        {
            byte a = 2;
            byte b = 1;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("3"))
        {
            // Level 3 is the only level where b is 2.
            byte a = 3;
            byte b = 2;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("4"))
        {
            // From level 4 onward b stays at 3, so only a differs among the remaining branches.
            byte a = 4;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("5"))
        {
            byte a = 5;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("6"))
        {
            byte a = 6;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("7"))
        {
            byte a = 7;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("8"))
        {
            byte a = 8;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }else if(Sensitivity.equals("9"))
        {
            byte a = 9;
            byte b = 3;
            int E_MMA_WriteTempture_StartTime = globalVariable.page_2.get_WriteTriaxial_StartTime();
            int E_MMA_WriteTempture_StopTime = globalVariable.page_2.get_WriteTriaxial_StopTime();
            int E_MMA_SamplingTime = globalVariable.page_2.get_SamplingTime();
            byte[] ModifyTempCmd = {'[', (byte) 0xA6, 1, (byte) (E_MMA_SamplingTime & 0xFF), (byte) (a & 0xFF), (byte) (E_MMA_WriteTempture_StopTime & 0xFF), (byte) (b & 0xFF), (byte) (E_MMA_WriteTempture_StartTime & 0xFF), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'};
            //更新感度
            MainActivity.mBLEService.AddCmdToList(ModifyTempCmd);
        }
        // Runs after every call, including for a string outside "1"–"9", where no frame was
        // queued.
        Toast toast = Toast.makeText(getActivity(),  getText(R.string.Chose_16), Toast.LENGTH_SHORT);
        toast.show();
    }

    private void setBroadcastReceiver()
    {
        BluetoothService mBLEService = MainActivity.mBLEService;
        // Only broadcasts whose action is exactly this string reach the receiver.
        IntentFilter filter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        Log.d("Fragment_setup_sen", "BroadcastReceiver");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
            }
        };
        // It is registered on the activity rather than the fragment, so onPause must unregister
        // through the same activity.
        getActivity().registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Converts a hex string to an int by walking from the last character and adding digit ×
     * 16^position. For "1F", 'F' gives 70−55=15 × 1, then '1' gives 1 × 16, for a total of 31.
     * Upper-casing first lets 'a'–'f' map the same way, and an empty string returns 0.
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
            // Math.pow yields a double, and += narrows the sum back to int, so a value past
            // Integer.MAX_VALUE saturates rather than wraps; "FFFFFFFF" returns 2147483647.
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }
}
