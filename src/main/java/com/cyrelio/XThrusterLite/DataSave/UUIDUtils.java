/*
 * The Bluetooth LE UUIDs that BluetoothService scans for, writes frames to and listens on: the
 * heater's data service with its write and notify characteristics, and the standard device
 * information service with its firmware revision.
 */
package com.cyrelio.XThrusterLite.DataSave;

import java.util.UUID;

public class UUIDUtils {
    public static final UUID UUID_LOST_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHARACTERISTIC_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
