/*
 * Stores the mode and wait time as hex strings and decodes them to ints on each read, using its
 * own hex parser.
 */
package com.cyrelio.XThrusterLite.DataSave;

public class Muchine_water_mode_set {

    private String waitTime = "";
    private String mode = "";

    public  void set_mode( String set_mode){
        mode = set_mode;
    }
    public void set_waitTime( String set_waitTime){
        waitTime = set_waitTime;
    }

    public int get_mode(){
        // Both fields start empty, and an empty string parses to 0, so these getters return 0
        // until set.
        return  hexStringToAlgorism(mode );
    }

    public int get_waitTime(){
        return  hexStringToAlgorism(waitTime );
    }


    //16進位轉10進位
    public static int hexStringToAlgorism(String x) {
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
