package com.cyrelio.XThrusterLite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.Activity.MainActivity;
import com.cyrelio.XThrusterLite.DataSave.GlobalVariable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Heater;
import standin.Phone;

/** The phone with the heater in range, and the steps a user takes in the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class HeaterApp {
    protected Application app;
    protected GlobalVariable global;
    protected Heater heater;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void phoneAndHeater() {
        app = RuntimeEnvironment.getApplication();
        global = (GlobalVariable) app;
        Phone.ready(app);
        heater = new Heater(app, "Heater-01", "00:11:22:33:44:55", "1234");
    }

    protected MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Phone.wait(100);
        return activity;
    }

    protected void search() {
        click(R.id.ReseachBtn);
        heater.answerScans();
        Phone.wait(10000);
    }

    /** Opens the app, searches, picks the heater and enters the code on the login screen. */
    protected void enterCode(String code) {
        open();
        search();
        shadowOf((android.widget.ListView) activity.findViewById(R.id.BluetoothDeviceList)).performItemClick(0);
        Phone.wait(100);
        ((EditText) activity.findViewById(R.id.Loading_Password)).setText(code);
        click(R.id.LoadingBtn);
    }

    /** Logs in with the heater's code and waits for the main page. */
    protected void logIn() {
        enterCode(heater.code);
        waitFor(() -> fragment("Main") != null && fragment("Main").isResumed(), 20000);
    }

    /** The fragment with this tag, in the activity's manager or in the child manager of a page that holds it. */
    protected Fragment fragment(String tag) {
        return fragment(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment fragment(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment holder : manager.getFragments()) {
            if (found == null && holder.isAdded()) {
                found = fragment(holder.getChildFragmentManager(), tag);
            }
        }
        return found;
    }

    /** Whether a dialog with this title, or an alert with this message, is showing. */
    protected boolean showing(int text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            CharSequence title = shadowOf(dialog).getTitle();
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
            if (dialog.isShowing() && (app.getString(text).equals(String.valueOf(title)) || app.getString(text).equals(String.valueOf(message)))) {
                return true;
            }
        }
        return false;
    }

    /** Shows a page of the main pager, as a swipe does, and gives its view. */
    protected View page(int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        Phone.wait(100);
        return fragment("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    /** Logs in, opens the export pages with the heater's password and gives the page shown. */
    protected View export(int position) {
        logIn();
        click(R.id.export_btn);
        answer("0326");
        ((ViewPager) activity.findViewById(R.id.exportviewPager)).setCurrentItem(position);
        Phone.wait(100);
        return fragment("android:switcher:" + R.id.exportviewPager + ":" + position).getView();
    }

    /** The screen an export page has opened over itself. */
    protected View screen() {
        return fragment("fragment_export_base").getView();
    }

    /** The frames of this command the heater has received. */
    protected List<byte[]> sent(int command) {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] frame : new ArrayList<>(heater.received)) {
            if ((frame[1] & 0xff) == command) {
                frames.add(frame);
            }
        }
        return frames;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        Phone.wait(100);
    }

    protected static void enter(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Picks an item of the list dialog showing now. */
    protected static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Phone.wait(100);
    }

    /** Types into the input dialog showing now and confirms. */
    protected static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.wait(100);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + app.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
        Phone.wait(100);
    }

    /** Lets the phone run, with the threads the app starts, until the condition holds. */
    protected void waitFor(BooleanSupplier condition, int millis) {
        for (int waited = 0; !condition.getAsBoolean(); waited += 100) {
            assertTrue("waited " + millis + " ms", waited < millis);
            sleep(20);
            Phone.wait(100);
        }
    }

    protected static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
