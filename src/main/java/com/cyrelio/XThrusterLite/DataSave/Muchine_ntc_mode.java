/*
 * Stores raw hex strings for device values and decodes them on every read. b and c are decoded as
 * 32-bit floats from their bit patterns. The two correction values are decoded as signed single
 * bytes. Setters store the text exactly as given, so all parsing happens in the getters.
 */
package com.cyrelio.XThrusterLite.DataSave;

import java.math.BigInteger;

public class Muchine_ntc_mode {

    private String valueA = "0";
    private String valueB ="";
    private String valueC ="";
    private String Before_correction ="";
    private String After_correction ="";


    public void set_a(String set_valueA ){
        valueA = set_valueA;
    }
    public void set_b(String set_valueB ){
        valueB = set_valueB;
    }
    public void set_c(String set_valueC ){
        valueC = set_valueC;
    }
    public void set_Before_correction(String set_Before_correction ){
        Before_correction = set_Before_correction;
    }
    public void set_After_correction(String set_After_correction ){
        After_correction = set_After_correction;
    }



    public float get_a(){
        float I_a = 0;
        return I_a;
    }

    // 十六進位字串視為 IEEE 754 浮點位元
    public float get_b(){
        float I_b = 0;
        // new BigInteger rejects an empty string, so set_b must run before this. intValue keeps
        // only the low 32 bits, so "3F800000" gives 1.0f.
        BigInteger Bi_b = new BigInteger(valueB,16);
        int S_b =Bi_b.intValue();
        I_b = Float.intBitsToFloat(S_b);
        return I_b;
    }

    public float get_c(){
        float I_c = 0;
        BigInteger Bi_c = new BigInteger(valueC,16);
        int S_c =Bi_c.intValue();
        I_c = Float.intBitsToFloat(S_c);
        return I_c;
    }


    public int get_Before_correction(){
        // Treats the value as an 8-bit two's complement: subtracting 1 and inverting within 0xff
        // gives the magnitude. For example, "FE" (254) becomes 253, ~253 & 0xff is 2, and the
        // result is -2. "80" gives -128, and "7F" stays 127.
        if(hexStringToAlgorism(Before_correction )>127){
            int B_c = hexStringToAlgorism(Before_correction) - 1;//補數
            B_c = ((~B_c)&0xff)*-1;//還原補數內部
            return B_c;
        }else{
            return hexStringToAlgorism(Before_correction );
        }
    }

    public int get_After_correction(){
        if(hexStringToAlgorism(After_correction )>127){
            int A_c = hexStringToAlgorism(After_correction) - 1;//補數
            A_c = ((~A_c)&0xff)*-1;//還原補數內部
            return A_c;
        }else{
            return hexStringToAlgorism(After_correction );
        }
    }

    //16進位轉10進位
    public static int hexStringToAlgorism(String x) {
        // Parses from the last digit up, so "7F" gives 15 + 7 × 16 = 127, the largest value the
        // correction getters return unchanged.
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
