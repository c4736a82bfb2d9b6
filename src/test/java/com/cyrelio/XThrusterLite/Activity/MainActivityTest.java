/*
 * Covers the device search screen that opens first. It checks the location permission prompt, the
 * automatic search on a later start, the dialogs shown when Bluetooth or location is off, and the
 * close when no adapter exists. It also checks that search results hold one entry per heater, that
 * the terms dialogs show their texts, and that picking a heater opens the login fragment. The
 * heater object answers scans only while inRange is true.
 */
package com.cyrelio.XThrusterLite.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.provider.Settings;
import android.widget.ListView;

import com.cyrelio.XThrusterLite.HeaterApp;
import com.cyrelio.XThrusterLite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class MainActivityTest extends HeaterApp {

    /**
     * The list that search results fill, one entry per heater.
     */
    ListView list() {
        return activity.findViewById(R.id.BluetoothDeviceList);
    }

    /**
     * The system Bluetooth adapter, whose shadow shows the LE scan callbacks that are currently
     * registered.
     */
    BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void openShowsTheListAndAsksForLocationFirst() {
        // With the permissions denied, the app first explains why location is needed. Only the
        // positive button then requests the permission.
        shadowOf(app).denyPermissions(Phone.PERMISSIONS);
        open();
        assertTrue(list().isShown());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.title_location_permission), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(100);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void laterStartSearchesByItself() {
        // The first open starts no scan. Once a search has run, the next open starts scanning
        // without a click.
        open();
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        search();
        open();
        assertFalse(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothOffOffersItsSettings() {
        Phone.bluetooth(app, false);
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.BlueNotConnectCheckButton).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationOffOffersItsSettings() {
        Phone.location(app, false);
        open();
        ShadowDialog.getLatestDialog().findViewById(R.id.NonLocationCheckButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noBluetoothSaysSoAndCloses() {
        // Without Bluetooth support, creating the activity shows a toast and finishes at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void searchListsEachHeaterOnceAndClearsOnTheNext() {
        open();
        click(R.id.ReseachBtn);
        assertEquals(app.getString(R.string.SearchTextTitle), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // Two rounds of scan answers still leave one entry, because a heater already listed is not
        // added again. Each entry shows the name, then CR LF, then the address.
        heater.answerScans();
        heater.answerScans();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("Heater-01\r\n00:11:22:33:44:55", list().getAdapter().getItem(0));
        // The search dialog closes by itself after ten seconds.
        Phone.wait(10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A new search empties the list first, so with no heater in range it stays empty.
        heater.inRange = false;
        click(R.id.ReseachBtn);
        assertEquals(0, list().getCount());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void termsShowTheirTextsAndClose() {
        open();
        // Each pair holds a button id and the string its dialog must show.
        int[][] terms = {{R.id.Agreement, R.string.content_agreement}, {R.id.Privacy, R.string.content_privacy}};
        for (int[] term : terms) {
            click(term[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(term[1]), shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.wait(100);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void pickingAHeaterOpensTheLoginAndCloseReturns() {
        open();
        search();
        // Picking the first entry stores its address globally and shows the login fragment, which
        // is tagged "MainActivity".
        shadowOf(list()).performItemClick(0);
        Phone.wait(100);
        assertEquals("00:11:22:33:44:55", global.BluetoothAddress);
        assertTrue(fragment("MainActivity").getView().isShown());
        click(R.id.CloseBtn);
        assertNull(fragment("MainActivity"));
    }
}
