/*
 * A plain stand-in for the Bluetooth LE water heater (a device), for runs under Robolectric. It
 * is no model of the real heater: it is in range as one bonded Bluetooth device with a name and an
 * address, answers the app's scans with an advertisement of UUID_LOST_SERVICE, accepts the app's
 * connection through Robolectric's Bluetooth shadows, offering UUID_LOST_SERVICE with its write
 * and notify characteristics, and answers each 20-byte frame the app writes from the plain values
 * below, keeping what is written to it (the frames as ../shared/HEATER.md reads them off the app).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrelio.XThrusterLite.DataSave.UUIDUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Heater {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int GATT_ERROR = 133, GATT_CONN_TIMEOUT = 8;

    public String name;
    public final String address;
    /** The four digits a user logs in with; the app sends them followed by 5, 6, 7, 8. */
    public String code;
    public boolean inRange = true;

    // What the login answer (A1) tells.
    public int hardwareVersion = 9, setTemperature = 60, mode = 1, tenths = 5, k = 3, device = 0;
    public boolean chip2860 = true;
    // Triaxial timing (A6) and water triaxial (AF).
    public int sampling = 10, amount = 3, stopTime = 20, stopAmount = 2, startTime = 30;
    public int waterSampling = 10, waterAmount = 5, moveTime = 40;
    // Water mode (C5) and NTC (C7).
    public int waterMode = 1, waitTime = 300;
    public float ntcB = 1.5f, ntcC = -0.25f;
    public int beforeCorrection = 2, afterCorrection = -1;
    // Settings (C0 and B9).
    public int bluetoothOnOff = 600, bluetoothSwitch = 120, tempLimit2 = 35, buzzerTime = 30, idleSpeed = 1500;
    public int highSlope = 150, seeWaterTime = 3600, waterPower = 128, led = 1, powerDoor = 0, buzzer = 1;
    public int waterSum = 500, tempLimit = 55, lowSlope = 75;
    public String exportPassword = "0326", serial = "SN0001";
    // The power limit (AD), the watch slope in hundredths (C4), and whether a water refill (B1) fails.
    public int powerLimit = 40, watchSlope = 350;
    public boolean refillFails = false;
    // Calibration (CC).
    public int calibration = 1, startTemp = 40, change = 5, time = 300, power = 10, powerTime = 600;

    // The live readings each heartbeat (A2) answers with.
    public int status = 1, temperature = 60, inlet = 20, level = 1, heating = 1, x = 2, y = -3, z = 1;
    public int variance = 12, sn = 7;
    public int rawVoltage = 623, outputPower = 128;
    public int[] errors = {0, 0, 0};

    /** Every frame the app has written to the heater, in order. */
    public final List<byte[]> received = new ArrayList<>();

    final BluetoothDevice bluetoothDevice;
    private final BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifier;
    private Link link;

    public Heater(Context context, String name, String address, String code) {
        this.name = name;
        this.address = address;
        this.code = code;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        bluetoothDevice = adapter.getRemoteDevice(address);
        shadowOf(bluetoothDevice).setName(name);
        shadowOf(bluetoothDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(this::connecting);
    }

    /** Answers each scan that is running now with this heater's advertisement, when in range. */
    public void answerScans() {
        if (!inRange) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(bluetoothDevice, -60, advertisement());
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

    /** The app's connectGatt: out of range the attempt times out, else the link comes up. */
    private void connecting(BluetoothGatt gatt) {
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        if (!inRange) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED), 1000);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UUIDUtils.UUID_LOST_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(UUIDUtils.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifier = new BluetoothGattCharacteristic(UUIDUtils.READ_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writer);
        service.addCharacteristic(notifier);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifier);
        this.gatt = gatt;
        this.notifier = notifier;
        link = new Link(app);
        shadowOf(gatt).setGattCallback(link);
        shadowOf(gatt).notifyConnection(address);
    }

    /** The heater drops the link, as when it goes out of range. */
    public void drop() {
        link.onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
    }

    public BluetoothDevice bluetoothDevice() {
        return bluetoothDevice;
    }

    public boolean connected() {
        return link != null && link.up;
    }

    /** Sends bytes to the app as one notification on the notify characteristic. */
    public synchronized void send(byte[] bytes) {
        notifier.setValue(bytes);
        link.app.onCharacteristicChanged(gatt, notifier, bytes);
    }

    /** Stands between the shadow and the app's callback: answers each written frame. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        boolean up = true;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!up) {
                    return; // already down: the shadow's disconnect() calls back again
                }
                up = false;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            byte[] reply = answer(characteristic.getValue().clone());
            if (reply != null && up) {
                send(reply);
            }
        }
    }

    /** The heater's answer to one frame, or null where it answers nothing. */
    public synchronized byte[] answer(byte[] in) {
        received.add(in);
        byte[] out = new byte[20];
        out[0] = '[';
        out[1] = in[1];
        out[19] = ']';
        int command = in[1] & 0xff;
        if (WRITES.contains(command)) {
            keep(command, in);
            out[2] = 0;
            System.arraycopy(in, 2, out, 3, 16);
            return out;
        }
        switch (command) {
            case 0xAE: // restart: the heater comes back with its login answer
                out[1] = (byte) 0xA1;
                accepted(out);
                return out;
            case 0xB1: // water reset: the heater answers when the refill ends
                out[1] = (byte) 0xC6;
                out[2] = (byte) (refillFails ? 1 : 0);
                return out;
            case 0xC4:
                putLow(out, 3, 2, watchSlope);
                return out;
            case 0xCB: // heater reset
                errors = new int[]{0, 0, 0};
                return null;
            case 0xA3:
                setTemperature = (in[2] & 0xff) << 8 | (in[3] & 0xff);
                mode = in[4];
                tenths = in[5];
                device = in[6];
                return in.clone();
            case 0xAD:
                if (in[2] == 1) {
                    powerLimit = in[3] & 0xff;
                }
                put(out, 2, in[2], powerLimit);
                return out;
            case 0xA1: {
                String sent = "";
                for (int i = 2; i < 10; i++) {
                    sent += in[i];
                }
                boolean accepted = sent.equals(code + "5678");
                out[2] = (byte) (accepted ? 0 : 1);
                if (accepted) {
                    accepted(out);
                }
                return out;
            }
            case 0xA2:
                put(out, 2, status, temperature >> 8, temperature, setTemperature, inlet, level, heating);
                put(out, 9, x, y, z, rawVoltage >> 8, rawVoltage, errors[0], errors[1], errors[2], outputPower, tenths);
                return out;
            case 0xA6:
                if (in[2] == 1) {
                    sampling = in[3] & 0xff;
                    amount = in[4] & 0xff;
                    stopTime = in[5] & 0xff;
                    stopAmount = in[6] & 0xff;
                    startTime = in[7] & 0xff;
                }
                put(out, 2, in[2], sampling, amount, stopTime, stopAmount, startTime);
                return out;
            case 0xAF:
                if (in[2] == 1) {
                    waterSampling = in[3] & 0xff;
                    waterAmount = in[4] & 0xff;
                    moveTime = in[7] & 0xff;
                }
                put(out, 2, in[2], waterSampling, waterAmount);
                put(out, 7, moveTime);
                return out;
            case 0xC5: // [2] 4 reads, 0..2 sets the mode, 3 the wait time
                if (in[2] == 3) {
                    waitTime = low(in, 3, 2);
                } else if (in[2] != 4) {
                    waterMode = in[2];
                }
                put(out, 3, waterMode, waitTime, waitTime >> 8);
                return out;
            case 0xC7: // [2] 0 writes RAM, 1 Flash, 2 reads; a write answers where it went
                if (in[2] != 2) {
                    ntcB = Float.intBitsToFloat(low(in, 7, 4));
                    ntcC = Float.intBitsToFloat(low(in, 11, 4));
                }
                out[3] = (byte) (in[2] == 2 ? 1 : in[2]);
                putLow(out, 4, 4, 0);
                putLow(out, 8, 4, Float.floatToIntBits(ntcB));
                putLow(out, 12, 4, Float.floatToIntBits(ntcC));
                put(out, 16, beforeCorrection, afterCorrection);
                return out;
            case 0xC8: // a test-mode reading
                put(out, 2, x, y, z, variance, sn, status);
                return out;
            case 0xC0:
                putLow(out, 3, 2, bluetoothOnOff);
                putLow(out, 5, 2, bluetoothSwitch);
                put(out, 7, tempLimit2, buzzerTime, idleSpeed, idleSpeed >> 8);
                return out;
            case 0xCA: // [2] 0 reads; a write carries the password from [2] on
                if (in[2] != 0) {
                    exportPassword = new String(in, 2, 17, StandardCharsets.US_ASCII).replace("\0", "");
                }
                text(out, 3, exportPassword);
                return out;
            case 0xC9:
                text(out, 2, serial);
                return out;
            case 0xCC:
                if (in[2] == 1) {
                    calibration = in[3];
                    startTemp = in[4] & 0xff;
                    change = in[5] & 0xff;
                    time = low(in, 6, 2);
                    power = in[8] & 0xff;
                    powerTime = low(in, 9, 2);
                }
                put(out, 2, in[2], calibration, startTemp, change, time, time >> 8, power, powerTime, powerTime >> 8);
                return out;
            case 0xBA:
                text(out, 3, name);
                return out;
            case 0xB9:
                putLow(out, 3, 2, highSlope);
                putLow(out, 5, 4, seeWaterTime);
                put(out, 9, waterPower, led, powerDoor, buzzer, waterSum, waterSum >> 8, tempLimit, lowSlope, lowSlope >> 8);
                return out;
            default:
                return null;
        }
    }

    /** What an accepted login answer (A1) tells. */
    private void accepted(byte[] out) {
        put(out, 3, hardwareVersion, setTemperature, mode, tenths);
        put(out, 10, k, device);
        if (chip2860) {
            put(out, 12, 0xaa, 0xbb, 0xcc, 0xdd);
        }
    }

    /** The one-value writes: the value from [2] on, low byte first; answered one place later. */
    static final java.util.Set<Integer> WRITES = new java.util.HashSet<>(java.util.Arrays.asList(
            0xB0, 0xB2, 0xB3, 0xB4, 0xB5, 0xB6, 0xB7, 0xB8, 0xBB, 0xBC, 0xBD, 0xBE, 0xBF, 0xC1, 0xC2, 0xC3, 0xCD));

    private void keep(int command, byte[] in) {
        int value = low(in, 2, 4);
        switch (command) {
            case 0xB0: lowSlope = value & 0xffff; break;
            case 0xB2: name = new String(in, 2, 17, StandardCharsets.US_ASCII).replace("\0", ""); break;
            case 0xB3: code = "" + in[2] + in[3] + in[4] + in[5]; break;
            case 0xB4: seeWaterTime = value; break;
            case 0xB5: waterPower = value & 0xff; break;
            case 0xB6: led = value & 0xff; break;
            case 0xB7: powerDoor = value & 0xff; break;
            case 0xB8: buzzer = value & 0xff; break;
            case 0xBB: bluetoothOnOff = value & 0xffff; break;
            case 0xBC: bluetoothSwitch = value & 0xffff; break;
            case 0xBD: waterSum = value & 0xffff; break;
            case 0xBE: tempLimit = value & 0xff; break;
            case 0xBF: highSlope = value & 0xffff; break;
            case 0xC1: tempLimit2 = value & 0xff; break;
            case 0xC2: buzzerTime = value & 0xff; break;
            case 0xC3: idleSpeed = value & 0xffff; break;
            case 0xCD: k = value & 0xff; break;
        }
    }

    /** The value of count bytes from at, low byte first. */
    private static int low(byte[] frame, int at, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            value = value << 8 | (frame[at + i] & 0xff);
        }
        return value;
    }

    private static void put(byte[] frame, int at, int... values) {
        for (int value : values) {
            frame[at++] = (byte) value;
        }
    }

    private static void putLow(byte[] frame, int at, int count, int value) {
        for (int i = 0; i < count; i++) {
            frame[at + i] = (byte) (value >> (8 * i));
        }
    }

    private static void text(byte[] frame, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, frame, at, Math.min(bytes.length, 19 - at));
    }
}
