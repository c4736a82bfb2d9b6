/*
 * Finds Bluetooth LE devices, connects to one through the bound BluetoothService and parses its
 * start-up replies into GlobalVariable. onCreate checks adapter, location and consent state, binds
 * the service and registers a receiver. Once the service is bound and consent is stored, the
 * activity reconnects to a remembered address or starts a timed scan. Picking a device records its
 * address and shows the loading fragment. After services are discovered, a thread resends a
 * password frame until an a1 reply with status 0 arrives, which queues read commands; each
 * expected reply bumps init_number, and the b9 reply needs ten before the main fragment opens.
 */
package com.cyrelio.XThrusterLite.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.Fragment.Fragment_Muchine_Loading;
import com.cyrelio.XThrusterLite.Fragment.Fragment_page_base;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

/**
 * Acts as the click listener for the search button and the three text links wired up in onCreate;
 * onClick dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener  {

    public static final String TAG = "MainActivity";

    /**
     * Values stored under the PermissionFlag key. 0 is also the default when nothing is stored.
     * The consent dialog's cancel button writes 1. Agreeing, or searching with showDialog false,
     * writes PERMISSION_REQUEST + 1, which is 2. Only 2 lets onServiceConnected go on to connect
     * or scan. checkPermissionFlag reuses the same constants in memory.
     */
    private final static int PERMISSION_DENIEDALL = 0;
    private final static int PERMISSION_REQUEST = 1;
    /**
     * Requested together under request code REQUEST_EXTERNAL_STORAGE when the user confirms the
     * location rationale dialog; onRequestPermissionsResult takes no action for that code.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.INTERNET
    };


    /**
     * Message codes for myHandler. A scan is one START message followed by a STOP message posted
     * 10000 ms later.
     */
    private static final int BLUETOOTH_START_SCAN = 0;
    private static final int BLUETOOTH_STOP_SCAN = 1;
    private static final int HiDDEN_LOADING_PAGE = 3;
    private static final int SEND_LOADING_CMD = 4;
    /**
     * Static so the static scan callback can append to it. Entries are added in the same order as
     * DeviceName, so a list position in onItemClick maps straight to the device at that index.
     * Cleared at the start of each scan.
     */
    private static ArrayList<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();

    /**
     * Fields of the latest data frame, one per byte, as lowercase hex without leading zeros. A
     * zero byte appears as "0" and 0x05 as "5". Index 0 holds the opening bracket byte, and index
     * 1 holds the type byte the receiver dispatches on.
     */
    String[] muchine_message ;
    private BroadcastReceiver bluetoothReceiver;
    private ListView BluetoothDeviceList;
    /**
     * Backing list for BluetoothDeviceList, recreated in each onCreate and static so the static
     * scan callback can reach it. Each entry is the device name and address separated by a line
     * break.
     */
    private static ArrayList<String> DeviceName;
    private static ListAdapter BluetoothDeviceListAdapter;
    private Button ReseachBtn;

    private TextView Agreement,Privacy,ReadtoAgree;


    GlobalVariable globalVariable;
    /**
     * Static and assigned in onServiceConnected; until the first connection it is null. Every
     * scan, write and disconnect in this class goes through it.
     */
    public static BluetoothService mBLEService;

    MyHandler myHandler = new MyHandler(this);

    /**
     * Set by an a1 reply with status 1, or when the reconnect limit is passed. The next disconnect
     * broadcast then shows the failure dialog instead of reconnecting, and clears it.
     */
    boolean Loading_Fail =false;
    /**
     * Counts reconnect attempts. Reconnects continue while it is at most 10, so 11 attempts are
     * made before it returns to 0 and Loading_Fail is set.
     */
    int Loading_Number = 0;
    /**
     * Counts start-up replies while init_flag is true. The b9 reply expects exactly 10: one for
     * each of the nine commands queued after the a1 reply, plus one for the b9 that the ba reply
     * requests.
     */
    int init_number = 0;
    /**
     * True while start-up replies are being counted. It is cleared after a successful count and
     * set again after a failed count or a reconnect, so replies during normal use leave
     * init_number alone.
     */
    boolean init_flag = true;

    /**
     * Read by CheckPrivacy and by the search button to decide whether the consent dialog or the
     * read-to-agree hint appears.
     */
    private boolean showDialog = false;
    private Dialog Loadingdialog;
    private Dialog ReConnectDialog;

    /**
     * Consent dialog built by CheckPrivacy; its two buttons cancel it through this field.
     */
    AlertDialog Dialog;
    /**
     * Latest status dialog opened by the receiver; onPause dismisses it.
     */
    AlertDialog mAlerDialog;

    /**
     * checkPermission holds PERMISSION_FLAG (key PermissionFlag) and content holds CONTENT_PRIVACY
     * (key privacyFlag). content is assigned at the end of onCreate, so only code that runs after
     * onCreate returns, such as click handlers, may use it.
     */
    SharedPreferences checkPermission,content;
    /**
     * One-shot request from the read-to-agree link to show the consent dialog whatever privacyFlag
     * holds; CheckPrivacy clears it.
     */
    boolean ReadtoAgreeFlag = false;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothManager mBluetoothManager = null;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * In-memory permission state. It becomes PERMISSION_REQUEST when fine location is already
     * granted or the rationale dialog is confirmed. onServiceConnected does not scan while it is
     * still PERMISSION_DENIEDALL.
     */
    private int checkPermissionFlag = PERMISSION_DENIEDALL;

    /**
     * Written on the main thread by the receiver and read by the password-resend thread; volatile
     * makes that thread see the change and stop. false means no a1 status 0 reply has been handled
     * since services were last discovered.
     */
    private volatile boolean Loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        globalVariable = (GlobalVariable) getApplicationContext();
        BluetoothDeviceList = (ListView) findViewById(R.id.BluetoothDeviceList);
        ReseachBtn = (Button) findViewById(R.id.ReseachBtn);
        DeviceName = new ArrayList<String>();
        // The adapter wraps DeviceName directly, so the scan callback adds to that list and then
        // calls notifyDataSetChanged rather than adding items to the adapter.
        BluetoothDeviceListAdapter = new ArrayAdapter<String>(getBaseContext() , R.layout.customization_bluetooth_list_item, DeviceName);
        BluetoothDeviceList.setOnItemClickListener(new onItemClickListener());
        BluetoothDeviceList.setAdapter(BluetoothDeviceListAdapter);
        ReseachBtn.setOnClickListener(this);

        Privacy = (TextView) findViewById(R.id.Privacy);
        Privacy.setOnClickListener(this);
        Agreement = (TextView) findViewById(R.id.Agreement);
        Agreement.setOnClickListener(this);
        ReadtoAgree = (TextView) findViewById(R.id.ReadtoAgree);
        ReadtoAgree.setOnClickListener(this);
        // Stays hidden until the user cancels the consent dialog or taps search while consent is
        // pending.
        ReadtoAgree.setVisibility(View.INVISIBLE);

        // Assigned before CheckPrivacy runs because the consent dialog's buttons write through
        // this field.
        checkPermission = getSharedPreferences("PERMISSION_FLAG", Context.MODE_PRIVATE);
        // 檢查手機是否有藍芽
        if (checkBlueToothInitState()==false){
            Toast.makeText(this,"Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }else {
            // Only reached when an adapter exists; it may open the location rationale dialog
            // before the checks below.
            verifyStoragePermissions(this);

        }
        // mBluetoothAdapter was filled in by checkBlueToothInitState above, so this check depends
        // on that call running first. The dialog only offers the Bluetooth settings screen;
        // nothing here waits for the user to turn Bluetooth on.
        if(!mBluetoothAdapter.isEnabled()){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.blue_connect_not_open);
            dialog.show();
            Button BlueNotConnectCheckButton = (Button) dialog.findViewById(R.id.BlueNotConnectCheckButton);
            BlueNotConnectCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                    Intent intent=new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);

                }
            });
        }

        LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));

        if (!status.isProviderEnabled(LocationManager.GPS_PROVIDER) && !status.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {//如果GPS或網路定位開關均沒有開啟
            // Like the Bluetooth dialog, this only opens the location settings screen and does not
            // hold up the rest of onCreate.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.location_not_open);
            dialog.show();
            Button NonLocationCheckButton = (Button) dialog.findViewById(R.id.NonLocationCheckButton);

            NonLocationCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    dialog.dismiss();
                    Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);

                }
            });

        }

        // CheckPrivacy may show the consent dialog now. The bind that follows completes
        // asynchronously, so mBLEService is only set once onServiceConnected runs.
        CheckPrivacy();
        bindService(new Intent(this, BluetoothService.class), connection, Service.BIND_AUTO_CREATE);
        Log.d("onCreate", "onCreate");
        // Registered after the bind call and unregistered in onDestroy.
        setBroadcastReceiver();

        content = getSharedPreferences("CONTENT_PRIVACY", Context.MODE_PRIVATE);

    }
    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a status dialog from the receiver when the activity leaves the foreground.
        if(mAlerDialog != null){mAlerDialog.dismiss();}

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (bluetoothReceiver == null) {
            return; // no Bluetooth: onCreate ended before registering and binding
        }
        unregisterReceiver(bluetoothReceiver);
        // Disconnects the remembered device while the service is still bound; unbinding comes
        // last.
        mBLEService.disConnect(globalVariable.BluetoothAddress);
        unbindService(connection);
    }
    //判斷權限

    public void verifyStoragePermissions(Activity activity) {
        // Only fine location is checked. If it is missing, the rationale dialog asks for the whole
        // PERMISSIONS_STORAGE set; otherwise checkPermissionFlag allows scanning at once.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION); // 取得授權
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission(activity);
        }else{
            checkPermissionFlag = PERMISSION_REQUEST;
        }
    }

    /**
     * Shows the rationale first; the system prompt appears only after the user taps OK, and the
     * dialog has no negative button.
     */
    private void requestLocationPermission(Activity activity) {
        // 開始執行授權
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_location_permission)
                .setMessage(R.string.text_location_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // checkPermissionFlag is set as soon as the request is started, whatever
                        // the user answers in the system prompt.
                        ActivityCompat.requestPermissions(activity,
                                PERMISSIONS_STORAGE,
                                REQUEST_EXTERNAL_STORAGE);
                        checkPermissionFlag = PERMISSION_REQUEST;
                    }
                })
                .create()
                .show();
    }

    /**
     * Caches the manager on first use and refreshes mBluetoothAdapter on each call. Returns false
     * when either is unavailable, which onCreate treats as no Bluetooth on the device.
     */
    private boolean checkBlueToothInitState() {
        //若mBluetoothManager是null，則取得ＢＬＥ系統服務
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        //取得藍芽界面卡
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }



    private class onItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mBluetoothDevices because the scan callback appends to it and to
            // DeviceName in the same order.
            BluetoothDevice mBluetoothDevice = mBluetoothDevices.get(position);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment_Muchine_Loading fragment_Muchine_Loading = new Fragment_Muchine_Loading();
            // Replaces the BluetoothPage container with the loading fragment and records the
            // transaction under the back-stack name MainActivity.
            ft.replace(R.id.BluetoothPage,fragment_Muchine_Loading,"MainActivity");
            ft.addToBackStack("MainActivity");
            ft.commit();


            // Nothing in this listener starts the connection; it only leaves the chosen address in
            // globalVariable.
            globalVariable.BluetoothAddress=mBluetoothDevice.getAddress();
        }
    }
    @Override
    public void onClick(View view){
        switch (view.getId()) {
            // Agreement and Privacy show the same texts that the titles in the consent dialog
            // open, each closed with a single button.
            case R.id.Agreement:
                AlertDialog.Builder agreement = new AlertDialog.Builder(this);
                agreement.setTitle(R.string.user_agreement);
                String message1 = getString(R.string.content_agreement);
                agreement.setMessage(message1);
                agreement.setPositiveButton(R.string.CloseWin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                agreement.create().show();
                break;
            case R.id.Privacy:
                AlertDialog.Builder privacy = new AlertDialog.Builder(this);
                privacy.setTitle(R.string.title_privacy);
                String message2 = getString(R.string.content_privacy);
                privacy.setMessage(message2);

                privacy.setPositiveButton(R.string.CloseWin, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                privacy.create().show();
                break;
            // Forces CheckPrivacy to show the consent dialog again, even when privacyFlag is
            // already true.
            case R.id.ReadtoAgree:

                ReadtoAgreeFlag = true;
                CheckPrivacy();

                break;
            case R.id.ReseachBtn:
                // Reads the stored flag rather than checkPermissionFlag. With showDialog true, a
                // stored 0 resets privacyFlag and re-shows consent, and a stored 1 shows a note
                // and the read-to-agree link; neither case scans. With showDialog false, both
                // flags are written as agreed before scanning.
                int permissionFlag = getSharedPreferences("PERMISSION_FLAG", Context.MODE_PRIVATE).getInt("PermissionFlag", PERMISSION_DENIEDALL);
                System.out.println("2. showDialog: " + showDialog + ", PermissionFlag: " + permissionFlag);
                if (showDialog && permissionFlag == PERMISSION_DENIEDALL){
                    content.edit().putBoolean("privacyFlag", false).commit();
                    CheckPrivacy();
                    break;

                }else if(showDialog && permissionFlag == PERMISSION_REQUEST){
                    Toast.makeText(this, getString(R.string.note_1), Toast.LENGTH_SHORT).show();
                    ReadtoAgree.setVisibility(View.VISIBLE);
                    break;

                }else if(!showDialog){
                    content.edit().putBoolean("privacyFlag", true).commit();
                    checkPermission.edit().putInt("PermissionFlag", PERMISSION_REQUEST + 1).commit();
                }
                // Drops a pending delayed stop from an earlier scan so it cannot cut this one
                // short. It then stops any running scan and its dialog, starts a new scan, and
                // schedules the new stop 10 seconds later; the Handler runs these in queue order.
                myHandler.removeMessages(BLUETOOTH_STOP_SCAN);
                myHandler.sendEmptyMessage(BLUETOOTH_STOP_SCAN);
                myHandler.sendEmptyMessage(BLUETOOTH_START_SCAN);
                myHandler.sendEmptyMessageDelayed(BLUETOOTH_STOP_SCAN,10000);
                break;
        }
    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder must be a BluetoothService.LocalBinder; any other binder makes this cast
            // throw.
            BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder) iBinder;
            mBLEService = binder.getService();
            // 判斷權限是否允許
            SharedPreferences p = getSharedPreferences("PERMISSION_FLAG", Context.MODE_PRIVATE);
            int permissionFlag = p.getInt("PermissionFlag", PERMISSION_DENIEDALL);
            // Stops unless the stored flag is 2, so nothing connects or scans until the user has
            // agreed in the consent dialog or through the search button.
            if(permissionFlag == PERMISSION_REQUEST || permissionFlag == PERMISSION_DENIEDALL){ return;}

            // A non-empty remembered address, for example one restored from saved state, is
            // reconnected directly. An empty one leads to a scan, but only once
            // checkPermissionFlag has left PERMISSION_DENIEDALL.
            if(!globalVariable.BluetoothAddress.equals("")){
                mBLEService.connect(globalVariable.BluetoothAddress);
            }else{
                if(checkPermissionFlag == PERMISSION_DENIEDALL){return;}
                ScanFunction();

            }
            Log.d("ServiceConnected", "ServiceConnected");
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d("ServiceDisconnected", "ServiceDisconnected");
        }
    };

    /**
     * Marks consent as given in both preference files, then requests, under code 110, whichever of
     * five permissions are not yet granted. onRequestPermissionsResult starts a scan when that
     * request answers. If all five are granted, no request is made and no scan starts from here.
     */
    private void GoToRequestPrimission(final Activity activity) {

        content.edit().putBoolean("privacyFlag", true).commit();
        checkPermission.edit().putInt("PermissionFlag", PERMISSION_REQUEST + 1).commit();

        int permissionFlag = getSharedPreferences("PERMISSION_FLAG", Context.MODE_PRIVATE).getInt("PermissionFlag", PERMISSION_DENIEDALL);
        System.out.println("1. showDialog: " + showDialog + ", PermissionFlag: " + permissionFlag);
        if (showDialog && permissionFlag == PERMISSION_REQUEST) { return;}

        // mPermissionList is a field reused between calls, so it is emptied before the missing
        // permissions are collected.
        mPermissionList.clear();

        final int WRITE_PERMISSION_REQ_CODE = 110;

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.INTERNET);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.BLUETOOTH);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADMIN);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!mPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, mPermissionList.toArray(new String[]{}), WRITE_PERMISSION_REQ_CODE);
            System.out.println("1. PermissionFlag: " + permissionFlag);
        }else{
            System.out.println("2. PermissionFlag: " + permissionFlag);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("requestCode: " + requestCode);
        // Code 1 comes from the location rationale dialog and needs no action. Code 110 comes from
        // GoToRequestPrimission and starts a scan without looking at grantResults.
        switch (requestCode){
            case REQUEST_EXTERNAL_STORAGE: //Storage permission code

                break;
            case 110: //BLE permission code
                ScanFunction();
                break;
        }
    }

    List<String> mPermissionList = new ArrayList<>();

    String[] permissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.INTERNET
    };

    /**
     * Shows the custom consent dialog when showDialog is set and privacyFlag is still false, or
     * when ReadtoAgreeFlag asks for it. Because && binds tighter than ||, the read-to-agree
     * request alone is enough. Returns 1 when the dialog was shown and 0 otherwise.
     */
    private int CheckPrivacy() {
        boolean privacyFlag = getSharedPreferences("CONTENT_PRIVACY", Context.MODE_PRIVATE).getBoolean("privacyFlag", false);
        if (showDialog && !privacyFlag || ReadtoAgreeFlag ) {
            ReadtoAgreeFlag = false;

            // show() comes before the window content is replaced because AlertDialog installs its
            // own layout when first shown; setting the view afterwards makes dialog_privacy the
            // visible content. setCancelable(false) stops back presses and outside taps from
            // closing it, leaving only the two buttons.
            Dialog = new AlertDialog.Builder(this).create();
            Dialog.show();
            Dialog.setCancelable(false);
            Window window = Dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_privacy);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone,
                // and dimAmount 0.5 dims the content behind by half.
                params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5f;
                window.setAttributes(params);
                TextView title = (TextView) window.findViewById(R.id.tv_title);
                TextView textView = (TextView) window.findViewById(R.id.tv_1);
                TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
                TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel still marks the dialog as handled but stores PermissionFlag 1.
                        // That keeps onServiceConnected from connecting or scanning and makes the
                        // read-to-agree link visible.
                        content.edit().putBoolean("privacyFlag", true).commit();
                        checkPermission.edit().putInt("PermissionFlag", PERMISSION_REQUEST).commit();
                        Dialog.cancel();
                        ReadtoAgree.setVisibility(View.VISIBLE);
                    }
                });
                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agree stores PermissionFlag 2, the value onServiceConnected needs before
                        // it connects or scans; no scan is started from this button.
                        content.edit().putBoolean("privacyFlag", true).commit();
                        checkPermission.edit().putInt("PermissionFlag", PERMISSION_REQUEST + 1).commit();
                        Dialog.cancel();
                    }
                });

                String text;
                // The text variant follows the script of the dialog_privacy title: the
                // traditional-script text when the title holds the traditional-script phrase, the
                // simplified one otherwise.
                if (title.getText().toString().contains("隱私政策")) {
                    //繁體字
                    text = "本應用尊重所有使用者的個人隱私權，但為了向你提供即時通訊、內容分享等服務，我們需要收集以下資訊，包括但不限於你的設備訊息、操作日誌等個人訊息。\n" +
                            "在使用本應用之前，請你務必審慎閱讀、充分理解《服務協議》及《隱私政策》各條款。點擊\"同意\"即表示已閱讀完畢、了解詳細訊息並同意以上\"隱私政策\"的全部內容。\n" +
                            "如你同意以上內容，請點擊\"同意\"開始接受我們的服務。";
                } else {
                    //簡體字
                    text = "本应用尊重所有使用者的个人隐私权，但为了向你提供实时通讯、内容分享等服务，我们需要收集以下信息，包括但不限于你的设备讯息、操作日志等个人讯息。\n" +
                            "在使用本应用之前，请你务必审慎阅读、充分理解《服务协议》及《隐私政策》各条款。点击\"同意\"即表示已阅读完毕、了解详细讯息并同意以上\"隐私政策\"的全部内容。\n" +
                            "如你同意以上内容，请点击\"同意\"开始接受我们的服务。";
                }
                // Set as plain text first, then replaced below by the spannable version with the
                // two clickable titles.
                textView.setText(text);

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(text);

                // Each bracketed title in either text is six characters long, counting both
                // brackets. So start to start + 6 covers the first title, which opens the
                // agreement, and the span at the last opening bracket covers the second title,
                // which opens the privacy text.
                int start = text.indexOf("《");
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        AlertDialog.Builder agreement = new AlertDialog.Builder(MainActivity.this);
                        agreement.setTitle(R.string.user_agreement);
                        String message1 = getString(R.string.content_agreement);
                        agreement.setMessage(message1);
                        agreement.setPositiveButton(R.string.CloseWin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        agreement.create().show();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);//设置颜色
                        ds.setUnderlineText(false);//去掉下划线
                    }
                }, start, start + 6, 0);

                int end = text.lastIndexOf("《");
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        AlertDialog.Builder privacy = new AlertDialog.Builder(MainActivity.this);
                        privacy.setTitle(R.string.title_privacy);
                        String message2 = getString(R.string.content_privacy);
                        privacy.setMessage(message2);
                        privacy.setPositiveButton(R.string.CloseWin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        privacy.create().show();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLUE);//设置颜色
                        ds.setUnderlineText(false);//去掉下划线
                    }
                }, end, end + 6, 0);

                // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without
                // it the titles would be drawn blue but would not react.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setText(ssb, TextView.BufferType.SPANNABLE);
            }
            return 1;
        }
        return 0;
    }

    /**
     * Runs a 10-second scan through myHandler. mBLEService must already be bound, because the
     * START message calls into it.
     */
    private void ScanFunction() {
        Log.d("ScanFunction", "ScanFunction");
        myHandler.sendEmptyMessage(BLUETOOTH_START_SCAN);
        myHandler.sendEmptyMessageDelayed(BLUETOOTH_STOP_SCAN,10000);
    }

    /**
     * Static, so it reaches the list and adapter only through static fields. A device already in
     * mBluetoothDevices is ignored. A new device is appended to both lists in step, and a null
     * name shows as the text null.
     */
    private static BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            System.out.println("DeviceName: " + device.getName());
            System.out.println("DeviceAddress: " + device.getAddress());
            if (!mBluetoothDevices.contains(device)) {
                mBluetoothDevices.add(device);
                Log.d("DeviceName", "" + device.getName());
                Log.d("DeviceRssi", "" + rssi);
                Log.d("DeviceAddress", device.getAddress());
                DeviceName.add(device.getName() +"\r\n"+device.getAddress());
                Log.d("DeviceName" , "" + String.valueOf(DeviceName));
                ((BaseAdapter) BluetoothDeviceListAdapter).notifyDataSetChanged();
            }
        }
    };

    /**
     * Listens for four broadcast actions: data frames, connection, disconnection and finished
     * service discovery.
     */
    private void setBroadcastReceiver() {
        //藍芽傳輸廣播註冊

        IntentFilter intentFilter = new IntentFilter("com.example.bluetooth.le.ACTION_DATA_CHANGE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_ServicesDiscovered_OVER");
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if ("com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) {
                    byte[] val = intent.getByteArrayExtra("value");
                    // Frames shorter than 19 bytes are dropped because the branches below read
                    // fields up to index 18, which the a2 reply uses.
                    if (val == null || val.length < 19) {
                        return;
                    }
                    // Converts each byte to unsigned lowercase hex without padding and joins them
                    // with @, so splitting gives one field per byte. Example: bytes 5B A1 00 05
                    // give fields 5b, a1, 0 and 5.
                    StringBuffer sb = new StringBuffer();
                    for (byte value:val){
                        int b = value & 0xff;
                        sb.append( Integer.toHexString(b) +"@");
                    }
                    muchine_message = sb.toString().split("@");

                    // An a1 reply with status 0 ends the password resend loop by setting Loading,
                    // and carries the fields parsed below.
                    if (muchine_message[1].equals("a1")&&muchine_message[2].equals("0")){

                        getFragmentManager().popBackStack("MainActivity",0);
                        globalVariable.device = hexStringToAlgorism(muchine_message[11]);
                        // SetModel picks how field 4 becomes SetTempHistory and which label is
                        // shown. For model 2 the raw byte is scaled to 0..100 and rounded up; 128
                        // gives ceil(12800 / 255) = 51. Any other model keeps the previous
                        // SetTempHistory and label.
                        globalVariable.SetModel = hexStringToAlgorism(muchine_message[5]);
                        if(globalVariable.SetModel == 0) {
                            globalVariable.SetTempHistory = hexStringToAlgorism(muchine_message[4]);
                            globalVariable.mAppSetRisingTemperature=getString(R.string.Chose_9);
                        }else if(globalVariable.SetModel == 1) {
                            globalVariable.SetTempHistory = hexStringToAlgorism(muchine_message[4]);
                            globalVariable.mAppSetRisingTemperature=getString(R.string.Chose_10);
                        }else if(globalVariable.SetModel == 2) {
                            globalVariable.mAppSetRisingTemperature=getString(R.string.Chose_11);
                            globalVariable.SetTempHistory = (int) Math.ceil((double) hexStringToAlgorism(muchine_message[4])*100/255);
                        }
                        globalVariable.FloatTempNumber = hexStringToAlgorism(muchine_message[6]);
                        globalVariable.HardwareVersion = hexStringToAlgorism(muchine_message[3]);

                        // Before hardware version 9 only the whole number is shown, for example
                        // 25. From version 9 on the fraction field is appended, so 25 and 5 give
                        // 25.5. The aa bb cc dd check below can override this choice.
                        if ( globalVariable.HardwareVersion < 9) {
                            //第8版前IC無radio
                            globalVariable.mAppModifyNumber = globalVariable.SetTempHistory + "";
                        } else {
                            //第9版起IC有radio
                            globalVariable.mAppModifyNumber = globalVariable.SetTempHistory + "." + globalVariable.FloatTempNumber;
                        }

                        // Runs at most once per service discovery. Loading stays false until this
                        // block sets it, so a repeated a1 reply neither queues the batch twice nor
                        // opens a second dialog.
                        if (!Loading){
                            // Calls AddHeartPackage and SendCmdForDeviceThread, then queues nine
                            // 20-byte frames with AddCmdToList. Each frame is bracketed by [ and
                            // ], with the type byte at index 1 and arguments from index 2. Each
                            // reply to them increments init_number.
                            mBLEService.AddHeartPackage();
                            mBLEService.SendCmdForDeviceThread();
                            //回主頁之前用得等資料

                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xA6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            byte[] water_mode = new byte[20];
                            Arrays.fill(water_mode, (byte) 0);
                            water_mode[0] = '[';
                            water_mode[1] = (byte) 0xC5;
                            water_mode[2] = 0x04;
                            water_mode[19] = ']';
                            mBLEService.AddCmdToList(water_mode);

                            byte[] ntc = new byte[20];
                            Arrays.fill(ntc, (byte) 0);
                            ntc[0] = '[';
                            ntc[1] = (byte) 0xC7;
                            ntc[2] = 0x02;
                            ntc[19] = ']';
                            mBLEService.AddCmdToList(ntc);

                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xAF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xCA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xC9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xCC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});
                            mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xBA, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ']'});

                            if(Loadingdialog != null){Loadingdialog.dismiss();}
                            // This loading dialog is closed by the b9 reply handler.
                            Loadingdialog = ProgressDialog.show(MainActivity.this, getString(R.string.Reading),getString(R.string.PleaseWait),true);
                            Loading = true;
                            // K is read only on this first pass, whereas the other a1 fields are
                            // refreshed on every such reply.
                            globalVariable.K=hexStringToAlgorism(muchine_message[10]);
                        }

                        //aabbccdd表示有radio功能
                        if (muchine_message[12].equals("aa") && muchine_message[13].equals("bb") && muchine_message[14].equals("cc") && muchine_message[15].equals("dd")){
                            // Bytes aa bb cc dd in fields 12 to 15 set icType 2860 and force the
                            // decimal display whatever the hardware version. Any other bytes give
                            // 2801, which the a2 handler leaves alone.
                            globalVariable.icType = 2860;
                            globalVariable.mAppModifyNumber = globalVariable.SetTempHistory + "." + globalVariable.FloatTempNumber;
                        }else{
                            globalVariable.icType = 2801;
                        }
                    }else if(muchine_message[1].equals("cc")){
                        //0xCC 爐體調校資訊
                        if (muchine_message[6].length() == 1) {muchine_message[6] = "0"+muchine_message[6];}
                        // Two-byte values arrive low byte first, so the later field is put in
                        // front, and padding keeps each byte two digits wide. Example: fields 6 =
                        // 5 and 7 = 1 give 0105, which is 261, while unpadded 15 would read as 21.
                        if (muchine_message[7].length() == 1) {muchine_message[7] = "0"+muchine_message[7];}
                        if (muchine_message[9].length() == 1) {muchine_message[9] = "0"+muchine_message[9];}
                        if (muchine_message[10].length() == 1) {muchine_message[10] = "0"+muchine_message[10];}

                        // Each value is stored as a decimal string; field 3 = 1a gives "26".
                        globalVariable.set_onoffErrorStatus = hexStringToAlgorism(muchine_message[3]) +"";//POWER/DOOR 異常狀態
                        globalVariable.start_temp = hexStringToAlgorism(muchine_message[4]) +"";//偵測溫度起始點
                        globalVariable.temp_var = hexStringToAlgorism(muchine_message[5]) +"";//偵測溫度變化量
                        globalVariable.listen_time = hexStringToAlgorism(muchine_message[7]+muchine_message[6]) +"";//偵測時間
                        globalVariable.set_power = hexStringToAlgorism(muchine_message[8]) +"";//輸出功率
                        globalVariable.set_power_time = hexStringToAlgorism(muchine_message[10]+muchine_message[9]) +"";//輸出功率時間

                        if(init_flag){
                            init_number++;
                        }

                    }else if(muchine_message[1].equals("ca")) {
                        //0xCA 密碼
                        if ( muchine_message[2].equals("0") ) {
                            // Only status 0 replies are used. From field 3 up to the one before
                            // the last, zero bytes are skipped and the rest are padded to two
                            // digits, so decode gets an even-length hex string to turn into text.
                            String export_password = "";

                            for (int i = 3;i<(muchine_message.length-1);i++){
                                if(muchine_message[i].length()<2 && !muchine_message[i].equals("0")) {
                                    export_password +=  "0"+muchine_message[i];
                                }else if(!muchine_message[i].equals("0")) {
                                    export_password += muchine_message[i];
                                }
                            }
                            export_password = decode(export_password);
                            globalVariable.export_password = export_password;//出口端密碼

                            if(init_flag){
                                init_number++;
                            }
                        }
                    }else if(muchine_message[1].equals("c9")) {
                        //0xc9 序號
                        String serial_Number = "";

                        // Same conversion as the ca branch, but starting at field 2.
                        for (int i = 2;i<(muchine_message.length-1);i++){
                            if(muchine_message[i].length()<2 && !muchine_message[i].equals("0")) {
                                serial_Number +=  "0"+muchine_message[i];
                            }else if(!muchine_message[i].equals("0")) {
                                serial_Number += muchine_message[i];
                            }
                        }
                        serial_Number = decode(serial_Number);
                        globalVariable.serial_number = serial_Number;

                        if(init_flag){
                            init_number++;
                        }

                    }else if(muchine_message[1].equals("a1") && muchine_message[2].equals("1")){
                        // Marks the failure before disconnecting, so the resulting disconnect
                        // broadcast shows the failure dialog instead of reconnecting.
                        Loading_Fail = true;
                        mBLEService.disConnect(globalVariable.BluetoothAddress);
                    }else if(muchine_message[1].equals("c6")){
                        //補水功能等待回覆
                        if(hexStringToAlgorism(muchine_message[2]) == 0){

                            // context is the one passed to onReceive. The OK button's handler is
                            // empty; the dialog closes itself when a button is pressed.
                            mAlerDialog= new AlertDialog.Builder(context)
                                    .setMessage(R.string.FinishWater)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }else{

                            mAlerDialog= new AlertDialog.Builder(context)
                                    .setMessage(R.string.FailWater)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .show();
                        }

                    }
                    // Outside the else-if chain, so it is checked for every frame. For icType 2860
                    // it refreshes the whole and fraction parts from fields 5 and 18.
                    if (muchine_message[1].equals("a2")) {
                        if(ReConnectDialog != null){ReConnectDialog.dismiss();}
                        if(globalVariable.icType == 2860) {
                            globalVariable.SetTempHistory = hexStringToAlgorism(muchine_message[5]);
                            globalVariable.FloatTempNumber = hexStringToAlgorism(muchine_message[18]);
                            globalVariable.mAppModifyNumber = globalVariable.SetTempHistory + "." + globalVariable.FloatTempNumber;
                        }
                    }
                    // Turns the name bytes from field 3 onward into text the same way as the ca
                    // branch, then queues b9, the reply the start-up count waits for last.
                    if(muchine_message[1].equals("ba")) {//0xBA 機器名稱
                        String MuchineName = "";

                        for (int i = 3;i<(muchine_message.length-1);i++){
                            if(muchine_message[i].length()<2 && !muchine_message[i].equals("0")) {
                                MuchineName +=  "0"+muchine_message[i];
                            }else if(!muchine_message[i].equals("0")) {
                                MuchineName += muchine_message[i];
                            }
                        }
                        MuchineName = decode(MuchineName);
                        globalVariable.DeviceName = MuchineName;
                        //發送指令0xb9
                        mBLEService.AddCmdToList(new byte[]{'[', (byte) 0xB9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0, 0, 0, ']'});

                        if(init_flag){
                            init_number++;
                        }
                    }
                    if (muchine_message[1].equals("c5")) {
                        //入水方式
                        if(init_flag){
                            init_number++;
                        }
                        // The mode is stored as the raw hex field. The wait time is the
                        // low-byte-first pair of fields 5 and 4, kept as a hex string and not
                        // converted to a number here.
                        globalVariable.muchine_water_mode_set.set_mode(muchine_message[3]);
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        globalVariable.muchine_water_mode_set.set_waitTime(muchine_message[5]+muchine_message[4]);
                    }
                    // b9 closes the start-up exchange: it stores the remaining settings, closes
                    // the loading and reconnect dialogs and checks the count. Multi-byte fields
                    // are joined highest field first; SeeWaterTime, for example, uses fields 8, 7,
                    // 6 and 5.
                    if (muchine_message[1].equals("b9")) {//0xB9 設定資訊
                        if (muchine_message[3].length()<2) {muchine_message[3] = "0"+muchine_message[3];}
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        if (muchine_message[6].length()<2) {muchine_message[6] = "0"+muchine_message[6];}
                        if (muchine_message[7].length()<2) {muchine_message[7] = "0"+muchine_message[7];}
                        if (muchine_message[8].length()<2) {muchine_message[8] = "0"+muchine_message[8];}
                        if (muchine_message[13].length()<2) {muchine_message[13] = "0"+muchine_message[13];}
                        if (muchine_message[14].length()<2) {muchine_message[14] = "0"+muchine_message[14];}
                        if (muchine_message[16].length()<2) {muchine_message[16] = "0"+muchine_message[16];}
                        if (muchine_message[17].length()<2) {muchine_message[17] = "0"+muchine_message[17];}

                        globalVariable.muchineSetUpPageTwo.set_HightWaterSlop(muchine_message[4]+muchine_message[3]);//高水度斜率
                        globalVariable.muchineSetUpPageTwo.set_SeeWaterTime(muchine_message[8]+muchine_message[7]+muchine_message[6]+muchine_message[5]);//看水時間
                        globalVariable.muchineSetUpPageTwo.set_WaterPwm(muchine_message[9]);
                        globalVariable.muchineSetUpPageTwo.set_LedStatus(muchine_message[10]);//LED開關
                        globalVariable.muchineSetUpPageTwo.set_mPowerDoorStatus(muchine_message[11]);//Power/DOOR
                        globalVariable.muchineSetUpPageTwo.set_mBuzzerStatus(muchine_message[12]);//蜂鳴器開關
                        globalVariable.muchineSetUpPageTwo.set_WaterSum(muchine_message[14]+muchine_message[13]);//水位總計
                        globalVariable.muchineSetUpPageTwo.set_TempLimit(muchine_message[15]);//下水限制溫度
                        globalVariable.muchineSetUpPageTwo.set_LowWaterSlop(muchine_message[17]+muchine_message[16]);//低水位斜率

                        globalVariable.page_2.set_Buzzer_Alarm_Status(muchine_message[12]);//使用者設定蜂鳴器開關

                        if(Loadingdialog !=null){Loadingdialog.dismiss();}
                        if(ReConnectDialog !=null){ReConnectDialog.dismiss();}
                        if(init_flag){
                            init_number++;
                        }

                        // The count must be exactly 10 when b9 arrives, so every other counted
                        // reply has to come before it. Otherwise counting restarts, and the error
                        // dialog's button disconnects. On success counting stops and the main
                        // fragment replaces the container under back-stack name Main.
                        if (init_number != 10){
                            init_flag = true;
                            init_number = 0;
                            mAlerDialog= new AlertDialog.Builder(context)
                                    .setMessage(R.string.init_error)
                                    .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mBLEService.disConnect(globalVariable.BluetoothAddress);
                                        }
                                    })
                                    .show();

                        }else {
                            init_number = 0;
                            init_flag = false;
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            Fragment_page_base fragment_page_base = new Fragment_page_base();
                            ft.replace(R.id.BluetoothPage,fragment_page_base,"Main");
                            ft.addToBackStack("Main");
                            ft.commit();
                        }

                    }

                    // Counted before the fields are padded and converted. Field 6 feeds the stop
                    // amount and field 5 the stop time, so the setter order differs from the field
                    // order.
                    if (muchine_message[1].equals("a6")) {//0xA6

                        if(init_flag){
                            init_number++;
                        }

                        if (muchine_message[3].length()<2) {muchine_message[3] = "0"+muchine_message[3];}
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        if (muchine_message[6].length()<2) {muchine_message[6] = "0"+muchine_message[6];}
                        if (muchine_message[7].length()<2) {muchine_message[7] = "0"+muchine_message[7];}

                        globalVariable.page_2.set_SamplingTime(hexStringToAlgorism(muchine_message[3]));//看水時間
                        globalVariable.page_2.set_WriteTriaxial_AmountOfChange(hexStringToAlgorism(muchine_message[4]));//排水旋轉軸數差值
                        globalVariable.page_2.set_WriteTriaxial_StopAmountOfChange(hexStringToAlgorism(muchine_message[6]));//旋轉軸數達此值進入關TRIAXIAL狀態
                        globalVariable.page_2.set_WriteTriaxial_StopTime(hexStringToAlgorism(muchine_message[5]));//排水進入關TRIAXIAL時間(未達軸數)
                        globalVariable.page_2.set_WriteTriaxial_StartTime(hexStringToAlgorism(muchine_message[7]));//排水開啟TRIAXIAL時間
                    }

                    // Only status 0 replies are stored and counted; the sampling time, amount of
                    // change and move time come from fields 3, 4 and 7.
                    if (muchine_message[1].equals("af")&&muchine_message[2].equals("0")) {//0xAF 上下水設定

                        if (muchine_message[3].length()<2) {muchine_message[3] = "0"+muchine_message[3];}
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        if (muchine_message[6].length()<2) {muchine_message[6] = "0"+muchine_message[6];}
                        if (muchine_message[7].length()<2) {muchine_message[7] = "0"+muchine_message[7];}

                        globalVariable.muchine_water_triaxial_set.set_SamplingTime(hexStringToAlgorism(muchine_message[3]));//看水時間
                        globalVariable.muchine_water_triaxial_set.set_WriteTriaxial_AmountOfChange(hexStringToAlgorism(muchine_message[4]));//排水旋轉軸數差值
                        globalVariable.muchine_water_triaxial_set.set_Move_Time(hexStringToAlgorism(muchine_message[7]));

                        if(init_flag){
                            init_number++;
                        }
                    }
                    // Holds two four-byte values, each joined highest field first: b from fields
                    // 11 to 8 and c from fields 15 to 12. a is fixed to "0", and fields 16 and 17
                    // are passed on unpadded.
                    if (muchine_message[1].equals("c7")) {
                        if (muchine_message[7].length()<2) {muchine_message[7] = "0"+muchine_message[7];}
                        if (muchine_message[6].length()<2) {muchine_message[6] = "0"+muchine_message[6];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[11].length()<2) {muchine_message[11] = "0"+muchine_message[11];}
                        if (muchine_message[10].length()<2) {muchine_message[10] = "0"+muchine_message[10];}
                        if (muchine_message[9].length()<2) {muchine_message[9] = "0"+muchine_message[9];}
                        if (muchine_message[8].length()<2) {muchine_message[8] = "0"+muchine_message[8];}
                        if (muchine_message[15].length()<2) {muchine_message[15] = "0"+muchine_message[15];}
                        if (muchine_message[14].length()<2) {muchine_message[14] = "0"+muchine_message[14];}
                        if (muchine_message[13].length()<2) {muchine_message[13] = "0"+muchine_message[13];}
                        if (muchine_message[12].length()<2) {muchine_message[12] = "0"+muchine_message[12];}

                        globalVariable.muchine_ntc_mode.set_a("0");
                        globalVariable.muchine_ntc_mode.set_b(muchine_message[11]+muchine_message[10]+muchine_message[9]+muchine_message[8]);
                        globalVariable.muchine_ntc_mode.set_c(muchine_message[15]+muchine_message[14]+muchine_message[13]+muchine_message[12]);
                        globalVariable.muchine_ntc_mode.set_After_correction(muchine_message[17]);
                        globalVariable.muchine_ntc_mode.set_Before_correction(muchine_message[16]);

                        if(init_flag){
                            init_number++;
                        }
                    }




                    // The pairs 4,3, 6,5 and 10,9 are each joined low byte last into hex strings;
                    // fields 7 and 8 are passed on as single bytes.
                    if (muchine_message[1].equals("c0")) {//0xC0
                        if (muchine_message[3].length()<2) {muchine_message[3] = "0"+muchine_message[3];}
                        if (muchine_message[4].length()<2) {muchine_message[4] = "0"+muchine_message[4];}
                        if (muchine_message[5].length()<2) {muchine_message[5] = "0"+muchine_message[5];}
                        if (muchine_message[6].length()<2) {muchine_message[6] = "0"+muchine_message[6];}
                        if (muchine_message[9].length()<2) {muchine_message[9] = "0"+muchine_message[9];}
                        if (muchine_message[10].length()<2) {muchine_message[10] = "0"+muchine_message[10];}

                        globalVariable.muchineSetUpPageTwo.set_BluetoothOnOff(muchine_message[4]+muchine_message[3]);
                        globalVariable.muchineSetUpPageTwo.set_BluetoothSwitch(muchine_message[6]+muchine_message[5]);
                        globalVariable.muchineSetUpPageTwo.set_TempLimit2(muchine_message[7]);//軟體上水條件溫度
                        globalVariable.muchineSetUpPageTwo.set_BuzzerTime(muchine_message[8]);//蜂鳴器時間
                        globalVariable.muchineSetUpPageTwo.set_IdleSpeed(muchine_message[10]+muchine_message[9]);//怠速

                        if(init_flag){
                            init_number++;
                        }

                    }
                }
                // Each discovery resets Loading and starts a new resend thread. The thread stops
                // when an a1 status 0 reply sets Loading or when a write fails.
                if("com.example.bluetooth.le.ACTION_ServicesDiscovered_OVER".equals(action)){
                    Loading = false;

                    // 每2秒重送登入密碼，直到讀取開始或寫入失敗
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!Loading) {
                                // LoadingPage_Password needs at least eight characters, or
                                // intdata[7] throws. Each character should be a digit so that
                                // subtracting '0' gives 0 to 9. Example: 12345678 gives bytes 1 to
                                // 8 in positions 2 to 9.
                                char input[] = globalVariable.LoadingPage_Password.toCharArray();
                                int [] intdata = new int[input.length];
                                for( int i=0; i<intdata.length; i++ ) {
                                    intdata[i] = input[i] - '0';
                                }
                                byte[] WritePassword = new byte[20];
                                Arrays.fill(WritePassword, (byte) 0);
                                WritePassword[0] = '[';
                                WritePassword[1] = (byte) 0xA1;
                                WritePassword[2] = (byte) ( intdata[0] & 0xFF);
                                WritePassword[3] = (byte) ( intdata[1] & 0xFF);
                                WritePassword[4] = (byte) ( intdata[2] & 0xFF);
                                WritePassword[5] = (byte) ( intdata[3] & 0xFF);
                                WritePassword[6] = (byte) ( intdata[4] & 0xFF);
                                WritePassword[7] = (byte) ( intdata[5] & 0xFF);
                                WritePassword[8] = (byte) ( intdata[6] & 0xFF);
                                WritePassword[9] = (byte) ( intdata[7] & 0xFF);
                                WritePassword[19] = ']';
                                // A failed write breaks the loop, and a successful one waits 2
                                // seconds before the next attempt. The catch covers an interrupted
                                // sleep.
                                boolean isStatus = mBLEService.writeDataToDevice( WritePassword , globalVariable.BluetoothAddress);
                                try{
                                    if (isStatus){
                                        Thread.sleep(2000);
                                    }else{
                                        break;
                                    }

                                }catch(Exception e){}
                            }
                        }
                    }).start();

                }
                // With Loading_Fail set, handler callbacks are cleared and a failure dialog is
                // shown once. Otherwise a reconnect is tried with counting restarted, since a new
                // discovery repeats the password and read sequence.
                if("com.example.bluetooth.le.ACTION_STATE_DISCONNECTED".equals(action)){
                    if (Loading_Fail){
                        mBLEService.ServiceRemoveAllHandlerRunnable();
                        mAlerDialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(R.string.Loading_Fail)
                                .setPositiveButton(R.string.Check, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        Loading_Fail = false;
                    }else{
                        if (Loading_Number <= 10) {
                            //重連功能
                            init_flag = true;
                            init_number = 0;
                            if(ReConnectDialog != null){ReConnectDialog.dismiss();}
                            ReConnectDialog = ProgressDialog.show(MainActivity.this, getString(R.string.ReLoadingText),getString(R.string.PleaseWait),true);
                            mBLEService.ServiceRemoveAllHandlerRunnable();
                            mBLEService.connect(globalVariable.BluetoothAddress);
                            Loading_Number += 1;
                        } else {
                            // Past the limit the counter resets, and the next disconnect shows the
                            // failure dialog.
                            Loading_Number = 0;
                            Loading_Fail = true;
                        }
                    }

                }
            }
        };
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Runs the scan start and stop messages on the thread that created the activity. Messages are
     * skipped once the weakly held activity has been collected.
     */
    class MyHandler extends Handler{
        WeakReference<MainActivity> mActivty;
        public MyHandler(MainActivity activity){
            mActivty = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mActivty.get();
            if (activity != null) {
                switch (msg.what) {
                    case HiDDEN_LOADING_PAGE:
                        break;
                    case BLUETOOTH_START_SCAN:
                        Log.d("AcceptMessage", "BLUETOOTH_START_SCAN");
                        // Clears old results so list positions keep matching mBluetoothDevices,
                        // then starts the scan and a progress dialog that the STOP message
                        // dismisses.
                        mBluetoothDevices.clear();
                        DeviceName.clear();
                        ((BaseAdapter) BluetoothDeviceListAdapter).notifyDataSetChanged();
                        mBLEService.scanBle(mLeScanCallback);
                        Loadingdialog = ProgressDialog.show(MainActivity.this, getString(R.string.SearchTextTitle),getString(R.string.PleaseWait),true);
                        break;
                    case BLUETOOTH_STOP_SCAN:
                        // Stops with the same callback object that started the scan.
                        mBLEService.stopscanBle(mLeScanCallback);
                        if(Loadingdialog !=null){Loadingdialog.dismiss();}
                        break;
                    case SEND_LOADING_CMD:
                        // Sends a fixed password frame with digits 1 to 8 instead of
                        // LoadingPage_Password.
                        byte[] WritePassword = new byte[]{'[', (byte) 0xA1, 1,2,3,4,5,6,7,8, 0, 0, 0, 0, 0, 0,0, 0, 0, ']'};
                        mBLEService.writeDataToDevice(WritePassword, globalVariable.BluetoothAddress);
                        break;
                }
            }
        }
    }
    /**
     * Parses a hex string of any length into an int, weighting the rightmost digit 1, then 16, 256
     * and so on; after upper-casing, letters become 10 to 15 through c - 55. Example: 3e8 gives 8
     * + 14*16 + 3*256 = 1000, and an empty string gives 0. Math.pow returns a double, and +=
     * narrows the sum back to int.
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
    /**
     * Formats every byte as two lowercase hex digits, so a negative byte comes out as its unsigned
     * value: {0x0A, (byte) 0xFF} gives 0aff.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder(src.length * 2);
        Formatter formatter = new Formatter(stringBuilder);
        for (byte b : src) { formatter.format("%02x", b);}
        return stringBuilder.toString();
    }

    /**
     * Empty and without a super call, so Back neither closes the activity nor pops the fragment
     * back stack.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    public void onSaveInstanceState(Bundle mSavedInstanceState) {//當裝置旋轉等可能會摧毀Activity
        super.onSaveInstanceState(mSavedInstanceState); // 要執行,因為裡面有幫你做狀態儲存
        mSavedInstanceState.putString("BluetoothAddress", globalVariable.BluetoothAddress);
        mSavedInstanceState.putIntegerArrayList("VoltageData", globalVariable.VoltageData);//輸出電壓
        mSavedInstanceState.putIntegerArrayList("TriaxialData", globalVariable.TriaxialData);//旋轉軸數
        mSavedInstanceState.putIntegerArrayList("OutputPowerData", globalVariable.OutputPowerData);//輸出功率kw
        // Bundle has no list-of-Double type, so InputgasData and TempData are copied into double
        // arrays here and rebuilt in onRestoreInstanceState.
        double[] InputgasArray = new double[globalVariable.InputgasData.size()];
        for (int i = 0; i < globalVariable.InputgasData.size(); i++) { InputgasArray[i] = globalVariable.InputgasData.get(i); }
        mSavedInstanceState.putDoubleArray("InputgasData", InputgasArray);//輸入瓦斯壓力
        // Keeps the password so the resend loop still has it after the activity is recreated.
        mSavedInstanceState.putString("LoadingPassword", globalVariable.LoadingPage_Password);
        mSavedInstanceState.putBoolean("LoadingPage_Loading", globalVariable.LoadingPage_Loading);

        double[] StringArray = new double[globalVariable.TempData.size()];
        for (int i = 0; i < globalVariable.TempData.size(); i++) {  StringArray[i] = globalVariable.TempData.get(i); }
        mSavedInstanceState.putDoubleArray("TempData", StringArray);

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        globalVariable.BluetoothAddress = savedInstanceState.getString("BluetoothAddress");
        // A reconnecting dialog is shown and then closed by a plain thread after 10 seconds,
        // whether or not the connection has finished.
        Loadingdialog = ProgressDialog.show(MainActivity.this, getString(R.string.ReLoadingText),getString(R.string.PleaseWait),true);
        new Thread(new Runnable() { // 開啟執行緒
            @Override
            public void run() {
                try{
                    Thread.sleep(10000);
                }catch(InterruptedException e){
                    System.out.println(e);
                }
                if (Loadingdialog != null) {
                    Loadingdialog.dismiss();
                }
            }
        }).start();

        // The integer lists are put back as stored. The double arrays are copied back only when
        // present, and the current contents are cleared first.
        globalVariable.VoltageData = savedInstanceState.getIntegerArrayList("VoltageData");//輸出電壓
        globalVariable.TriaxialData = savedInstanceState.getIntegerArrayList("TriaxialData");//旋轉軸數
        globalVariable.OutputPowerData = savedInstanceState.getIntegerArrayList("OutputPowerData");//輸出功率kw
        double[] InputgasArray = savedInstanceState.getDoubleArray("InputgasData");
        if (InputgasArray != null) { //輸入瓦斯壓力
            globalVariable.InputgasData.clear();
            for (int i = 0; i < InputgasArray.length; i++) { globalVariable.InputgasData.add(InputgasArray[i]); }
        }

        globalVariable.LoadingPage_Loading = savedInstanceState.getBoolean("LoadingPage_Loading");
        globalVariable.LoadingPage_Password = savedInstanceState.getString("LoadingPassword");

        double[] StringArray = savedInstanceState.getDoubleArray("TempData");
        if (StringArray != null) {
            globalVariable.TempData.clear();
            for (int i = 0; i < StringArray.length; i++) { globalVariable.TempData.add(StringArray[i]); }
        }
    }

    /**
     * Lowercase digit table for decode; its letters match the Integer.toHexString output used by
     * the receiver.
     */
    private static String hexString="0123456789abcdef";

    /**
     * Turns a hex string into bytes, two characters per byte with the high digit first, then into
     * a String using the platform default charset. The length must be even, since an odd length
     * makes charAt(i + 1) run past the end. Example: 4142 gives the bytes 0x41 and 0x42.
     */
    public static String decode(String bytes) {
        ByteArrayOutputStream baos=new ByteArrayOutputStream(bytes.length()/2);
        //將每2位16進位整數組裝成一個位元組
        for(int i=0;i<bytes.length();i+=2)
            baos.write((hexString.indexOf(bytes.charAt(i))<<4 |hexString.indexOf(bytes.charAt(i+1))));
        return new String(baos.toByteArray());
    }

}
