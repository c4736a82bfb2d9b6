package com.cyrelio.XThrusterLite.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.ListView;

import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;
import com.cyrelio.XThrusterLite.Fragment.Fragment_Muchine_Loading;
import com.cyrelio.XThrusterLite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Heater;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    Heater heater;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.ready(app);
        heater = new Heater(app, "Heater-01", "00:11:22:33:44:55", "1234");
    }

    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.wait(100);
        return activity;
    }

    ListView list(MainActivity activity) {
        return activity.findViewById(R.id.BluetoothDeviceList);
    }

    void search(MainActivity activity) {
        activity.findViewById(R.id.ReseachBtn).performClick();
        Phone.wait(100);
        heater.answerScans();
    }

    @Test
    public void openShowsTheListAndAsksForLocationFirst() {
        shadowOf(app).denyPermissions(Phone.PERMISSIONS);
        MainActivity activity = open();
        assertTrue(list(activity).isShown());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_location_permission), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(100);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void laterStartSearchesByItself() {
        MainActivity first = open();
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        search(first);
        Phone.wait(10000);
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.wait(100);
        assertFalse(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothOffOffersItsSettings() {
        Phone.bluetooth(app, false);
        MainActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.BlueNotConnectCheckButton).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationOffOffersItsSettings() {
        Phone.location(app, false);
        MainActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.NonLocationCheckButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noBluetoothSaysSoAndCloses() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void searchListsEachHeaterOnceAndClearsOnTheNext() {
        MainActivity activity = open();
        search(activity);
        assertEquals(app.getString(R.string.SearchTextTitle), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        heater.answerScans();
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Heater-01\r\n00:11:22:33:44:55", list(activity).getAdapter().getItem(0));
        Phone.wait(10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        heater.inRange = false;
        search(activity);
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void termsShowTheirTextsAndClose() {
        MainActivity activity = open();
        int[][] terms = {{R.id.Agreement, R.string.content_agreement}, {R.id.Privacy, R.string.content_privacy}};
        for (int[] term : terms) {
            activity.findViewById(term[0]).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(term[1]), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.wait(100);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void pickingAHeaterOpensTheLoginAndCloseReturns() {
        MainActivity activity = open();
        search(activity);
        Phone.wait(10000);
        shadowOf(list(activity)).performItemClick(0);
        Phone.wait(100);
        assertEquals("00:11:22:33:44:55", ((GlobalVariable) app).BluetoothAddress);
        Fragment_Muchine_Loading login = (Fragment_Muchine_Loading) activity.getSupportFragmentManager().findFragmentByTag("MainActivity");
        assertTrue(login.getView().isShown());
        login.getView().findViewById(R.id.CloseBtn).performClick();
        Phone.wait(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MainActivity"));
    }

    android.bluetooth.BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
