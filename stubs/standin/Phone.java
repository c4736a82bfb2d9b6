/*
 * The host's part for runs under Robolectric, a stand-in for the phone: Bluetooth and location
 * turned on and the app's permissions granted, as a user leaves them before opening the app, and
 * the app's BluetoothService started for bindService, as Android starts it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.cyrelio.XThrusterLite.Service.BluetoothService;

import org.robolectric.Robolectric;

import java.time.Duration;

public class Phone {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET};

    public static void ready(Application app) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        bluetooth(app, true);
        location(app, true);
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
    }

    public static void bluetooth(Application app, boolean on) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    public static void location(Application app, boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Lets the phone's clock run, with what is posted to the main thread. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
