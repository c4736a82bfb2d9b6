/*
 * Holds app-wide mutable state as public fields on an Application subclass, so every reader of the
 * application instance sees the same values. It holds connection and setting values, five nested
 * holders that decode device settings, sample lists with matching _SQL lists, array snapshots and
 * export fields. Nothing here synchronizes access or checks values, so each field is read and
 * written directly. The defaults below are what readers see before anything is stored.
 */
package com.cyrelio.XThrusterLite.DataSave;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

//共享參數設定
public class GlobalVariable extends Application {


    //藍芽位置紀錄
    public String BluetoothAddress = "";
    //設定溫度紀錄
    public int SetTempHistory = 0;
    //浮動溫度
    public int FloatTempNumber = 0;
    public int SetModel = 0;
    public int HardwareVersion = 0;    //硬體版本號
    /**
     * sensitivity and icType are plain ints with fixed starting values, and nothing in this class
     * changes or checks them.
     */
    public int sensitivity = 0x00;
    public int icType = 0x0AF1;

    //App:調壓值紀錄
    public String mAppVoltageNumber = "0";
    //App:幾臺儀器
    public String mAppModifyNumber = "";
    //App:溫度上升設定
    public String mAppSetRisingTemperature = "";

    /**
     * The setting holders are created together with the application, so they are never null. Until
     * their setters run, their getters work from each holder's own initial field values.
     */
    public Muchine_set_up_page_two muchineSetUpPageTwo = new Muchine_set_up_page_two();
    public Page_2 page_2 = new Page_2();
    public Muchine_Water_Triaxial_Set muchine_water_triaxial_set = new Muchine_Water_Triaxial_Set();
    public Muchine_ntc_mode muchine_ntc_mode = new Muchine_ntc_mode();
    public Muchine_water_mode_set muchine_water_mode_set = new Muchine_water_mode_set();

    //實體資料紀錄
    public ArrayList<Double> TempData = new ArrayList<Double>();
    public ArrayList<Integer> VoltageData = new ArrayList<Integer>();//電壓
    public ArrayList<Integer> TriaxialData  = new ArrayList<Integer>();//三軸度數
    public ArrayList<Integer> OutputPowerData  = new ArrayList<Integer>();//輸出功率
    public ArrayList<Double> InputgasData  = new ArrayList<Double>();
    public int MoveIndexRecode = 0;
    public List<Integer> Sec = new ArrayList<>();// 秒
    public List<Integer> Min = new ArrayList<>();// 分
    public List<Integer> Hour = new ArrayList<>();// 時
    public List<Double> TempData_SQL = new ArrayList<Double>();
    public List<Integer> Voltage_SQL = new ArrayList<Integer>();//電壓
    public List<Integer> Triaxial_SQL  = new ArrayList<Integer>();//三軸度數
    public List<Integer> OutputPower_SQL  = new ArrayList<Integer>();//輸出功率
    public List<Double> Inputgas_SQL  = new ArrayList<Double>();

    //=======================================================================================
    //紀錄資料
    public Double[] TempData_ToArray;
    public Integer[] Voltage_ToArray;//電壓
    public Integer[] Triaxial_ToArray;//三軸度數
    public String[] TimeData_ToArray;//時間
    public String[] Slope_ToArray;//斜率
    public Integer[] OutputPower_ToArray;//輸出功率
    public Double[] Inputgas_ToArray;    //輸入氣體最後數值紀錄

    public Double[] TempData_ToArray_SQL;
    public Integer[] Voltage_ToArray_SQL;//電壓
    public Integer[] Triaxial_ToArray_SQL;//三軸度數
    public String[] TimeData_ToArray_SQL;//時間
    public String[] Slope_ToArray_SQL;//斜率
    public Integer[] OutputPower_ToArray_SQL;//輸出功率
    public Double[] Inputgas_ToArray_SQL;    //輸入氣體最後數值紀錄
    //=======================================================================================
    //VIEW模式選擇
    public int SurfaceViewModel = 0;

    public volatile boolean canDrag = false;
    public boolean InitData = false;
    //進入密碼鎖鎖定
    public boolean DegLock = false;

    //VIEW輔助判斷
    public double DegIn = 0;    //圖形度數
    public double Input_temp = 0; //上衣刻度斜率紀錄

    //斜率
    public String TotalSlop ="0.0";
    /**
     * Slope values are kept as text and default to "0.0", which still parses as a number.
     */
    public String TotalSlop_SQL ="0.0";
    //時間分割次數計數
    public int K = 0;

    //PWM控制輸出佔比
    public int pwm = 0;

    //=======================================================================================
    //使用者參數設定頁面
    public boolean LoadingPage_Loading = false;
    public String LoadingPage_Password = "";

    public String DeviceName = "";
    //=======================================================================================
    //匯出資料
    public String serial_number = ""; //儀器編號
    //東西編號
    public int device = 0x00;
    //匯出密碼
    public String export_password = "0326";
    //開始溫度
    public String start_temp = "";
    //變溫值
    public String temp_var = "";
    //保持時間
    public String listen_time = "";
    //設定功率
    public String set_power = "";
    //保持時間
    public String set_power_time = "";
    //錯誤狀態紀錄
    public String set_onoffErrorStatus = "";
}
