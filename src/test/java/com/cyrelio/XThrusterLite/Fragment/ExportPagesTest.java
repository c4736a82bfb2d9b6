/*
 * Exercises the export pages that open behind the export code. It covers the machine settings
 * writes with their range checks, the status lists, write-all, the test mode screen, NTC
 * calibration, the live chart and saved recordings. sent(cmd) returns the frames of one command in
 * the order the heater received them, and head and bytes from MainPagesTest compare their leading
 * bytes. The global series lists are filled directly, so chart behaviour can be checked without
 * waiting for heartbeats.
 */
package com.cyrelio.XThrusterLite.Fragment;

import static com.cyrelio.XThrusterLite.Fragment.MainPagesTest.bytes;
import static com.cyrelio.XThrusterLite.Fragment.MainPagesTest.head;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cyrelio.XThrusterLite.HeaterApp;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Phone;

public class ExportPagesTest extends HeaterApp {

    @Test
    public void settingsAreWrittenAndAnsweredAndRangesChecked() {
        // export(0) logs in and opens the export pager on its first page, already filled with the
        // values read at login.
        View page = export(0);
        assertEquals("30", text(page, R.id.SetBuzzerTimeText));
        assertEquals("1500", text(page, R.id.SetIdleSpeedEditText));
        assertEquals("3", text(page, R.id.SetHightTempLimitText));

        // Each out-of-range entry shows its own error and sends nothing. A buzzer time of 2 gives
        // Error_11 and a limit of 255 gives PID. A time of 65536, one more than two bytes can
        // hold, gives Error_7.
        enter(page, R.id.SetBuzzerTimeText, "2");
        click(page, R.id.SetBuzzerTimeBtn);
        assertTrue(showing(R.string.Error_11));
        enter(page, R.id.SetHightTempLimitText, "255");
        click(page, R.id.SetHightTempLimitBtn);
        assertTrue(showing(R.string.PID));
        enter(page, R.id.SetBluetoothOnOffEditText, "65536");
        click(page, R.id.SetBluetoothOnOffBtn);
        assertTrue(showing(R.string.Error_7));
        Phone.wait(1000);
        // After a second, none of these three commands has gone out.
        assertTrue(sent(0xC2).isEmpty() && sent(0xCD).isEmpty() && sent(0xBB).isEmpty());

        enter(page, R.id.SetBuzzerTimeText, "45");
        click(page, R.id.SetBuzzerTimeBtn);
        enter(page, R.id.SetIdleSpeedEditText, "2000");
        click(page, R.id.SetIdleSpeedEditBtn);
        enter(page, R.id.SetBluetoothSwitchText, "300");
        click(page, R.id.SetBluetoothSwitchBtn);
        enter(page, R.id.SetHightTempLimitText, "200");
        click(page, R.id.SetHightTempLimitBtn);
        Phone.wait(2000);
        // An idle speed of 2000 is 0x07D0, sent low byte first as 0xD0 then 0x07.
        assertArrayEquals(bytes(0xC3, 0xD0, 0x07), head(sent(0xC3).get(0), 3));
        assertEquals(45, heater.buzzerTime);
        assertEquals(2000, heater.idleSpeed);
        assertEquals(300, heater.bluetoothSwitch);
        // The high temperature limit of 200 ends up in the heater's k value.
        assertEquals(200, heater.k);
        assertEquals(45, global.muchineSetUpPageTwo.get_BuzzerTime());
        assertEquals(2000, global.muchineSetUpPageTwo.get_IdleSpeed());
        assertEquals(300, global.muchineSetUpPageTwo.get_BluetoothSwitch());
        assertEquals(app.getString(R.string.Chose_12), ShadowToast.getTextOfLatestToast());
        enter(page, R.id.SetBluetoothOnOffEditText, ""); // an empty time sends 0
        click(page, R.id.SetBluetoothOnOffBtn);
        Phone.wait(1000);
        assertEquals(0, heater.bluetoothOnOff);
    }

    @Test
    public void listsChangeTheirTextsAndTheirWritesAreAnswered() {
        View page = export(0);
        // Each status field opens a list, and pick chooses an item by its index. The index runs
        // opposite to the written value: LED item 1 writes 0 and shows Close, and power door item
        // 0 writes 1 and shows Open.
        click(page, R.id.LEDStatus);
        pick(1);
        click(page, R.id.LED_Btn);
        click(page, R.id.PowerDoorStatus);
        pick(0);
        click(page, R.id.PowerDoor_Btn);
        click(page, R.id.BuzzerStatus);
        pick(1);
        click(page, R.id.BuzzerBtn);
        enter(page, R.id.export_password, "1111");
        click(page, R.id.export_password_Btn);
        Phone.wait(2000);
        assertEquals(0, heater.led);
        assertEquals(1, heater.powerDoor);
        assertEquals(0, heater.buzzer);
        assertEquals("1111", heater.exportPassword);
        assertEquals("1111", global.export_password);
        assertEquals(app.getString(R.string.Close), text(page, R.id.LEDStatus));
        assertEquals(app.getString(R.string.Open), text(page, R.id.PowerDoorStatus));
        assertFalse(global.muchineSetUpPageTwo.get_mBuzzerStatus());

        // The mode button starts disabled. Picking mode item 2 only changes the text to Chose_11.
        assertFalse(page.findViewById(R.id.set_mode_btn).isEnabled());
        click(page, R.id.set_mode_text);
        pick(2);
        assertEquals(app.getString(R.string.Chose_11), text(page, R.id.set_mode_text));
    }

    @Test
    public void writeAllSendsEverySetting() {
        View page = export(0);
        // The count for each of the eight commands is taken before write-all, and each must rise
        // by exactly one.
        int[] commands = {0xCD, 0xCA, 0xC2, 0xC3, 0xBB, 0xB6, 0xB7, 0xB8};
        int[] before = new int[commands.length];
        for (int i = 0; i < commands.length; i++) {
            before[i] = sent(commands[i]).size();
        }
        click(page, R.id.all_write_btn);
        Phone.wait(4000);
        for (int i = 0; i < commands.length; i++) {
            assertEquals(Integer.toHexString(commands[i]), before[i] + 1, sent(commands[i]).size());
        }
        // 600 is 0x0258, so it is sent as 0x58 then 0x02.
        assertArrayEquals(bytes(0xBB, 0x58, 0x02), head(sent(0xBB).get(0), 3));
    }

    @Test
    public void testModeShowsEachReadingAndItsPeak() {
        // Starting test mode removes the heartbeat callback, so its readings come from the test
        // frames alone. Closing the screen puts the callback back.
        click(export(0), R.id.GoSetTestMode_Btn);
        View test = screen();
        click(test, R.id.startBtn);
        assertFalse(BluetoothService.AddHeartPackageHandler.hasCallbacks(BluetoothService.AddHearPackageRunnable));
        heater.x = -5;
        Phone.wait(1000);
        assertEquals("-5", text(test, R.id.X));
        assertEquals("-3", text(test, R.id.Y));
        assertEquals("12", text(test, R.id.var));
        assertEquals("7", text(test, R.id.SN_code));
        assertEquals(app.getString(R.string.HeaterStatus_2), text(test, R.id.n_mode));
        // A second run with a lower variance of 4 keeps the peak at 12 and adds a second line to
        // the list. Reset clears the list.
        heater.variance = 4;
        click(test, R.id.startBtn);
        Phone.wait(1000);
        assertEquals("12", text(test, R.id.max_var));
        ListView lines = test.findViewById(R.id.value_recode_view);
        assertEquals(2, lines.getAdapter().getCount());

        click(test, R.id.resetBtn);
        assertEquals(0, lines.getAdapter().getCount());
        click(test, R.id.testCloseBtn);
        assertNull(fragment("fragment_export_base"));
        assertTrue(BluetoothService.AddHeartPackageHandler.hasCallbacks(BluetoothService.AddHearPackageRunnable));
    }

    @Test
    public void ntcReadsWritesAndChecksItsValues() {
        // Opening the NTC screen reads b, c and both corrections, which is the second 0xC7 frame
        // after the one sent at login.
        click(export(0), R.id.NTCMode);
        Phone.wait(1000);
        View ntc = screen();
        assertEquals("1.5", text(ntc, R.id.b_input));
        assertEquals("-0.25", text(ntc, R.id.c_input));
        assertEquals("2", text(ntc, R.id.Before_correction));
        assertEquals("-1", text(ntc, R.id.After_correction));
        heater.send(new byte[]{0x5B}); // a notification with only a frame's first byte
        Phone.wait(100);

        // b keeps at most four decimal places, so 2.123456 becomes 2.1234.
        enter(ntc, R.id.b_input, "2.123456");
        assertEquals("2.1234", text(ntc, R.id.b_input));
        // A c of 150, a blank c and a lone minus sign each show Error_12, and none of them sends a
        // 0xC7 frame.
        enter(ntc, R.id.c_input, "150");
        click(ntc, R.id.Write_Register);
        assertTrue(showing(R.string.Error_12));
        enter(ntc, R.id.c_input, "");
        click(ntc, R.id.Write_Flash);
        assertTrue(showing(R.string.Error_12));
        enter(ntc, R.id.c_input, "-");
        click(ntc, R.id.Write_Register);
        assertTrue(showing(R.string.Error_12));
        Phone.wait(1000);
        assertEquals(2, sent(0xC7).size()); // read at login and on opening

        enter(ntc, R.id.c_input, "-1.5");
        click(ntc, R.id.Write_Register);
        Phone.wait(1000);
        // Byte 2 of each 0xC7 frame selects the action. It is 0 for the register write here, and 1
        // for the flash write and 2 for the flash read below.
        assertEquals(0, sent(0xC7).get(2)[2]);
        assertEquals(2.1234f, heater.ntcB, 0);
        assertEquals(-1.5f, heater.ntcC, 0);
        assertTrue(showing(R.string.Chose_12));
        click(ntc, R.id.Write_Flash);
        click(ntc, R.id.Read_Flash);
        Phone.wait(1000);
        assertEquals(1, sent(0xC7).get(3)[2]);
        assertEquals(2, sent(0xC7).get(4)[2]);
    }

    @Test
    public void liveChartFollowsTheSpanTheDragAndClean() {
        click(export(0), R.id.GraphPage);
        View graph = screen();
        click(graph, R.id.TenMinSurfaceViewBtn);
        // The ten-minute button sets SurfaceViewModel to 1, turns its own text orange and turns
        // the five-minute button white.
        assertEquals(1, global.SurfaceViewModel);
        assertEquals(app.getColor(R.color.orange), ((Button) graph.findViewById(R.id.TenMinSurfaceViewBtn)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorWrite), ((Button) graph.findViewById(R.id.FiveMinSurfaceBtn)).getCurrentTextColor());
        for (int i = 0; i < 100; i++) { // 1000 heartbeats' worth of averaged points
            global.TempData.add(40.0 + i);
            global.VoltageData.add(24);
            global.TriaxialData.add(1);
            global.OutputPowerData.add(50);
            global.InputgasData.add(20.0);
        }
        Phone.wait(1000);
        // With 100 points present, the ten-minute span shows the last 60 of them.
        assertEquals(60, global.TempData_ToArray.length);

        View chart = graph.findViewById(R.id.mSurfaceView);
        // The added values grow by one per point, so dragging half the chart's width to the right
        // shows older points, and the first shown value drops below the one 30 points before the
        // last.
        touch(chart, MotionEvent.ACTION_DOWN, 10);
        touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() / 2f);
        assertTrue(global.TempData_ToArray[0] < 40.0 + global.TempData.size() - 31);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() / 2f);
        // Releasing the chart stores the drag's offset in MoveIndexRecode. A tap without a move
        // must leave that offset unchanged.
        int offset = global.MoveIndexRecode;
        assertTrue(offset > 0);
        touch(chart, MotionEvent.ACTION_DOWN, 10); // a tap moves nothing
        touch(chart, MotionEvent.ACTION_UP, 10);
        assertEquals(offset, global.MoveIndexRecode);

        click(graph, R.id.CleanBtn);
        assertTrue(global.TempData.isEmpty() && global.VoltageData.isEmpty() && global.InputgasData.isEmpty());
    }

    @Test
    public void aSavedRecordingOpensInItsOwnChart() {
        click(export(0), R.id.GraphPage);
        View graph = screen();
        // Twenty seconds of heartbeats give two points, and indices 2 to 99 are added to reach
        // 100.
        Phone.wait(20000);
        assertEquals(2, global.TempData.size());
        for (int i = 2; i < 100; i++) {
            global.TempData.add(40.0 + i);
            global.VoltageData.add(24);
            global.TriaxialData.add(1);
            global.OutputPowerData.add(50);
            global.InputgasData.add(20.0);
        }
        // This waits until the next whole second starts, so both saves fall inside the same
        // second.
        sleep(1000 - (int) (System.currentTimeMillis() % 1000));
        for (int save = 0; save < 2; save++) { // twice within one second: the later replaces the first
            click(graph, R.id.SaveData);
            waitFor(() -> !showing(R.string.SaveDataTextTitle), 3000);
        }

        Calendar today = Calendar.getInstance();
        click(graph, R.id.ReadData);
        CharSequence[] names = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // Since both saves fell in the same second, only one recording is listed. Its name starts
        // with year/month/day and a dash, with Calendar's zero-based month raised by one.
        assertEquals(1, names.length);
        String day = today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "-";
        assertTrue(names[0].toString(), names[0].toString().startsWith(day));
        pick(0);
        // The recording that is read back holds exactly the first 100 points of each series, and
        // its chart shows a 30-point window.
        assertEquals(global.TempData.subList(0, 100), global.TempData_SQL);
        assertEquals(global.VoltageData.subList(0, 100), global.Voltage_SQL);
        View recording = fragment("Fragment_MuchineTempPicture").getView();
        View chart = recording.findViewById(R.id.mSurfaceView_SQL);
        assertTrue(chart.isShown());
        assertEquals(30, global.TempData_ToArray_SQL.length);

        float fifth = chart.getWidth() / 5f; // a drag of 20 samples
        touch(chart, MotionEvent.ACTION_DOWN, 10);
        touch(chart, MotionEvent.ACTION_MOVE, 10 + fifth);
        double first = global.TempData_ToArray_SQL[0];
        touch(chart, MotionEvent.ACTION_UP, 10 + fifth);
        touch(chart, MotionEvent.ACTION_DOWN, 10); // a tap moves nothing
        touch(chart, MotionEvent.ACTION_UP, 10);
        touch(chart, MotionEvent.ACTION_DOWN, 10);
        touch(chart, MotionEvent.ACTION_MOVE, 10 + fifth);
        // The second drag continues from the offset the first one left, so the first shown value
        // is about 20 lower again, give or take one.
        assertEquals(first - 20, global.TempData_ToArray_SQL[0], 1);
        touch(chart, MotionEvent.ACTION_UP, 10 + fifth);
        // The thirty-minute button sets SurfaceViewModel to 3, and going back returns to the live
        // chart.
        click(recording, R.id.SQL_ThirtySurfaceViewBtn);
        assertEquals(3, global.SurfaceViewModel);
        click(recording, R.id.SQL_BackBtn);
        assertNull(fragment("Fragment_MuchineTempPicture"));
        assertTrue(screen().findViewById(R.id.mSurfaceView).isShown());
    }

    /**
     * Sends one single-pointer touch at horizontal position x and height 50, with its down time
     * and event time both set to now.
     */
    static void touch(View chart, int action, float x) {
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 50, 0));
    }

    /**
     * Returns the dialog's ShadowAlertDialog. Its getItems gives the list choices and getMessage
     * gives the text.
     */
    static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
