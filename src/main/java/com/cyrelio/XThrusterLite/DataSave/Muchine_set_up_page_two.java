/*
 * Keeps device settings as the hex strings they arrive in and decodes each one when read. Empty
 * numeric fields read as 0, the two slope fields are scaled by 1/100, the water PWM becomes a
 * percentage, and three status fields become booleans. Setters store without checking, so parsing
 * happens only in the getters.
 */
package com.cyrelio.XThrusterLite.DataSave;

public class Muchine_set_up_page_two {

    private String HightWaterSlop = "";
    private String SeeWaterTime = "";
    private String WaterPwm = "";
    private String LedStatus = "0";
    private String mPowerDoorStatus = "0";
    private String mBuzzerStatus = "0";
    private String WaterSum = "";
    private String TempLimit = "";
    private String LowWaterSlop = "";
    private String BluetoothOnOff = "";
    private String BluetoothSwitch = "";
    private String TempLimit2 = "";
    private String BuzzerTime = "";
    private String IdleSpeed = "";



    public void set_HightWaterSlop(String set_HightWaterSlop ){
        HightWaterSlop = set_HightWaterSlop;
    }
    public void set_SeeWaterTime(String set_SeeWaterTime ){
        SeeWaterTime = set_SeeWaterTime;
    }

    public void set_WaterPwm(String set_WaterPwm ){
        WaterPwm = set_WaterPwm;
    }

    public void set_LedStatus(String set_LedStatus ){
        LedStatus = set_LedStatus;
    }

    public void set_mPowerDoorStatus(String set_mPowerDoorStatus ){
        mPowerDoorStatus = set_mPowerDoorStatus;
    }

    public void set_mBuzzerStatus(String set_mBuzzerStatus ){
        mBuzzerStatus = set_mBuzzerStatus;
    }

    public void set_WaterSum(String set_WaterSum ){
        WaterSum = set_WaterSum;
    }

    public void set_TempLimit(String set_TempLimit ){
        TempLimit = set_TempLimit;
    }

    public void set_LowWaterSlop(String set_LowWaterSlop ){
        LowWaterSlop = set_LowWaterSlop;
    }

    public void set_BluetoothOnOff(String set_BluetoothOnOff ){
        BluetoothOnOff = set_BluetoothOnOff;
    }

    public void set_BluetoothSwitch(String set_BluetoothSwitch ){
        BluetoothSwitch = set_BluetoothSwitch;
    }

    public void set_TempLimit2(String set_TempLimit2 ){
        TempLimit2 = set_TempLimit2;
    }

    public void set_BuzzerTime(String set_BuzzerTime ){
        BuzzerTime = set_BuzzerTime;
    }

    public void set_IdleSpeed(String set_IdleSpeed ){
        IdleSpeed = set_IdleSpeed;
    }



    public double get_HightWaterSlop(){
        // An empty string returns 0 before any parsing. Otherwise "96" (150) gives 1.50.
        if(HightWaterSlop.isEmpty()){
            return 0;
        }else{
            return  (double) hexStringToAlgorism(HightWaterSlop )/ 100;
        }
    }

    public  int get_SeeWaterTime(){
        if(SeeWaterTime.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(SeeWaterTime );
        }
    }

    // 0~255 轉為百分比，無條件進位
    public int get_WaterPwm(){
        if(WaterPwm.isEmpty()){
            return 0;
        }else{
            // Multiplying by 100 before dividing keeps the fraction. For example, "80" is 128,
            // 12800 / 255 is about 50.2, and ceil makes it 51. "FF" gives 100 and "00" gives 0.
            double i_p =100.0*hexStringToAlgorism(WaterPwm );
            i_p = i_p/255.0;
            i_p=Math.ceil(i_p);
            return  (int) i_p ;
        }
    }

    public boolean get_LED_Status(){
        // Only the exact text "0" means off, and any other text, including an empty string, reads
        // as on. This field starts at "0", so it reads as off until set.
        if(LedStatus.equals("0")){
            return false;
        }else{
            return true;
        }
    }

    public boolean get_Power_Door_Status(){
        if(mPowerDoorStatus.equals("0")){
            return false;
        }else{
            return true;
        }
    }

    public boolean get_mBuzzerStatus(){
        // Same rule as the LED status: only "0" is false, and the field starts at "0".
        if(mBuzzerStatus.equals("0")){
            return false;
        }else{
            return true;
        }
    }

    public  int get_WaterSum(){
        if(WaterSum.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(WaterSum );
        }
    }

    public int get_TempLimit(){
        if(TempLimit.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(TempLimit );
        }
    }

    public  double get_LowWaterSlop(){
        if(LowWaterSlop.isEmpty()){
            return 0;
        }else{
            return (double)  hexStringToAlgorism(LowWaterSlop )/ 100;
        }
    }

    /**
     * BluetoothOnOff and BluetoothSwitch return the decoded number, not a boolean, and an empty
     * string reads as 0.
     */
    public int get_BluetoothOnOff(){
        if(BluetoothOnOff.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(BluetoothOnOff );
        }
    }

    public int get_BluetoothSwitch(){
        if(BluetoothSwitch.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(BluetoothSwitch );
        }
    }

    public int get_TempLimit2(){
        if(TempLimit2.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(TempLimit2 );
        }
    }

    public int get_BuzzerTime(){
        if(BuzzerTime.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(BuzzerTime);
        }
    }

    public int get_IdleSpeed(){
        if(IdleSpeed.isEmpty()){
            return 0;
        }else{
            return  hexStringToAlgorism(IdleSpeed);
        }
    }



    //16進位轉10進位
    public static int hexStringToAlgorism(String x) {
        // Walks from the last character and weights each digit by a power of 16. After
        // upper-casing, letters map by subtracting 55, so A–F give 10–15. For example, "1f"
        // becomes "1F", and 15 × 1 + 1 × 16 = 31. An empty string skips the loop and returns 0.
        // The += casts the double from Math.pow back to int.
        x = x.toUpperCase();
        int max = x.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = x.charAt(i - 1);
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
}
