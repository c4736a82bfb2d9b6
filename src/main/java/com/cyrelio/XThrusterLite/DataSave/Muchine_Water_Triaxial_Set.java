/*
 * Holds three integer settings behind plain setters and getters, with no checks or conversion.
 * Each value is 0 until set and is returned exactly as stored.
 */
package com.cyrelio.XThrusterLite.DataSave;

public class Muchine_Water_Triaxial_Set {

    private int SamplingTime = 0;
    private int WriteTriaxial_AmountOfChange = 0;
    private int Move_Time = 0;

    public void set_SamplingTime(int set_SamplingTime ){
        SamplingTime = set_SamplingTime;
    }

    public void set_WriteTriaxial_AmountOfChange(int set_WriteTriaxial_AmountOfChange){
        WriteTriaxial_AmountOfChange = set_WriteTriaxial_AmountOfChange;
    }

    public void set_Move_Time(int set_Move_Time){
        Move_Time = set_Move_Time;
    }

    public int get_SamplingTime(){
        return  SamplingTime;
    }

    public int get_WriteTriaxial_AmountOfChange(){
        return  WriteTriaxial_AmountOfChange;
    }

    public int get_Move_Time(){
        return  Move_Time;
    }

}
