/*
 * Drives login and connection handling end to end. HeaterApp's helpers enter the code, wait for
 * dialogs and look up fragments, while the heater object records every frame the app writes in
 * received and pushes notification bytes through send. Phone.wait advances time, so reconnects,
 * heartbeats and the ten-setting read all run within a test. Each test starts with logIn or
 * enterCode, because the app reads nothing until a code has gone out.
 */
package com.cyrelio.XThrusterLite.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.HeaterApp;
import com.cyrelio.XThrusterLite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Phone;

public class LoginTest extends HeaterApp {

    @Test
    public void logInReadsTheTenSettingsAndOpensTheMainPage() {
        shadowOf(heater.bluetoothDevice()).setBondState(BluetoothDevice.BOND_NONE); // asked once to bond
        enterCode("1234");
        waitFor(() -> showing(R.string.Reading), 5000);
        heater.send(new byte[]{0x5B}); // a notification with only a frame's first byte
        // The first frame the heater received is the login. Bytes 1 to 9 are compared, which
        // leaves out byte 0, the frame's start marker.
        byte[] login = heater.received.get(0);
        assertEquals("[-95, 1, 2, 3, 4, 5, 6, 7, 8]", Arrays.toString(Arrays.copyOfRange(login, 1, 10)));
        // Reading the settings takes several round trips, so up to 20 s is allowed before the Main
        // fragment resumes.
        waitFor(() -> fragment("Main") != null && fragment("Main").isResumed(), 20000);
        assertFalse(showing(R.string.Reading));
        assertEquals("Heater-01", ((TextView) activity.findViewById(R.id.DeviceName)).getText().toString());
        // Each assertion below checks a value from one of the heater's answers after it has been
        // stored in a global field or a page's settings object.
        assertEquals(2860, global.icType);
        assertEquals("60.5", global.mAppModifyNumber);
        assertEquals(10, global.page_2.get_SamplingTime());
        assertEquals(40, global.muchine_water_triaxial_set.get_Move_Time());
        assertEquals(300, global.muchine_water_mode_set.get_waitTime());
        assertEquals(-0.25f, global.muchine_ntc_mode.get_c(), 0);
        assertEquals(1500, global.muchineSetUpPageTwo.get_IdleSpeed());
        assertEquals("0326", global.export_password);
        assertEquals("SN0001", global.serial_number);
        assertEquals("40", global.start_temp);
        assertEquals(1.5, global.muchineSetUpPageTwo.get_HightWaterSlop(), 0);
        assertEquals(3600, global.muchineSetUpPageTwo.get_SeeWaterTime());
    }

    @Test
    public void aCodeNotOfFourCharactersSendsNothing() {
        // Three characters fail the four-character check before any connection is made, so nothing
        // is written and the link stays down.
        enterCode("123");
        assertTrue(showing(R.string.PasswordSetError));
        assertTrue(heater.received.isEmpty());
        assertFalse(heater.connected());
    }

    @Test
    public void aRefusedCodeDisconnectsAndSaysSo() {
        // The heater refuses this code. The app then shows Loading_Fail and disconnects without
        // ever adding the Main fragment.
        enterCode("9999");
        waitFor(() -> showing(R.string.Loading_Fail), 5000);
        assertFalse(heater.connected());
        assertNull(fragment("Main"));
    }

    @Test
    public void aDroppedLinkConnectsAgainUpToTenTimes() {
        logIn();
        // While the heater is in range, a dropped link is connected again within 100 ms and the
        // reload dialog shows.
        heater.drop();
        Phone.wait(100);
        assertTrue(showing(R.string.ReLoadingText));
        assertTrue(heater.connected());

        // Out of range, every reconnect fails and causes another attempt. The GATT count is taken
        // after 60 s, and a further 60 s must add none, which proves that the retries have
        // stopped.
        heater.inRange = false;
        heater.drop();
        Phone.wait(60000);
        int attempts = shadowOf(heater.bluetoothDevice()).getBluetoothGatts().size();
        Phone.wait(60000);
        assertEquals(attempts, shadowOf(heater.bluetoothDevice()).getBluetoothGatts().size());
        assertEquals(1 + 11, attempts); // the login, then one connect for each drop while Loading_Number <= 10
    }

    @Test
    public void settingsAnsweredBeforeAllTenShowInitError() {
        enterCode("1234");
        waitFor(() -> showing(R.string.Reading), 5000);
        // An answer to a 0xB9 frame arrives while the settings are still being read. The app
        // reports init_error, and confirming that dialog starts a reload.
        heater.send(heater.answer(frame(0xB9)));
        Phone.wait(10);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.init_error), shadowOf(error).getMessage());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(10);
        assertTrue(showing(R.string.ReLoadingText));
    }

    @Test
    public void heartbeatsAreReassembledAndAveragedInTens() {
        logIn();
        // Ten seconds of heartbeats add exactly one averaged point to each series, and the chart
        // arrays are rebuilt to the same length as TempData.
        int points = global.TempData.size();
        heater.temperature = 70;
        Phone.wait(10000);
        assertEquals(points + 1, global.TempData.size());
        assertEquals(points + 1, global.VoltageData.size());
        assertEquals(global.TempData.size(), global.TempData_ToArray.length);
        assertEquals(global.TempData.size(), global.TimeData_ToArray.length);
        assertEquals("24.0", global.mAppVoltageNumber);

        // The 20-byte heartbeat is placed at offset 3, after a lone 0x5B. It is then split across
        // two notifications: bytes 0 to 11 hold the false start and the beat's first nine bytes,
        // so the voltage stays at 24.0. The remaining 11 bytes complete the frame, and with
        // rawVoltage 520 the shown voltage becomes 20.0.
        heater.rawVoltage = 520;
        byte[] beat = heater.answer(frame(0xA2));
        byte[] falseStartThenBeat = new byte[23];
        falseStartThenBeat[0] = 0x5B;
        System.arraycopy(beat, 0, falseStartThenBeat, 3, 20);
        heater.send(Arrays.copyOfRange(falseStartThenBeat, 0, 12));
        assertEquals("24.0", global.mAppVoltageNumber);
        heater.send(Arrays.copyOfRange(falseStartThenBeat, 12, 23));
        assertEquals("20.0", global.mAppVoltageNumber);
    }

    @Test
    public void theExportPasswordOpensTheExportPages() {
        logIn();
        click(R.id.export_btn);
        // A wrong export code shows password_error and opens nothing. The right code opens
        // fragment_base, and BackBtn closes it again.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("1111");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(100);
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("fragment_base"));

        click(R.id.export_btn);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("0326");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(100);
        assertTrue(fragment("fragment_base").isResumed());
        click(R.id.BackBtn);
        assertNull(fragment("fragment_base"));

        click(R.id.export_btn);
        answer("0326");
        // FragmentPagerAdapter tags each page "android:switcher:" followed by the pager id and the
        // position, so this tag finds the export pager's first page.
        View page = fragment("android:switcher:" + R.id.exportviewPager + ":0").getView();
        assertTrue(page.isShown());
        assertEquals("30", text(page, R.id.SetBuzzerTimeText));
    }

    @Test
    public void theWebsiteLinkOpensItsAddress() {
        logIn();
        click(R.id.office_web_btn);
        // The website button starts an ACTION_VIEW intent that carries the site's address as its
        // data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.product-home.example", view.getDataString());
    }

    @Test
    public void recreatingBringsBackTheAddressSeriesAndCode() {
        logIn();
        // Twenty seconds of heartbeats give at least two averaged points, one for every 10 s.
        Phone.wait(20000);
        ArrayList<Double> series = new ArrayList<>(global.TempData);
        assertTrue(series.size() >= 2);
        // After recreation, the address, the code and the recorded series survive, and the new
        // series must begin with the old points. A fresh settings read then runs without showing
        // the reload dialog.
        activity = controller.recreate().get();
        Phone.wait(100);
        assertEquals("00:11:22:33:44:55", global.BluetoothAddress);
        assertEquals("12345678", global.LoadingPage_Password);
        assertEquals(series, global.TempData.subList(0, series.size()));
        assertEquals(global.VoltageData.size(), global.TempData.size());
        waitFor(() -> showing(R.string.Reading), 5000);
        waitFor(() -> !showing(R.string.Reading), 20000);
        assertFalse(showing(R.string.ReLoadingText));
        assertTrue(page(0).isShown());
    }

    @Test
    public void closingDisconnectsAndUnbinds() {
        logIn();
        // A full shutdown must disconnect the heater and unbind exactly one service connection.
        controller.pause().stop().destroy();
        assertFalse(heater.connected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Builds a 20-byte request with '[' at byte 0, the command at byte 1, ']' at byte 19 and zeros
     * in between. heater.answer turns it into the matching reply.
     */
    static byte[] frame(int command) {
        byte[] frame = new byte[20];
        frame[0] = '[';
        frame[1] = (byte) command;
        frame[19] = ']';
        return frame;
    }
}
