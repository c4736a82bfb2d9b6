/*
 * Stores batches of sensor readings in SQLite, one table per batch named by the time of saving,
 * and reads them back. insert builds the table from five parallel lists and stores its name in the
 * static TABLE_NAME. getCount, getAll and dropTable then use that name, so insert must run before
 * them. readTable lists the saved tables, and AddList loads a chosen one back into the caller's
 * lists.
 */
package com.cyrelio.XThrusterLite.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TempData_SQL_Features {

    private SQLiteDatabase db;
    /**
     * Shared by every instance and set only by insert; until then it is null.
     */
    public static String TABLE_NAME;

    public static final String KEY_ID = "_id";
    public static final String VOLTAGE = "Voltage";
    public static final String TRIAXIAL = "Triaxial";
    public static final String OUTPUTPOWER = "OutputPower";
    public static final String TEMP = "Temp";
    public static final String INPUTGAS = "Inputgas";

    public TempData_SQL_Features(Context context){
        db = TempData_SQL.getDatabase(context);
    }
    public void close(){
        db.close();
    }

    public void insert(List<Double> TempData,List<Integer> VoltageData,List<Integer> TriaxialData,
                       List<Integer> OutputPowerData,List<Double> InputgasData) {
        // Month gets +1 because Calendar months count from zero. The parts are not zero-padded, so
        // 9 hours 5 minutes becomes 9:5.
        Calendar c = Calendar.getInstance();
        // Two inserts within one second give the same name, so the later one replaces the table.
        TABLE_NAME = "\'"+c.get(Calendar.YEAR)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.DAY_OF_MONTH)+"-"+
                c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+":"+c.get(Calendar.SECOND)+"\'";
        // Column order here fixes the positions AddList reads: 1 Voltage, 2 Triaxial, 3
        // OutputPower, 4 Temp, 5 Inputgas.
        String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+" (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, "+VOLTAGE+" INTEGER NOT NULL, "+TRIAXIAL+" INTEGER NOT " +
                "NULL, "+OUTPUTPOWER+" INTEGER NOT NULL, "+TEMP+" DOUBLE NOT NULL, "+INPUTGAS+" DOUBLE NOT NULL);";
        // Removes a table of the same name left by an earlier insert in the same second, so the
        // CREATE that follows does not fail.
        dropTable();
        db.execSQL(CREATE_TABLE);
        ContentValues cv = new ContentValues();
        // The row count follows TempData, so each other list needs at least that many elements or
        // get throws. The one ContentValues is reused because all five keys are overwritten on
        // each pass.
        for (int i=0;i<TempData.size();i++) {
            cv.put(TEMP, TempData.get(i));
            cv.put(VOLTAGE, VoltageData.get(i));
            cv.put(TRIAXIAL, TriaxialData.get(i));
            cv.put(OUTPUTPOWER, OutputPowerData.get(i));
            cv.put(INPUTGAS, InputgasData.get(i));
            db.insert(TABLE_NAME, null, cv);
        }
    }

    public int getCount() {
        int result = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        //不為0
        if (cursor.moveToNext()) {
            // COUNT(*) yields a single row, so this reads the total; if no row comes back the
            // result stays 0.
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    public void getAll() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // Prints each row's first five columns as integers under the labels shown; nothing is
        // printed for an empty table.
        if (c.getCount() > 0) {
            String str = "總共有 " + c.getCount() + "筆資料\n";
            str += "-----\n";
            c.moveToFirst();
            do{
                str += "Id:" + c.getInt(0) + "  ";
                str += "Hour:" + c.getInt(1) + "  ";
                str += "Min:" + c.getInt(2) + "  ";
                str += "Sec:" + c.getInt(3) + "  ";
                str += "Temp:" + c.getInt(4) + " ";
                str += "-----\n";
                System.out.println(str);
            }while (c.moveToNext());
        }
        c.close();
    }
    public void dropTable() {
        db.execSQL("DROP TABLE IF EXISTS " +TABLE_NAME);
    }

    //讀取所有資料表
    public List<String> readTable() {
        List<String> TableName =new ArrayList<>();
        // sqlite_master lists every table in the database, including the internal ones filtered
        // out below.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            do{
                //不能讀取預設的表
                if(!c.getString(0).equals("sqlite_sequence")
                        &&!c.getString(0).equals("android_metadata"))
                {
                    TableName.add(c.getString(0));
                }

            }while (c.moveToNext());
        }
        c.close();
        return TableName;
    }
    public void AddList(List<Double> TempData,List<Integer> VoltageData,List<Integer> TriaxialData,
                        List<Integer> OutputPowerData,List<Double> InputgasData,String ChooseTableName){
        // quotes inside the name are doubled so it stays one quoted identifier
        Cursor c = db.rawQuery("SELECT * FROM '" + String.valueOf(ChooseTableName).replace("'", "''")+"'", null);
        // The lists are cleared only when the table has rows, so an empty table leaves the
        // caller's data untouched. Columns are read by position, in the order insert created them.
        if (c.getCount() > 0) {
            TempData.clear();
            VoltageData.clear();
            TriaxialData.clear();
            OutputPowerData.clear();
            InputgasData.clear();
            c.moveToFirst();
            do{
                VoltageData.add(c.getInt(1));
                System.out.print("VoltageData: ");
                System.out.println(c.getInt(1));

                TriaxialData.add(c.getInt(2));
                System.out.print("TriaxialData: ");
                System.out.println(c.getInt(2));

                OutputPowerData.add(c.getInt(3));
                System.out.print("OutputPowerDataData: ");
                System.out.println(c.getInt(3));

                TempData.add(c.getDouble(4));
                System.out.print("SQL_TempData: ");
                System.out.println(c.getInt(4));

                InputgasData.add(c.getDouble(5));
                System.out.print("SQL_InputgasData: ");
                System.out.println(c.getInt(5));

            }while (c.moveToNext());
        }
        c.close();
    }
}
