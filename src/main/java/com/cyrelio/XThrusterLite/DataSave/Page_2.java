/*
 * Holds five integer settings that are stored and returned unchanged. It also keeps a buzzer alarm
 * status as text and reads it as a boolean. The class carries a static hex-to-int parser that
 * matches the one in the other setting holders, but nothing in this class calls it.
 */
package com.cyrelio.XThrusterLite.DataSave;

public class Page_2 {

    private int SamplingTime = 0;
    private int WriteTriaxial_AmountOfChange = 0;
    private int WriteTriaxial_StopAmountOfChange = 0;
    private int WriteTriaxial_StopTime = 0;
    private int WriteTriaxial_StartTime = 0;
    private String Buzzer_Alarm_Status = "";

    public void set_SamplingTime(int set_SamplingTime ){
        SamplingTime = set_SamplingTime;
    }

    public void set_WriteTriaxial_AmountOfChange(int set_WriteTriaxial_AmountOfChange){
        WriteTriaxial_AmountOfChange = set_WriteTriaxial_AmountOfChange;
    }

    public void set_WriteTriaxial_StopAmountOfChange(int set_WriteTriaxial_StopAmountOfChange){
        WriteTriaxial_StopAmountOfChange = set_WriteTriaxial_StopAmountOfChange;
    }

    public void set_WriteTriaxial_StartTime(int set_WriteTriaxial_StartTime){
        WriteTriaxial_StartTime = set_WriteTriaxial_StartTime;
    }

    public void set_WriteTriaxial_StopTime(int set_WriteTriaxial_StopTime){
        WriteTriaxial_StopTime = set_WriteTriaxial_StopTime;
    }

    public void set_Buzzer_Alarm_Status(String set_Buzzer_Alarm_Status){
        Buzzer_Alarm_Status = set_Buzzer_Alarm_Status;
    }

    public int get_SamplingTime(){
        return  SamplingTime;
    }

    public int get_WriteTriaxial_AmountOfChange(){
        return  WriteTriaxial_AmountOfChange;
    }

    public int get_WriteTriaxial_StopAmountOfChange()
    {
        return  WriteTriaxial_StopAmountOfChange;
    }

    public int get_WriteTriaxial_StartTime(){
        return  WriteTriaxial_StartTime;
    }

    public int get_WriteTriaxial_StopTime(){
        return  WriteTriaxial_StopTime;
    }

    public boolean get_Buzzer_Alarm_Status(){
        // Only the exact text "0" gives false. The field starts as an empty string, which is not
        // "0", so the alarm status reads true until set.
        if(Buzzer_Alarm_Status.equals("0")){
            return false;
        }else{
            return  true;

        }
    }

    //16進位轉10進位
    public static int hexStringToAlgorism(String x) {
        // For example, "a0" is upper-cased to "A0", giving 0 × 1 + 10 × 16 = 160. An empty string
        // returns 0.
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
