/*
 * Runs as a bound Android service that scans for BLE devices advertising UUID_LOST_SERVICE,
 * connects to them and exchanges data, keeping one BluetoothGatt per address in gattArrayMap. A
 * connection moves through connect, onConnectionStateChange, bonding, discoverServices,
 * onServicesDiscovered and enableNotification, and each stage is announced by a broadcast that
 * carries the address under macAddress. AddCmdToList queues outgoing commands and
 * SendCmdForDeviceThread sends one every 300 ms, while AddHeartPackage queues a 0xA2 frame every
 * second. Incoming notifications are reassembled into 20-byte frames and decoded into temperature,
 * voltage, motion, power and inlet readings. These are averaged in groups of ten into
 * GlobalVariable lists, sliced there into chart arrays, and the raw bytes are then rebroadcast.
 */
package com.cyrelio.XThrusterLite.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.DataSave.UUIDUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothService extends Service {
    public static final String ACTION_STATE_CONNECTED = "com.example.bluetooth.le.ACTION_STATE_CONNECTED";
    public static final String ACTION_STATE_DISCONNECTED = "com.example.bluetooth.le.ACTION_STATE_DISCONNECTED";
    public static final String ACTION_ServicesDiscovered_OVER = "com.example.bluetooth.le.ACTION_ServicesDiscovered_OVER";
    public static final String ACTION_DATA_CHANGE = "com.example.bluetooth.le.ACTION_DATA_CHANGE";
    private int DataIndex = 0;
    /**
     * Handed out by onBind so that in-process clients can call the service's public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService(){
            return BluetoothService.this;
        }
    }
    /**
     * Set after the first inlet temperature is stored, so only that first reading is taken as is
     * and later ones are smoothed; it is an instance field, so each new service instance starts
     * unseeded.
     */
    private boolean InputgasDataLock = false;
    /**
     * Chart settings, overwritten from SurfaceViewModel on every notification: DataInterval is how
     * many averaged points the chart window holds, TimeInterval is how many points apart x-axis
     * labels fall, and TimeMin is what each label step adds.
     */
    private int DataInterval = 30 ;
    private int TimeInterval = 15 ;
    private float TimeMin = 2.5f ;
    GlobalVariable globalVariable;
    /**
     * The handlers and runnables are static and shared by every instance, so the removeCallbacks
     * calls below also cancel a chain that an earlier instance started.
     */
    public static Handler AddHeartPackageHandler = new Handler();
    public static Runnable AddHearPackageRunnable;
    public static Handler SendCmdHandler = new Handler();
    public static Runnable SendCmdRunnable;
    /**
     * Static flag, set by scanBle and cleared by stopscanBle, readable without a service
     * reference.
     */
    public static Boolean isScan = false;
    /**
     * FIFO of command frames: AddCmdToList appends, and the 300 ms runnable sends index 0 and then
     * removes it.
     */
    ArrayList<byte[]> SendCmdList = new ArrayList<>();
    /**
     * Scan filter, so startLeScan reports only devices that advertise this service UUID.
     */
    final UUID[] myUUID = new UUID[] {UUIDUtils.UUID_LOST_SERVICE};

    /**
     * Equals the number of devices currently held as connected, because entries are added only on
     * STATE_CONNECTED.
     */
    public int GattArrayMapSize(){
        return gattArrayMap.size();
    }

    private BluetoothAdapter mBluetoothAdapter;
    @Override
    public void onCreate() {
        super.onCreate();
        initBluetooth();
        // The cast requires the app's Application class to be GlobalVariable; otherwise onCreate
        // throws ClassCastException.
        globalVariable = (GlobalVariable) getApplicationContext();
    }
    private void initBluetooth(){
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    public void scanBle(BluetoothAdapter.LeScanCallback callback){
        Log.d("StartScan", "StartScan");
        isScan = true;
        mBluetoothAdapter.startLeScan(myUUID, callback);
    }
    public void stopscanBle(BluetoothAdapter.LeScanCallback callback){
        isScan = false;
        mBluetoothAdapter.stopLeScan(callback);
    }
    //链接蓝牙
    public void connect(String address){
        // Any existing gatt for this address is disconnected, closed and dropped first, so a
        // reconnect never leaves two client instances for one device.
        BluetoothGatt gatt = gattArrayMap.get(address);
        if(gatt !=null ){
            gatt.disconnect();
            gatt.close();
            gattArrayMap.remove(address);
        }
        Log.d("connect_address",address);
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if(device == null){
            return;
        }
        // autoConnect is false, so this is a direct attempt; the gatt is stored in gattArrayMap
        // only when onConnectionStateChange reports STATE_CONNECTED, not here.
        device.connectGatt(this,false,mGattCallback);
    }

    public void AddCmdToList(byte[] Cmd){
        SendCmdList.add(Cmd);
    }

    public void AddHeartPackage(){
        // Cancelling the previous runnable first means a second call restarts the timer instead of
        // running two heartbeat chains.
        AddHeartPackageHandler.removeCallbacks(AddHearPackageRunnable);
        AddHearPackageRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposting before queuing keeps the one-second cadence; the frame has the 20-byte
                // layout the parser expects, with 0x5B first, command byte 0xA2 at index 1 and
                // 0x5D last.
                AddHeartPackageHandler.postDelayed(this, 1000);//每隔1s执行
                AddCmdToList(new byte[]{0x5B, (byte) 0xA2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x5D});
            }
        };
        AddHeartPackageHandler.postDelayed(AddHearPackageRunnable, 1000);
    }

    public void SendCmdForDeviceThread(){
        // Same cancel-then-start pattern as the heartbeat, so only one sender chain drains
        // SendCmdList.
        SendCmdHandler.removeCallbacks(SendCmdRunnable);
        SendCmdRunnable = new Runnable() {
            @Override
            public void run() {
                SendCmdHandler.postDelayed(this, 300);//每隔300ms执行
                // One command goes out per 300 ms tick, and none while BluetoothAddress is empty;
                // the head is removed whatever writeDataToDevice returns, so a failed write is not
                // retried.
                if(!SendCmdList.isEmpty() && !globalVariable.BluetoothAddress.equals("")){
                    writeDataToDevice(SendCmdList.get(0),globalVariable.BluetoothAddress);
                    SendCmdList.remove(0);
                }

            }
        };
        SendCmdHandler.postDelayed(SendCmdRunnable, 300);
    }

    /**
     * Stops only the heartbeat; commands already queued are still sent by the running sender.
     */
    public void ServiceRemovaAddHeartPackageHandlerRunnable(){
        AddHeartPackageHandler.removeCallbacks(AddHearPackageRunnable);
    }

    public void ServiceRemoveAllHandlerRunnable(){
        AddHeartPackageHandler.removeCallbacks(AddHearPackageRunnable);
        SendCmdHandler.removeCallbacks(SendCmdRunnable);
    }

    /**
     * Asks the information service for its firmware revision and returns silently if any piece is
     * missing; the value arrives asynchronously in onCharacteristicRead, which prints it as
     * unsigned decimal bytes.
     */
    public void readCharacterisricValue(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(UUIDUtils.UUID_INFO_SERVICE);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(
                UUIDUtils.READ_CHARACTERISTIC_FIRMWARE_REVISION);
        if (characteristic == null) {
            return;
        }
        if(gatt.readCharacteristic(characteristic)){
            System.out.println("readCharacterisricValue_Success");
        }
        else{
            System.out.println("readCharacterisricValue_Fail");
        }
    }
    /**
     * Writes one frame to the write characteristic of UUID_LOST_SERVICE on the gatt stored for
     * deviceAddress, and returns false if the gatt, service or characteristic is missing. True
     * only means the write was issued, because it uses WRITE_TYPE_NO_RESPONSE and ignores the
     * writeCharacteristic result. value must hold at least two bytes, since value[1] is read.
     */
    public synchronized boolean writeDataToDevice(byte[] value,String deviceAddress) {
        BluetoothGatt mBluetoothGatt = gattArrayMap.get(deviceAddress);
        Log.d("service_get",""+deviceAddress);
        if (mBluetoothGatt == null) {
            Log.d("error","無法獲取裝置");
            return  false;
        }
        BluetoothGattService service = mBluetoothGatt
                .getService(UUIDUtils.UUID_LOST_SERVICE);
        if (service == null) {
            Log.d("error","無法獲取服務");
            return false;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUIDUtils.WRITE_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            Log.d("error","舞法寫入特徵");
            return false;
        }
        characteristic.setValue(value);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        mBluetoothGatt.writeCharacteristic(characteristic);
        System.out.print("ServiceWrite:");
        for(int i=0 ;i<value.length ;i++){
            System.out.printf("%02x ", value[i]);
        }
        System.out.println();
        // A frame with command byte 0xAE leads, two seconds later on a separate thread, to a
        // disconnect of globalVariable.BluetoothAddress as read at that moment, not of
        // deviceAddress.
        if(value[1] == (byte)0xAE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    }
                    catch(Exception ex){}
                    disConnect(globalVariable.BluetoothAddress);
                }
            }).start();
        }
        return true;
    }
    //  存放连接成功的gatt实例  当蓝牙断开使用close方法关闭对应资源
    private ArrayMap<String, BluetoothGatt> gattArrayMap = new ArrayMap<>();
    private final IBinder mBinder = new LocalBinder();
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        //蓝牙连接状态发生改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            // Any non-success status is handled as a lost connection, whatever newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Stored before discovery, so disConnect and a repeated connect can find this
                    // gatt as soon as ACTION_STATE_CONNECTED goes out.
                    gattArrayMap.put(address, gatt);
                    gatt.toString();
                    broadcastUpdate(ACTION_STATE_CONNECTED, address);
                    Log.d("连接成功",gattArrayMap+"");
                    if(gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
                        // 蓝牙没有绑定,执行绑定
                        gatt.getDevice().createBond();
                    }
                    Log.d("配對成功","配對成功");
                    try{
                        Thread.sleep(2000);
                    }catch(Exception ex){}
                    // Discovery finishes in onServicesDiscovered, which turns on notifications and
                    // sends ACTION_ServicesDiscovered_OVER.
                    gatt.discoverServices();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // On a clean disconnect the map entry is dropped and the gatt released before
                    // listeners receive ACTION_STATE_DISCONNECTED.
                    onDisConnected(gatt, address);
                    broadcastUpdate(ACTION_STATE_DISCONNECTED, address);
                    gatt.close();
                }
            } else {
                onDisConnected(gatt, address);
                broadcastUpdate(ACTION_STATE_DISCONNECTED, address);
            }
        }
        //接收notify轉送後的資料
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            Log.d("onCharacteristicChanged",address);
            // Every notification passes through the frame parser in broadcastUpdate, which also
            // rebroadcasts the raw bytes.
            broadcastUpdate(ACTION_DATA_CHANGE, address, characteristic.getValue());
        }

        //接收READ的資料
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                System.out.print("onCharacteristicRead: ");
                byte[] Fw_Version = characteristic.getValue();
                for(int i=0 ;i<Fw_Version.length ;i++){
                    System.out.print(Fw_Version[i]&0xff);
                    System.out.print(" ");

                }
                System.out.println();
        }

        //接收WRITE的資料
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                System.out.println("onCharacteristicWrite");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                System.out.println("onDescriptorRead");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

                    System.out.println("onReadRemoteRssi");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            System.out.println("onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //when discovered new services, enable Characteristic's notification
                String address = gatt.getDevice().getAddress();
                // ACTION_ServicesDiscovered_OVER is sent only if notifications were enabled on
                // READ_CHARACTERISTIC_UUID; a failure is only logged, and the link stays up
                // without incoming data.
                if (enableNotification(gatt, UUIDUtils.UUID_LOST_SERVICE, UUIDUtils.READ_CHARACTERISTIC_UUID)) {
                    broadcastUpdate(ACTION_ServicesDiscovered_OVER, address);
                    System.out.println("enableNotification:Success");
                }
                else{
                    System.out.println("enableNotification:Error");
                }
            }
            else{
                System.out.println("ServicesDiscovered:Error");
            }
        }
    };
    /**
     * Status broadcast that carries only the address, with no payload.
     */
    private void broadcastUpdate(String action ,String address) {
        //廣播處理
        final Intent intent = new Intent(action);
        intent.putExtra("macAddress", address);
        sendBroadcast(intent);
    }

    /**
     * Collects notification bytes across calls, so a frame split over two notifications is still
     * found; consumed bytes are compacted away only when a complete frame is accepted.
     */
    private ByteBuf byteBuffer = Unpooled.buffer(1024000);
    private int PACKAGE_LEN = 20;
    /**
     * Buffers of decoded readings, one entry per frame; each one fills to ten, is averaged into
     * the matching GlobalVariable list and is cleared.
     */
    private List<Double> TempData  = new ArrayList<>();
    private List<Integer> VoltageData  = new ArrayList<>();
    private List<Integer> TriaxialData  = new ArrayList<>();
    private List<Integer> OutputPowerData  = new ArrayList<>();
    private List<Double> InputgasData  = new ArrayList<>();

    /**
     * Splits buffered bytes into frames and decodes the last frame found if its command byte is
     * 0xA2. It then updates the averaged history and the chart arrays in GlobalVariable and
     * broadcasts action with the raw value. buffer starts as 20 zero bytes, so when no complete
     * frame is found buffer[1] is 0, decoding is skipped and only the chart arrays are rebuilt.
     */
    private void broadcastUpdate(String action ,String address, byte[] value) {
        //廣播處理
        final Intent intent = new Intent(action);
        byte[] buffer=new byte[20];
        if (value != null && value.length > 0) {
            byteBuffer.writeBytes(value);
            // One byte is consumed at a time until a 0x5B start appears; the next 19 bytes are
            // then read and accepted only if the last is 0x5D. On a mismatch the reader returns to
            // just after that 0x5B, so a false start does not swallow a real frame beginning
            // within those 19 bytes. Example: 00 5B, then 18 bytes, then 5D yields one frame, and
            // the 00 is skipped.
            while(byteBuffer.readableBytes() >= PACKAGE_LEN )
            {
                ByteBuf bufTemp = byteBuffer.readBytes(1);
                byte[] bytesTemp = new byte[1];
                bufTemp.readBytes(bytesTemp);
                if (bytesTemp[0] == 0x5B) {
                    byteBuffer.markReaderIndex();
                    ByteBuf bufTemp1 = byteBuffer.readBytes(PACKAGE_LEN - 1);
                    byte[] bytesTemp1 = new byte[PACKAGE_LEN - 1];
                    bufTemp1.readBytes(bytesTemp1);
                    if (!(bytesTemp1[bytesTemp1.length - 1] == 0x5D)) {
                        byteBuffer.resetReaderIndex();
                        continue;
                    } else {
                        byte[] bytesTemp2 = new byte[PACKAGE_LEN];
                        bytesTemp2[0] = 0x5B;
                        System.arraycopy(bytesTemp1, 0, bytesTemp2, 1, bytesTemp1.length);
                        // When one call yields several frames each one overwrites buffer, so only
                        // the last is decoded below.
                        buffer = bytesTemp2;
                        System.out.print("Service:");
                        for(int i=0 ;i<buffer.length ;i++){
                            System.out.printf("%02x ", buffer[i]);
                        }
                        System.out.println();

                        byteBuffer.discardReadBytes();
                    }
                }
            }
        }
            // Histories are capped at 1440 entries by dropping the oldest one once the cap is
            // reached.
            if (globalVariable.TempData.size() == 1440) {
                globalVariable.TempData.remove(0);
            }
            if (globalVariable.VoltageData.size() == 1440) {
                globalVariable.VoltageData.remove(0);
            }
            if (globalVariable.TriaxialData.size() == 1440) {
                globalVariable.TriaxialData.remove(0);
            }
            if (globalVariable.OutputPowerData.size() == 1440) {
                globalVariable.OutputPowerData.remove(0);
            }
            if (globalVariable.InputgasData.size() == 1440) {
                globalVariable.InputgasData.remove(0);
            }
            if (globalVariable.Sec.size() == 1440) {
                globalVariable.Sec.remove(0);
            }
            if (globalVariable.Min.size() == 1440) {
                globalVariable.Min.remove(0);
            }
            if (globalVariable.Hour.size() == 1440) {
                globalVariable.Hour.remove(0);
            }
            if(buffer[1] == (byte)0xA2){  //返回即時
                System.out.println("OriginTempData:"+(((buffer[3] << 8 ) & 0xffff)+(buffer[4] & 0xff)));
                if (globalVariable.DegLock) {    //確認是否有上一筆溫度 沒有進入Else
                        // Bytes 3 and 4 form a big-endian unsigned 16-bit value, so 01 2C gives
                        // 300; each new reading moves DegIn a quarter of the way toward it, so old
                        // 300 and raw 320 give 305.
                        double DeviceTemp = ( (buffer[3] << 8 )&0xffff ) + (buffer[4] & 0xff);
                        DeviceTemp = globalVariable.DegIn + ((float)(DeviceTemp - globalVariable.DegIn) / 4);
                        globalVariable.DegIn = DeviceTemp;
                        TempData.add(globalVariable.DegIn);
                        System.out.println("DegTempData:"+DeviceTemp);
                }
                else {
                    // The first reading seeds DegIn unsmoothed; DegLock lives in GlobalVariable,
                    // so the seed persists beyond this service instance.
                    globalVariable.DegIn = ( (buffer[3] << 8 ) &0xffff ) + (buffer[4] & 0xff);
                    TempData.add(globalVariable.DegIn);
                    globalVariable.DegLock = true;
                }
                // Voltage uses the same 16-bit form from bytes 12 and 13, scaled by 0.0035/0.0909
                // and truncated, so raw 3000 gives 115; output power maps byte 17 from 0..255 to
                // 0..100 with integer division, so 128 gives 50.
                VoltageData.add((int)(( ( (buffer[12] << 8) & 0xffff)  + (buffer[13] & 0xff) ) * 0.0035 / 0.0909));
                OutputPowerData.add( (int)( buffer[17] & 0xff ) * 100 / 255 );

                if(InputgasDataLock){  //確認是否有上比進氣溫度 沒有進入Else
                    // Values above 128 become negative: subtract 1, invert the low eight bits and
                    // negate, so 246 becomes -10, while 128 itself stays positive; the result is
                    // then smoothed by the same quarter step as the temperature.
                    if( (int)(buffer[6] & 0xff) > 128 ){  //溫度為小於0度時
                        double Deg = (int)(buffer[6] & 0xff) - 1 ;
                        Deg = (int)(~((int)Deg) & 0xFF) * -1;
                        Deg = globalVariable.Input_temp + ((float)(Deg - globalVariable.Input_temp) / 4 );
                        globalVariable.Input_temp = Deg;
                        InputgasData.add(globalVariable.Input_temp);
                    }else {               //溫度為大於0度時
                        double Deg = (double) (buffer[6] & 0xff) ;
                        Deg = globalVariable.Input_temp + ((float)(Deg - globalVariable.Input_temp) / 4 );
                        globalVariable.Input_temp = Deg;
                        InputgasData.add(globalVariable.Input_temp);
                    }
                }
                else {
                    // The first inlet reading is stored without smoothing, with the same sign
                    // conversion.
                    globalVariable.Input_temp = (double) (buffer[6] & 0xff);
                    if (globalVariable.Input_temp > 128) {
                        globalVariable.Input_temp = globalVariable.Input_temp - 1;
                        globalVariable.Input_temp = (int) (~((int) globalVariable.Input_temp) & 0xFF) * -1;
                        InputgasData.add(globalVariable.Input_temp);
                    } else {
                        InputgasData.add(globalVariable.Input_temp);
                    }
                    InputgasDataLock = true;
                }


               int x,y,z;
                // Bytes 9 to 11 are read as signed by subtracting 256 above 127, so 0xFE is -2;
                // the stored value is the sum of absolute values halved with integer division, so
                // -2, 4 and 1 give 3.
                if( (buffer[9] & 0xff) > 127){
                    x = (buffer[9] & 0xff) - 128 -128;
                }
                else {
                    x = (buffer[9] & 0xff);
                }
                if( (buffer[10] & 0xff) > 127){
                    y = (buffer[10] & 0xff) - 128 -128;
                }
                else {
                    y = (buffer[10] & 0xff);
                }
                if( (buffer[11] & 0xff) > 127){
                    z = (buffer[11] & 0xff) - 128 -128;
                }
                else {
                    z = (buffer[11] & 0xff);
                }
                TriaxialData.add( (Math.abs(x)+Math.abs(y)+ Math.abs(z)) /2);


                // Each 0xA2 frame adds one entry to each of the five buffers, so they reach ten
                // together and every ten frames yield one history point per reading; integer lists
                // use integer division, so an average of 115.7 is stored as 115.
                if (TempData.size() == 10) {  //溫度取平均
                    Double Average_Temp = 0.0;
                    Double[] TempData_ToArray = TempData.toArray(new Double[TempData.size()]);
                    for (int i = 0; i < TempData_ToArray.length; i++) {
                        Average_Temp += TempData_ToArray[i];
                    }
                    Average_Temp /= 10;
                    globalVariable.TempData.add(Average_Temp);
                    TempData.clear();
                }
                if (VoltageData.size() == 10) {  //電壓取平均
                    int Average_VoltageData = 0;
                    Integer[] VoltageData_ToArray = VoltageData.toArray(new Integer[VoltageData.size()]);
                    for (int i = 0; i < VoltageData_ToArray.length; i++) {
                        Average_VoltageData += VoltageData_ToArray[i];
                    }
                    Average_VoltageData /= 10;
                    globalVariable.VoltageData.add(Average_VoltageData);
                    VoltageData.clear();
                }
                if (TriaxialData.size() == 10) {  //三軸取平均
                    int Average_TriaxialData = 0;
                    Integer[] TriaxialData_ToArray = TriaxialData.toArray(new Integer[TriaxialData.size()]);
                    for (int i = 0; i < TriaxialData_ToArray.length; i++) {
                        Average_TriaxialData += TriaxialData_ToArray[i];
                    }
                    Average_TriaxialData /= 10;
                    globalVariable.TriaxialData.add(Average_TriaxialData);
                    TriaxialData.clear();
                }
                if (OutputPowerData.size() == 10) {  //輸出功率取平均
                    int Average_OutputPowerData = 0;
                    Integer[] OutputPowerData_ToArray = OutputPowerData.toArray(new Integer[OutputPowerData.size()]);
                    for (int i = 0; i < OutputPowerData_ToArray.length; i++) {
                        Average_OutputPowerData += OutputPowerData_ToArray[i];
                    }
                    Average_OutputPowerData /= 10;
                    globalVariable.OutputPowerData.add(Average_OutputPowerData);
                    OutputPowerData.clear();
                }
                if (InputgasData.size() == 10) {  //進氣溫度取平均
                    Double Average_InputgasData = 0.0;
                    Double[] InputgasData_ToArray = InputgasData.toArray(new Double[InputgasData.size()]);
                    for (int i = 0; i < InputgasData_ToArray.length; i++) {
                        Average_InputgasData +=InputgasData_ToArray[i];
                    }
                    Average_InputgasData /= 10;
                    globalVariable.InputgasData.add(Average_InputgasData);
                    InputgasData.clear();
                }
                int voltagenumber;
                double d_voltagenumber;
                // Recomputes the voltage from the latest frame without truncation for live
                // display, so raw 3000 gives "115.5".
                voltagenumber = (buffer[12] & 0xff);
                voltagenumber = voltagenumber << 8;
                voltagenumber += (buffer[13] & 0xff);
                d_voltagenumber = (voltagenumber * 0.0035 / 0.0909);
                globalVariable.mAppVoltageNumber = String.format("%.1f", d_voltagenumber);
                System.out.println("mAppVoltageNumber:"+globalVariable.mAppVoltageNumber);
            }
        // Each view mode sets window length and label spacing; in mode 0 labels fall on every
        // ninth point and read 1.5, 3.0, 4.5 and so on, and any other mode value keeps the
        // previous settings.
        if(globalVariable.SurfaceViewModel == 0){
            DataInterval = 30 ;
            TimeInterval = 9 ;
            TimeMin = 1.5f;
        }
        else if(globalVariable.SurfaceViewModel == 1){
            DataInterval = 60 ;
            TimeInterval = 18;
            TimeMin = 3.0f ;
        }
        else if(globalVariable.SurfaceViewModel == 2){
            DataInterval = 90 ;
            TimeInterval = 27;
            TimeMin = 4.5f ;
        }
        else if(globalVariable.SurfaceViewModel == 3){
            DataInterval = 180;
            TimeInterval = 57;
            TimeMin = 9.5f ;
        }
            System.out.println("DataSize:"+globalVariable.TempData.size());
            // While the history fits in the window, the whole lists are published and labels count
            // from index 0.
            if (globalVariable.TempData.size() <= DataInterval) {
                globalVariable.TempData_ToArray = globalVariable.TempData.toArray(new Double[globalVariable.TempData.size()]);
                globalVariable.Voltage_ToArray = globalVariable.VoltageData.toArray(new Integer[globalVariable.VoltageData.size()]);
                globalVariable.Triaxial_ToArray = globalVariable.TriaxialData.toArray(new Integer[globalVariable.TriaxialData.size()]);
                globalVariable.OutputPower_ToArray = globalVariable.OutputPowerData.toArray(new Integer[globalVariable.OutputPowerData.size()]);
                globalVariable.Inputgas_ToArray = globalVariable.InputgasData.toArray(new Double[globalVariable.InputgasData.size()]);

                String[] TimeDate = new String[globalVariable.TempData.size()];   //x軸
                String[] Slope = new String[globalVariable.TempData.size()];  /// 斜率
                 // Unlabelled positions get "0" for both time and slope. Where (i+1) is a multiple
                 // of TimeInterval, the label is ((i / TimeInterval) + 1) * TimeMin, and the slope
                 // compares the temperature at i with the one TimeInterval - 1 places earlier.
                 // Both X ends use integer division, so Range_X is always exactly TimeMin there;
                 // in mode 0, i = 8 with 300 at index 0 and 303 at index 8 gives label 1.5 and
                 // slope 2.0.
                 for (int i = 0 ; i < globalVariable.TempData.size(); i++) {
                     TimeDate[i] = "0";
                     Slope[i] = "0";
                if( (i+1) % (TimeInterval) == 0) {  //產生X軸
                TimeDate[i] = ""+   ((i/(TimeInterval))+1)*TimeMin   ;
                //SlopeStartIndex_Y SlopeEndIndex_Y
                Double SlopeStartIndex_Y = globalVariable.TempData.get(i+1-(TimeInterval));
                Double SlopeEndIndex_Y = globalVariable.TempData.get(i);
                //SlopeStartIndex_X SlopeEndIndex_X
                float SlopeStartIndex_X = (float)((i+1-(TimeInterval))/TimeInterval)*TimeMin;
                float SlopeEndIndex_X = (float)((i+1)/TimeInterval)*TimeMin;
                float Range_X = SlopeEndIndex_X-SlopeStartIndex_X;
                DecimalFormat df = new DecimalFormat("##0.0");
                Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                if(Range_Y!=0 && Range_X !=0 ){
                    Slope[i] = ""+ df.format(Range_Y / Range_X);
                }
                else {
                    Slope[i] = "0.0";
                 }
                }
               }
                // The total slope spans the first to the last history point with X equal to (size
                // - 1) / 6 in integer arithmetic, so 13 points give X = 2, and fewer than 7 points
                // give X = 0 and a TotalSlop of 0.0.
                if(globalVariable.TempData.size()>1){
                    //SlopeStartIndex_Y SlopeEndIndex_Y
                    Double SlopeStartIndex_Y = globalVariable.TempData.get(0);
                    Double SlopeEndIndex_Y = globalVariable.TempData.get(globalVariable.TempData.size()-1);
                    //SlopeStartIndex_X SlopeEndIndex_X
                    float SlopeStartIndex_X = (float)0;
                    float SlopeEndIndex_X = (float)((globalVariable.TempData.size()-1)/6);

                    float Range_X = SlopeEndIndex_X-SlopeStartIndex_X;

                    DecimalFormat df = new DecimalFormat("##0.0");
                    Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                    if(Range_Y!=0 && Range_X !=0 ){

                        globalVariable.TotalSlop = ""+ df.format(Range_Y / Range_X);

                    }
                    else {
                        globalVariable.TotalSlop = ""+ 0.0;
                    }
                }
                globalVariable.TimeData_ToArray = TimeDate;
                globalVariable.Slope_ToArray = Slope;

            } else {
                // When canDrag is true the previously published arrays are left untouched, so the
                // chart stays where it is.
                if (globalVariable.canDrag == false) {   //確認是否正常更新曲線，若處於移動即時畫面，溫度曲線則不會更新
                    int ArrayIndex = 0;
                    // The window holds DataInterval entries ending MoveIndexRecode entries before
                    // the newest one, copied from StratIndex inclusive to EndIndex exclusive; with
                    // 100 points, MoveIndexRecode 0 and DataInterval 30 it covers indices 69 to
                    // 98. Clamping StratIndex at 0 shortens the window when MoveIndexRecode is
                    // large.
                    int StratIndex = globalVariable.TempData.size() - 1 - globalVariable.MoveIndexRecode - DataInterval;   //每次歸Recode Index
                    int EndIndex = globalVariable.TempData.size() - 1 - globalVariable.MoveIndexRecode;
                    if (StratIndex < 0) {
                        StratIndex = 0;
                    }
                    if (EndIndex > globalVariable.TempData.size() - 1) {
                        EndIndex = globalVariable.TempData.size() - 1;
                    }
                    // The other four history lists are read at the same indices, so they must be
                    // at least as long as TempData up to EndIndex.
                    Double[] TempData = new Double[EndIndex - StratIndex];
                    Integer[] Voltage = new Integer[EndIndex - StratIndex];
                    Integer[] Triaxial = new Integer[EndIndex - StratIndex];
                    Integer[] OutputPower = new Integer[EndIndex - StratIndex];
                    Double[] Inputgas = new Double[EndIndex - StratIndex];

                    String[] TimeDate = new String[EndIndex - StratIndex];   //x軸
                    String[] Slope = new String[EndIndex - StratIndex];  /// 斜率
                    for (int i = StratIndex; i < EndIndex; i++) {
                        TempData[ArrayIndex] = globalVariable.TempData.get(i);
                        Voltage[ArrayIndex] = globalVariable.VoltageData.get(i);
                        Triaxial[ArrayIndex] = globalVariable.TriaxialData.get(i);
                        OutputPower[ArrayIndex] = globalVariable.OutputPowerData.get(i);
                        Inputgas[ArrayIndex] = globalVariable.InputgasData.get(i);

                        TimeDate[ArrayIndex] = "0";
                        Slope[ArrayIndex] = "0";
                        // Labels and segment slopes use the absolute history index i, so x-axis
                        // values keep counting from the start of the history rather than from the
                        // window's start.
                        if( (i+1) % (TimeInterval) == 0) {  //產生X軸
                            TimeDate[ArrayIndex] = ""+   ((i/(TimeInterval))+1)*TimeMin   ;
                            //SlopeStartIndex_Y SlopeEndIndex_Y
                            Double SlopeStartIndex_Y = globalVariable.TempData.get(i+1-(TimeInterval));
                            Double SlopeEndIndex_Y = globalVariable.TempData.get(i);
                            //SlopeStartIndex_X SlopeEndIndex_X
                            float SlopeStartIndex_X = (float)((i+1-(TimeInterval))/TimeInterval)*TimeMin;
                            float SlopeEndIndex_X = (float)((i+1)/TimeInterval)*TimeMin;
                            float Range_X = SlopeEndIndex_X-SlopeStartIndex_X;
                            DecimalFormat df = new DecimalFormat("##0.0");
                            Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                            if(Range_Y!=0 && Range_X !=0 ){
                                Slope[ArrayIndex] = ""+ df.format(Range_Y / Range_X);
                            }
                            else {
                                Slope[ArrayIndex] = "0.0";
                            }
                        }

                        //Slope
                        Double SlopeStartIndex_Y = globalVariable.TempData.get(StratIndex);
                        Double SlopeEndIndex_Y = globalVariable.TempData.get(EndIndex-1);
                        //SlopeStartIndex_X SlopeEndIndex_X
                        float SlopeStartIndex_X = (StratIndex/6);
                        float SlopeEndIndex_X = (EndIndex/6);

                        float Range_X = SlopeEndIndex_X-SlopeStartIndex_X;
                        DecimalFormat df = new DecimalFormat("##0.0");
                        Double Range_Y = SlopeEndIndex_Y - SlopeStartIndex_Y;
                        if(Range_Y!=0 && Range_X !=0 ){
                            globalVariable.TotalSlop = ""+ df.format(Range_Y / Range_X);
                        }
                        else {
                            globalVariable.TotalSlop = ""+ 0.0;
                        }

                        ArrayIndex++;
                    }
                    globalVariable.TempData_ToArray = TempData;
                    globalVariable.Voltage_ToArray = Voltage;
                    globalVariable.Triaxial_ToArray = Triaxial;
                    globalVariable.OutputPower_ToArray = OutputPower;
                    globalVariable.Inputgas_ToArray =Inputgas;


                    globalVariable.TimeData_ToArray = TimeDate;
                    globalVariable.Slope_ToArray = Slope;
                }
            }
        // The broadcast carries the whole raw notification, whether or not a frame was found in
        // it.
        intent.putExtra("value",value);
        intent.putExtra("macAddress", address);
        sendBroadcast(intent);
    }
    /**
     * Called from the connection callback: removes the map entry, then disconnects and closes the
     * gatt to release its resources.
     */
    private void onDisConnected(BluetoothGatt gatt, String address){
        Log.i("onDisConnected",address);
        gattArrayMap.remove(address);
        gatt.disconnect();
        gatt.close();
    }
    //斷開盒子
    public void disConnect(String address) {
        BluetoothGatt bluetoothGatt = gattArrayMap.get(address);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            gattArrayMap.remove(address);
        }
    }
    //啟動監聽
    public  boolean enableNotification(BluetoothGatt gatt, UUID serviceUUID, UUID chaUUID) {
        boolean success = false;
        BluetoothGattService service = gatt.getService(serviceUUID);
        System.out.println("enableNotification: "+serviceUUID);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, chaUUID);
            System.out.println("enableNotification: "+chaUUID);
            if (characteristic != null) {
                success = gatt.setCharacteristicNotification(characteristic, true);
                if (success) {
                    // Every descriptor of the characteristic is written, and notify is preferred
                    // over indicate when the characteristic supports both.
                    for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                        System.out.print("enableNotification: ");
                        System.out.println(characteristic.getDescriptors());
                        if (dp != null) {
                            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                System.out.println("enableNotification: ENABLE_NOTIFICATION_VALUE");
                            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                System.out.println("enableNotification: ENABLE_INDICATION_VALUE");
                            }
                            gatt.writeDescriptor(dp);
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * Prefers a matching characteristic that supports notify, falls back to one that supports
     * indicate, and returns null when no characteristic with that UUID supports either.
     */
    private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = null;
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

        for (BluetoothGattCharacteristic c : characteristics) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                if (characteristicUUID.equals(c.getUuid())) {
                    characteristic = c;
                    break;
                }
            }
        }

        if (characteristic != null)
            return characteristic;

        for (BluetoothGattCharacteristic c : characteristics) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                if (characteristicUUID.equals(c.getUuid())) {
                    characteristic = c;
                    break;
                }
            }
        }

        return characteristic;
    }
}
