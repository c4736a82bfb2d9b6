/*
 * A plain stand-in for the Bluetooth LE water heater (a device), for runs under Robolectric. It
 * is no model of the real heater: it is in range as one Bluetooth device with a name and an
 * address, and answers the app's scans with an advertisement of UUID_LOST_SERVICE through
 * Robolectric's Bluetooth shadows.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.cyrelio.XThrusterLite.DataSave.UUIDUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Heater {
    public final String name;
    public final String address;
    public boolean inRange = true;
    final BluetoothDevice device;
    private final BluetoothAdapter adapter;

    public Heater(Context context, String name, String address) {
        this.name = name;
        this.address = address;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
    }

    /** Answers each scan that is running now with this heater's advertisement, when in range. */
    public void answerScans() {
        if (!inRange) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, advertisement());
        }
    }

    /** The scan record: the complete list of 128-bit service UUIDs, then the complete name. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 17).put((byte) 0x07);
        record.putLong(UUIDUtils.UUID_LOST_SERVICE.getLeastSignificantBits());
        record.putLong(UUIDUtils.UUID_LOST_SERVICE.getMostSignificantBits());
        record.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return record.array();
    }
}
