/*
 * Tests the five main pager pages after login. It checks the home page's values and heartbeat
 * updates, its writes and pickers, the temperature, sensitivity and mode design screens, logging
 * out, the name and code page, the status and readings pages, and a restart that reconnects.
 * Frames are checked with head and bytes, which ExportPagesTest reuses. Heater fields set before
 * logIn, or between waits, shape the answers and heartbeats that follow.
 */
package com.cyrelio.XThrusterLite.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.HeaterApp;
import com.cyrelio.XThrusterLite.R;
import com.cyrelio.XThrusterLite.Service.BluetoothService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

import standin.Phone;

public class MainPagesTest extends HeaterApp {

    /**
     * Skips byte 0, the start marker, and returns length bytes from byte 1 with the command first.
     * For example, head(frame, 3) gives bytes 1 to 3.
     */
    static byte[] head(byte[] frame, int length) {
        return Arrays.copyOfRange(frame, 1, 1 + length);
    }

    /**
     * Narrows each int to a byte, so that commands above 127 can be written as they are. 0xC3
     * becomes -61, which matches the sent frame's byte.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void homeShowsTheLoginValuesAndEachHeartbeat() {
        logIn();
        View home = page(0);
        assertEquals("A", text(home, R.id.device));
        assertEquals(app.getString(R.string.Chose_3), text(home, R.id.SetRisingTemperature));
        assertEquals("60.5", text(home, R.id.ModifyNumber));
        assertEquals("3", text(home, R.id.Sensitivity));
        assertEquals(app.getString(R.string.Open), text(home, R.id.BuzzerStatus));
        // After the first heartbeats the status is normal, one 0xAD frame has gone out, and pwm
        // reads 4.
        Phone.wait(2000);
        assertEquals(app.getString(R.string.HeaterStatus_1), text(home, R.id.HeaterStatus));
        assertEquals(app.getString(R.string.HeaterNomalText), text(home, R.id.HeaterStatusText));
        assertEquals(app.getString(R.string.LeveldetectionTitle_Center), text(home, R.id.OverflowStatusText));
        assertEquals(1, sent(0xAD).size());
        assertEquals(4, global.pwm);

        // Error code 1 with status 2 shows HeaterErrorText followed by ":1". Tapping it sends one
        // 0xCB frame, and the next heartbeats show the normal text again.
        heater.errors = new int[]{1, 0, 0};
        heater.status = 2;
        Phone.wait(1500);
        assertEquals(app.getString(R.string.HeaterStatus_2), text(home, R.id.HeaterStatus));
        assertEquals(app.getString(R.string.HeaterErrorText) + ":1", text(home, R.id.HeaterStatusText));
        click(home, R.id.HeaterStatusText);
        Phone.wait(1500);
        assertEquals(1, sent(0xCB).size());
        assertEquals(app.getString(R.string.HeaterNomalText), text(home, R.id.HeaterStatusText));
    }

    @Test
    public void writeSendsBuzzerSensitivityAndTemperature() {
        logIn();
        View home = page(0);
        // Modify writes the buzzer with 0xB8, the sensitivity with the second 0xA6 (login sent the
        // first), and the temperature with 0xA3. 60.5 goes out as 60, then 5 after the 1.
        click(home, R.id.ModifyBtn);
        Phone.wait(1500);
        assertArrayEquals(bytes(0xB8, 1), head(sent(0xB8).get(0), 2));
        assertArrayEquals(bytes(0xA6, 1, 10, 3, 20, 2, 30), head(sent(0xA6).get(1), 7));
        assertArrayEquals(bytes(0xA3, 0, 60, 1, 5, 0), head(sent(0xA3).get(0), 6));
        assertEquals(app.getString(R.string.Chose_16), ShadowToast.getTextOfLatestToast());

        // A blank temperature stops at the InputTempError toast.
        enter(home, R.id.ModifyNumber, "");
        click(home, R.id.ModifyBtn);
        assertEquals(app.getString(R.string.InputTempError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersAddTenthsAndSetTheBuzzer() {
        heater.chip2860 = false; // its heartbeats leave the shown temperature alone
        logIn();
        View home = page(0);
        Phone.wait(1500);
        // pick(3) replaces only the tenths, so 60.5 becomes 60.3.
        click(home, R.id.TempFloatSetBtn);
        pick(3);
        assertEquals("60.3", text(home, R.id.ModifyNumber));
        click(home, R.id.BuzzerStatus);
        pick(1);
        assertEquals(app.getString(R.string.Close), text(home, R.id.BuzzerStatus));
    }

    @Test
    public void temperatureScreenSwitchesModeThenSendsTheTemperature() {
        // In mode 0, the first 0xA3 frame switches the mode with zero values. The second carries
        // 45.6, set by the tens, units and tenths pickers at 4, 5 and 6.
        heater.mode = 0;
        logIn();
        click(page(0), R.id.ModifyNumber);
        View screen = fragment("fragment_base").getView();
        NumberPicker tens = screen.findViewById(R.id.numPicker1);
        assertEquals(2, tens.getValue());
        tens.setValue(4);
        ((NumberPicker) screen.findViewById(R.id.numPicker2)).setValue(5);
        ((NumberPicker) screen.findViewById(R.id.numPicker3)).setValue(6);
        click(screen, R.id.btn_send);
        assertNull(fragment("fragment_base"));
        Phone.wait(2000);
        assertArrayEquals(bytes(0xA3, 0, 0, 1, 0, 0), head(sent(0xA3).get(0), 6));
        assertArrayEquals(bytes(0xA3, 0, 45, 1, 6, 0), head(sent(0xA3).get(1), 6));

        click(page(0), R.id.ModifyNumber);
        screen = fragment("fragment_base").getView();
        // Reopening the screen starts from the temperature that was last sent.
        assertEquals(4, ((NumberPicker) screen.findViewById(R.id.numPicker1)).getValue());
        click(screen, R.id.BackBtn);
        assertNull(fragment("fragment_base"));
    }

    @Test
    public void sensitivityScreenSendsTheLevelWithTheStoredTimings() {
        logIn();
        View home = page(0);
        click(home, R.id.Sensitivity);
        View screen = fragment("fragment_base").getView();
        NumberPicker level = screen.findViewById(R.id.numPicker1);
        // The level starts at the 3 read at login. Sending 5 changes only the level bytes of the
        // 0xA6 frame and keeps 10, 20 and 30 in place.
        assertEquals(3, level.getValue());
        level.setValue(5);
        click(screen, R.id.btn_send);
        assertEquals(app.getString(R.string.Chose_16), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("fragment_base"));
        Phone.wait(1000);
        assertArrayEquals(bytes(0xA6, 1, 10, 5, 20, 3, 30), head(sent(0xA6).get(1), 7));
        assertEquals("5", text(home, R.id.Sensitivity));
    }

    @Test
    public void modeDesignCalculatesSendsSavesAndRejectsOutOfRange() {
        logIn();
        click(page(0), R.id.ModelBtn);
        View design = fragment("fragment_base").getView();
        // Before any change, calculating shows the saved defaults, 1000 and 29.1.
        click(design, R.id.btn_cal);
        assertEquals("1000", text(design, R.id.model_get_1));
        assertEquals("29.1", text(design, R.id.model_get_2));

        // Result 1 follows output divided by count. 8000 over 4 gives 2000, 8000 over 2 gives
        // 4000, and a count of 0, taken as 1, gives 8000. Each edited field turns colorAccent.
        click(design, R.id.model_set_4);
        answer("8000");
        assertEquals("2000", text(design, R.id.model_get_1));
        assertEquals(app.getColor(R.color.colorAccent), ((TextView) design.findViewById(R.id.model_set_4)).getCurrentTextColor());
        click(design, R.id.model_set_5);
        answer("2");
        assertEquals("4000", text(design, R.id.model_get_1));
        assertEquals(app.getColor(R.color.colorAccent), ((TextView) design.findViewById(R.id.model_set_5)).getCurrentTextColor());
        click(design, R.id.model_set_5);
        answer("0"); // taken as 1, like a blank
        assertEquals("1", text(design, R.id.model_set_5));
        assertEquals("8000", text(design, R.id.model_get_1));
        click(design, R.id.model_set_5);
        answer("4");
        // With 8000 and 4 in the first option, sending shows layout_error and writes no 0xA3
        // frame.
        click(design, R.id.btn_send);
        assertEquals(View.VISIBLE, design.findViewById(R.id.layout_error).getVisibility());
        assertTrue(sent(0xA3).isEmpty());

        ((Spinner) design.findViewById(R.id.model_set_1)).setSelection(1);
        Phone.wait(100);
        assertEquals(View.GONE, design.findViewById(R.id.layout_model_set_3).getVisibility());
        assertEquals(Color.WHITE, ((TextView) design.findViewById(R.id.model_set_4)).getCurrentTextColor());
        click(design, R.id.btn_send);
        assertNull(fragment("fragment_base"));
        Phone.wait(1000);
        assertArrayEquals(bytes(0xA3, 0, 44, 1, 4, 0), head(sent(0xA3).get(0), 6));

        click(page(0), R.id.ModelBtn);
        design = fragment("fragment_base").getView();
        // Reopening restores the saved option, the output with its "cc" and the result.
        assertEquals(1, ((Spinner) design.findViewById(R.id.model_set_1)).getSelectedItemPosition());
        assertEquals("8000cc", text(design, R.id.model_set_4));
        assertEquals("44.4", text(design, R.id.model_get_2));
    }

    @Test
    public void logOutDisconnectsStopsTheHeartbeatAndEnds() {
        logIn();
        // System.exit(0) is caught by a SecurityManager that records the status and throws, so the
        // test's JVM keeps running. The original manager is put back in finally.
        SecurityManager none = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            page(0).findViewById(R.id.LogoutBtn).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(none);
        }
        assertEquals(0, exit[0]);
        // Logging out also disconnects the heater and removes both the heartbeat callback and the
        // command callback.
        assertFalse(heater.connected());
        assertFalse(BluetoothService.AddHeartPackageHandler.hasCallbacks(BluetoothService.AddHearPackageRunnable));
        assertFalse(BluetoothService.SendCmdHandler.hasCallbacks(BluetoothService.SendCmdRunnable));
    }

    @Test
    public void anUnmatchedSensitivityStillOpensItsScreen() {
        // An amount and stop amount that match no level show "error", yet the sensitivity screen
        // still opens.
        heater.amount = 1;
        heater.stopAmount = 3;
        logIn();
        View home = page(0);
        assertEquals("error", text(home, R.id.Sensitivity));
        click(home, R.id.Sensitivity);
        assertTrue(fragment("fragment_base").getView().isShown());
    }

    @Test
    public void nameAndCodePageShowsAndWritesThem() {
        logIn();
        View names = page(1);
        // The page shows the name, code, serial number and hardware version read at login.
        assertEquals("Heater-01", text(names, R.id.SetDeviceNameEditText));
        assertEquals("1234", text(names, R.id.Check_password));
        assertEquals("SN0001", text(names, R.id.serial_number));
        assertEquals("9", text(names, R.id.HardwareVersion));
        heater.send(new byte[]{0x5B}); // a notification with only a frame's first byte
        Phone.wait(100);

        // Writing a new name and code updates both on the heater, and Check_password then shows
        // the new code.
        enter(names, R.id.SetDeviceNameEditText, "Kitchen");
        enter(names, R.id.SetPasswordEditText, "4321");
        click(names, R.id.ModifyBtn);
        Phone.wait(1000);
        assertEquals("Kitchen", heater.name);
        assertEquals("4321", heater.code);
        assertEquals("4321", text(names, R.id.Check_password));
        assertEquals(app.getString(R.string.Chose_16), ShadowToast.getTextOfLatestToast());

        // A blank name with a two-character code stops at PasswordSetError.
        enter(names, R.id.SetDeviceNameEditText, "");
        enter(names, R.id.SetPasswordEditText, "12");
        click(names, R.id.ModifyBtn);
        assertTrue(showing(R.string.PasswordSetError));
    }

    @Test
    public void statusAndReadingsFollowTheHeartbeatAndRestart() {
        logIn();
        // Errors 0, 1, 1 leave the heater normal and flag the thermostat and low liquid level. The
        // thermostat icon switches to btn_erroe.
        heater.errors = new int[]{0, 1, 1};
        View status = page(2);
        Phone.wait(1500);
        assertEquals(app.getString(R.string.HeaterNomalText), text(status, R.id.HeaterStatusText));
        assertEquals(app.getString(R.string.ThermostatErrorText), text(status, R.id.ThermostatStatusText));
        assertEquals(app.getString(R.string.LiquidLevelLowErrorText), text(status, R.id.OverflowStatusText));
        ImageButton thermostat = status.findViewById(R.id.ThermostatStatusBackground);
        assertEquals(R.mipmap.btn_erroe, shadowOf(thermostat.getDrawable()).getCreatedFromResId());
        assertEquals("Voltage: 24.0V", text(status, R.id.Voltage));

        View readings = page(3);
        Phone.wait(1500);
        assertEquals("24.0V", text(readings, R.id.Voltage));
        assertTrue(text(readings, R.id.DeviceTemperature).startsWith("60."));
        assertEquals("20℃", text(readings, R.id.OutdoorTemperature));

        // The GATT count is taken first, so the reconnect after the restart can be detected. A new
        // Main fragment must then resume with a normal status.
        int connections = shadowOf(heater.bluetoothDevice()).getBluetoothGatts().size();
        Fragment main = fragment("Main");
        readings.findViewById(R.id.ResetBtn).performClick();
        assertTrue(showing(R.string.Restart));
        waitFor(() -> !showing(R.string.Restart), 3000);
        assertEquals(1, sent(0xAE).size());
        sleep(2500); // the service drops the link 2 s after the restart
        waitFor(() -> shadowOf(heater.bluetoothDevice()).getBluetoothGatts().size() > connections, 5000);
        waitFor(() -> fragment("Main") != main && fragment("Main").isResumed(), 20000);
        View home = page(0);
        Phone.wait(1500);
        assertTrue(home.isShown());
        assertEquals(app.getString(R.string.HeaterStatus_1), text(home, R.id.HeaterStatus));

        heater.inRange = false; // the link drops before the restart is answered
        page(3).findViewById(R.id.ResetBtn).performClick();
        heater.drop();
        Phone.wait(100);
        // Dropping the link closes the Restart dialog before any answer arrives.
        assertFalse(showing(R.string.Restart));
    }

    @Test
    public void pageFourShowsItsLayout() {
        logIn();
        // The last page only shows its layout, whose first child holds the Page4Text string.
        assertEquals(app.getString(R.string.Page4Text), ((TextView) ((android.view.ViewGroup) page(4)).getChildAt(0)).getText().toString());
    }
}
