/*
 * Robolectric tests for the water and heater settings pages reached through the export pager. Each
 * test calls export, which logs in with the heater's code, confirms the export password dialog and
 * shows one pager position. The test then types values, clicks buttons and advances the phone's
 * clock with Phone.wait. It checks the result in three places: the values the Heater object
 * stored, the frames it received (filtered by command byte through sent), and the dialogs and
 * toasts shown. Every check waits first, because answers from the heater arrive only as the clock
 * moves.
 */
package com.cyrelio.XThrusterLite.Fragment;

import static com.cyrelio.XThrusterLite.Fragment.MainPagesTest.bytes;
import static com.cyrelio.XThrusterLite.Fragment.MainPagesTest.head;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyrelio.XThrusterLite.HeaterApp;
import com.cyrelio.XThrusterLite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

/**
 * The base class supplies the phone, the Heater object and the user steps; its setup runs before
 * each test, so no test sees another's writes.
 */
public class WaterSettingsTest extends HeaterApp {

    /**
     * Types a value and presses its button; click then advances the clock by 100 ms, so an error
     * dialog is already showing when this returns.
     */
    void write(View page, int field, String value, int button) {
        enter(page, field, value);
        click(page, button);
    }

    /** Each bad value, alone among good ones, shows its own error when written. */
    void eachRejected(View screen, int[] fields, String[] bad, int[] errors) {
        for (int i = 0; i < fields.length; i++) {
            // The field's current text is saved and put back after the check, so each later bad
            // value is tested while the other fields still hold good values.
            String good = text(screen, fields[i]);
            enter(screen, fields[i], bad[i]);
            click(screen, R.id.WriteBtn);
            assertTrue(bad[i], showing(errors[i]));
            enter(screen, fields[i], good);
        }
    }

    @Test
    public void settingsShowWhatWasReadAndEachWriteIsAnswered() {
        // These values are the ones the page read from the heater when it opened.
        View page = export(1);
        assertEquals("1.5", text(page, R.id.SetHightWaterSlopEditText));
        assertEquals("0.75", text(page, R.id.SetLowWaterSlopEditText));
        assertEquals("3600", text(page, R.id.SetSeeWaiterTimeEditText));
        assertEquals("51", text(page, R.id.SetWaterPowerEditText));
        assertEquals("55", text(page, R.id.SetTempLimitEditText_1));
        assertEquals("500", text(page, R.id.SetWaterSumEditText));

        // The field keeps two decimals by cutting off, not rounding: "3.256" becomes "3.25".
        enter(page, R.id.SetHightWaterSlopEditText, "3.256");
        assertEquals("3.25", text(page, R.id.SetHightWaterSlopEditText));
        click(page, R.id.SetHightWaterSlopWriteBtn);
        write(page, R.id.SetLowWaterSlopEditText, "4.35", R.id.SetLowWaterSlopBtn);
        write(page, R.id.SetSeeWaiterTimeEditText, "86400", R.id.SetSeeWaiterTimeWriteBtn);
        write(page, R.id.SetWaterPowerEditText, "14", R.id.SetWaterPowerBtn);
        write(page, R.id.SetTempLimitEditText_1, "60", R.id.SetTempLimitBtn_1);
        write(page, R.id.SetTempLimitEditText_2, "40", R.id.SetTempLimitBtn_2);
        write(page, R.id.SetWaterSumEditText, "1000", R.id.SetWaterSumBtn);
        write(page, R.id.SetPowerLimitText, "14", R.id.SetPowerLimitBtn);
        write(page, R.id.SetDeviceNameEditText, "Garage", R.id.SetDeviceNameWriteBtn);
        write(page, R.id.SetPasswordEditText, "2468", R.id.SetPasswordWriteBtn);
        click(page, R.id.WatchSlopBtn);
        // Five seconds gives every write above time to be sent and answered before anything is
        // checked.
        Phone.wait(5000);
        // Only the leading bytes of the first frame for each command are compared; the bytes after
        // them are not checked.
        assertArrayEquals(bytes(0xBF, 0x45, 0x01), head(sent(0xBF).get(0), 3));
        assertArrayEquals(bytes(0xB4, 0x80, 0x51, 0x01, 0x00), head(sent(0xB4).get(0), 5));
        // Slopes are stored as hundredths: 3.25 becomes 325 and 4.35 becomes 435.
        assertEquals(325, heater.highSlope);
        assertEquals(435, heater.lowSlope);
        assertEquals(86400, heater.seeWaterTime);
        // For water power the heater stores 35 while the field keeps showing the 14 that was
        // typed.
        assertEquals(35, heater.waterPower);
        assertEquals(60, heater.tempLimit);
        assertEquals(40, heater.tempLimit2);
        assertEquals(1000, heater.waterSum);
        // The power limit is stored as tenths: "14" becomes 140.
        assertEquals(140, heater.powerLimit);
        assertEquals(14, global.pwm); // what the field shows when the page opens again
        assertEquals("Garage", heater.name);
        assertEquals("2468", heater.code);
        assertEquals("3.25", text(page, R.id.SetHightWaterSlopEditText));
        assertEquals("4.35", text(page, R.id.SetLowWaterSlopEditText));
        assertEquals("14", text(page, R.id.SetWaterPowerEditText));
        assertEquals("1000", text(page, R.id.SetWaterSumEditText));
        assertEquals("3.5", text(page, R.id.WatchSlop));
        // Once all the writes are answered, the last toast is the success text.
        assertEquals(app.getString(R.string.Chose_12), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerModeSetpointKeepsItsShareWhenThePowerLimitIsWritten() {
        heater.chip2860 = false;
        heater.mode = 2;
        heater.setTemperature = 204; // 80 percent, shown as a quarter above 19 V
        View page = export(1);
        Phone.wait(1500);
        // page(0) switches the main pager to its first page, which shows the setpoint.
        assertEquals("20.5", text(page(0), R.id.ModifyNumber));
        write(page, R.id.SetPowerLimitText, "14", R.id.SetPowerLimitBtn);
        Phone.wait(1500);
        assertEquals(140, heater.powerLimit);
        assertEquals("20.5", text(page(0), R.id.ModifyNumber));
        // The stored share stays at 80 after the power limit changes, which is why the shown
        // setpoint is unchanged.
        assertEquals(80, global.SetTempHistory);
    }

    @Test
    public void valuesOutOfRangeShowTheirErrorAndSendNothing() {
        View page = export(1);
        int[][] cases = {
                {R.id.SetHightWaterSlopEditText, R.id.SetHightWaterSlopWriteBtn, R.string.Error_6},
                {R.id.SetTempLimitEditText_1, R.id.SetTempLimitBtn_1, R.string.Error_8},
                {R.id.SetTempLimitEditText_2, R.id.SetTempLimitBtn_2, R.string.Error_9},
                {R.id.SetSeeWaiterTimeEditText, R.id.SetSeeWaiterTimeWriteBtn, R.string.Error_10},
                {R.id.SetWaterPowerEditText, R.id.SetWaterPowerBtn, R.string.Error_13},
                {R.id.SetWaterSumEditText, R.id.SetWaterSumBtn, R.string.Error_7},
                {R.id.SetPowerLimitText, R.id.SetPowerLimitBtn, R.string.Error_13}};
        // Each value goes with the case in the same position: "650.01" for the high slope, "61"
        // for the first temperature limit, and so on.
        String[] values = {"650.01", "61", "41", "86401", "16", "65536", "16"};
        // Frames the heater received before the bad writes are skipped by starting the sublist
        // here.
        int before = heater.received.size();
        for (int i = 0; i < cases.length; i++) {
            write(page, cases[i][0], values[i], cases[i][1]);
            assertTrue(values[i], showing(cases[i][2]));
        }
        Phone.wait(3000);
        // Byte 1 of a frame is its command, as in sent. After the bad writes only 0xA2 and 0xAD
        // frames arrive, so none of the rejected values was sent.
        for (byte[] frame : heater.received.subList(before, heater.received.size())) {
            assertTrue(Integer.toHexString(frame[1] & 0xff), frame[1] == (byte) 0xA2 || frame[1] == (byte) 0xAD);
        }
    }

    @Test
    public void devicePresetsFillWriteAndWriteAll() {
        View page = export(1);
        click(page, R.id.update_device);
        // With the heater's starting voltage reading, the preset list has four entries.
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
        // Picking the third entry (index 2) fills the fields with that preset, which
        // update_device_btn then loads.
        pick(2);
        click(page, R.id.update_device_btn);
        assertEquals("2.75", text(page, R.id.SetHightWaterSlopEditText));
        assertEquals("3.83", text(page, R.id.SetLowWaterSlopEditText));
        click(page, R.id.write_device_btn);
        Phone.wait(3000);
        assertEquals(2, heater.device);
        // The preset's slopes 2.75 and 3.83 are stored as 275 and 383.
        assertEquals(275, heater.highSlope);
        assertEquals(383, heater.lowSlope);
        assertEquals(35, heater.waterPower);
        assertEquals(140, heater.powerLimit);
        assertEquals("14", text(page, R.id.SetWaterPowerEditText));

        enter(page, R.id.SetWaterSumEditText, "700");
        enter(page, R.id.SetHightWaterSlopEditText, "1.14");
        int toasts = ShadowToast.shownToastCount();
        click(page, R.id.write_all_btn);
        // A progress dialog stays up while the batch runs and is gone after six seconds.
        assertTrue(showing(R.string.WriteBtnText));
        Phone.wait(6000);
        assertFalse(showing(R.string.WriteBtnText));
        // one Chose_12 for the whole batch, at BD; the other toast is the name page's for the code
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.Chose_12), ShadowToast.getTextOfLatestToast());
        // Both edits made just before write-all are stored: water sum 700 and high slope 1.14 as
        // 114.
        assertEquals(700, heater.waterSum);
        assertEquals(114, heater.highSlope);
        assertEquals("1.14", text(page, R.id.SetHightWaterSlopEditText));
        // Write-all must send at least one frame for each of these ten commands.
        for (int command : new int[]{0xAD, 0xBE, 0xC1, 0xB0, 0xBF, 0xB5, 0xB4, 0xB2, 0xB3, 0xBD}) {
            assertFalse(Integer.toHexString(command), sent(command).isEmpty());
        }

        // After the voltage reading changes, the same button offers three presets instead of four.
        heater.rawVoltage = 312;
        Phone.wait(1500);
        click(page, R.id.update_device);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void waterResetIsAnsweredWhenTheRefillEnds() {
        View page = export(1);
        click(page, R.id.ResetWaterBtn);
        Phone.wait(1000);
        assertTrue(showing(R.string.FinishWater));
        // The heater now reports a failed refill, so the second reset shows the failure message
        // instead of the finish message.
        heater.refillFails = true;
        click(page, R.id.ResetWaterBtn);
        Phone.wait(1000);
        assertTrue(showing(R.string.FailWater));
    }

    @Test
    public void waterTriaxialIsWrittenAndReadBack() {
        click(export(1), R.id.GoSetTriaxialPage2_Btn);
        View screen = screen();
        // Values read from the heater when the screen opened.
        assertEquals("10", text(screen, R.id.SamplingTime));
        assertEquals("40", text(screen, R.id.Move_Time_EditText));
        heater.send(new byte[]{0x5B}); // a notification with only a frame's first byte
        Phone.wait(100);
        int[] fields = {R.id.SamplingTime, R.id.WriteTriaxial_AmountOfChange, R.id.Move_Time_EditText};
        // Position i of bad goes with fields[i] and errors[i].
        String[] bad = {"4", "64", "0"};
        int[] errors = {R.string.WriteTriaxialTimeError, R.string.WriteTriaxialAmountOfChangeError, R.string.WriteTriaxialMoveTimeError};
        eachRejected(screen, fields, bad, errors);
        enter(screen, R.id.SamplingTime, "20");
        enter(screen, R.id.Move_Time_EditText, "255");
        click(screen, R.id.WriteBtn);
        Phone.wait(1500);
        assertTrue(showing(R.string.WriteTriaxialSuccess));
        assertEquals(20, heater.waterSampling);
        assertEquals(255, heater.moveTime);
        // The written move time is also kept in the app's global state, not only on the heater.
        assertEquals(255, global.muchine_water_triaxial_set.get_Move_Time());
        click(screen, R.id.TriaxialPageCloseBtn);
        // Closing removes the screen's fragment, so it can no longer be found by its tag.
        assertTrue(fragment("fragment_export_base") == null);
    }

    @Test
    public void waterModeSwitchesAndWritesTheWaitTime() {
        heater.waitTime = 260;
        click(export(1), R.id.GoSetWaterMode);
        View screen = screen();
        assertEquals("260", text(screen, R.id.waitTime_input));
        assertEquals("1", text(screen, R.id.mode));
        // In mode 1 the wait time field is hidden; switching to mode 2 shows it with the value
        // already read.
        assertFalse(screen.findViewById(R.id.waitTime_input).isShown());
        click(screen, R.id.mode_2);
        Phone.wait(1000);
        assertEquals("2", text(screen, R.id.mode));
        assertTrue(screen.findViewById(R.id.waitTime_input).isShown());
        assertEquals("260", text(screen, R.id.waitTime_input));
        // An out-of-range wait time shows Error_7, and the next write with 500 succeeds.
        write(screen, R.id.waitTime_input, "65536", R.id.Write_Wait_Time_Btn);
        assertTrue(showing(R.string.Error_7));
        write(screen, R.id.waitTime_input, "500", R.id.Write_Wait_Time_Btn);
        assertTrue(showing(R.string.Chose_12));
        Phone.wait(1000);
        assertEquals(500, heater.waitTime);
        click(screen, R.id.mode_close);
        Phone.wait(1000);
        // Closing sets mode 0 and hides the wait time field again.
        assertEquals("0", text(screen, R.id.mode));
        assertFalse(screen.findViewById(R.id.waitTime_input).isShown());
    }

    @Test
    public void calibrationShowsChecksAndWrites() {
        View page = export(2);
        waitFor(() -> !sent(0xAD).isEmpty(), 5000); // the main page's power-limit read, whose answer toasts
        Phone.wait(500);
        assertEquals("40", text(page, R.id.set_start_temp));
        assertEquals("300", text(page, R.id.set_time));
        assertEquals("600", text(page, R.id.set_pwm_time));
        assertEquals(app.getString(R.string.Open), text(page, R.id.set_onoff));
        // Counting 0xCC frames now lets the check below confirm that the rejected attempts sent
        // nothing.
        int before = sent(0xCC).size();
        write(page, R.id.set_pwm, "16", R.id.ModifyBtn);
        assertEquals(app.getString(R.string.Error_15), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        enter(page, R.id.set_pwm, "10");
        // With the power value fixed, a bad PWM time gives exactly one more toast, also Error_15.
        write(page, R.id.set_pwm_time, "65536", R.id.ModifyBtn);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.Error_15), ShadowToast.getTextOfLatestToast());
        enter(page, R.id.set_pwm_time, "600");
        click(page, R.id.set_onoff);
        // Item 0 of the on/off list switches calibration to Close, which the heater stores as 0.
        pick(0);
        assertEquals(app.getString(R.string.Close), text(page, R.id.set_onoff));
        write(page, R.id.set_pwm, "12", R.id.ModifyBtn);
        Phone.wait(1000);
        // Exactly one 0xCC frame arrives, from the single accepted write.
        assertEquals(before + 1, sent(0xCC).size());
        assertEquals(0, heater.calibration);
        assertEquals(12, heater.power);
        // The time field was not edited, so the heater stores its shown value of 300.
        assertEquals(300, heater.time);
        assertEquals(app.getString(R.string.Chose_12), ShadowToast.getTextOfLatestToast());
        // An empty field is rejected with the same error as an out-of-range value.
        write(page, R.id.set_time, "", R.id.ModifyBtn);
        assertEquals(app.getString(R.string.Error_15), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void triaxialTimingChecksEachValueWritesAndReadsBack() {
        View page = export(3);
        heater.send(bytes(0x5B, 0xA6, 1, 10, 3, 20, 2, 30, 0x5D)); // the answer to a write made before this screen opened
        Phone.wait(100);
        assertTrue(showing(R.string.WriteTriaxialSuccess));
        // The success dialog is dismissed so later calls to showing do not find it.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals("10", text(page, R.id.SamplingTime));
        assertEquals("30", text(page, R.id.WriteTriaxial_StartTime));
        assertEquals(app.getString(R.string.Open), text(page, R.id.Buzzer_Alarm_Status));
        int[] fields = {R.id.SamplingTime, R.id.WriteTriaxial_AmountOfChange, R.id.WriteTriaxial_StopAmountOfChange,
                R.id.WriteTriaxial_StopTime, R.id.WriteTriaxial_StartTime};
        String[] bad = {"51", "0", "64", "256", "-1"};
        int[] errors = {R.string.WriteTriaxialTimeError, R.string.WriteTriaxialAmountOfChangeError,
                R.string.WriteTriaxialStopAmountOfChangeError, R.string.WriteTriaxialStopTimeError, R.string.WriteTriaxialStartTimeError};
        eachRejected(page, fields, bad, errors);
        // "99999999999" is larger than a Java int can hold, and it is still rejected with the
        // stop-time error rather than failing.
        eachRejected(page, new int[]{R.id.WriteTriaxial_StopTime}, new String[]{"99999999999"}, new int[]{R.string.WriteTriaxialStopTimeError});
        // Zero is accepted for the stop time, and the value is stored both on the heater and in
        // global state.
        enter(page, R.id.WriteTriaxial_StopTime, "0");
        click(page, R.id.WriteBtn);
        Phone.wait(1500);
        assertTrue(showing(R.string.WriteTriaxialSuccess));
        assertEquals(0, heater.stopTime);
        assertEquals(0, global.page_2.get_WriteTriaxial_StopTime());

        heater.inRange = false; // the link drops before the write is answered
        // performClick is used directly instead of click, so the clock does not advance before the
        // progress dialog is checked.
        page.findViewById(R.id.WriteBtn).performClick();
        assertTrue(showing(R.string.Setting));
        // When the link drops, the progress dialog closes even though no answer came.
        heater.drop();
        Phone.wait(100);
        assertFalse(showing(R.string.Setting));
    }
}
