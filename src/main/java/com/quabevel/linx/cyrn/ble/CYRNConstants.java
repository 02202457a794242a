package com.quabevel.linx.cyrn.ble;

import java.util.UUID;

/**
 * GATT layout of the CYRN tracker. The 128-bit UUIDs name the tracker's own service and
 * characteristics; they must match the device firmware.
 */
public class CYRNConstants {
    /**
     * The key press and stealth characteristics are looked up under this service.
     */
    public static final UUID SERVICE_VSN_SIMPLE_SERVICE = UUID.fromString("f0e10001-5c0b-4d2a-9a61-7c3e2b8d0a10");
    /** Notifies one byte per button event: non-zero when pressed, 0 when released. */
    public static final UUID KEY_PRESS_CHARACTERISTIC = UUID.fromString("f0e10002-5c0b-4d2a-9a61-7c3e2b8d0a10");
    /** Written with STEALTH_NORMAL_MODE or STEALTH_SILENT_MODE (no beep or light on the device). */
    public static final UUID STEALTH_MODE_CHARACTERISTIC = UUID.fromString("f0e10003-5c0b-4d2a-9a61-7c3e2b8d0a10");
    /** Standard Client Characteristic Configuration descriptor, used to enable notifications. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * One-byte values for STEALTH_MODE_CHARACTERISTIC, written through
     * CYRNBluetoothLeService.writeSettingsToBLE.
     */
    public static final byte STEALTH_NORMAL_MODE = 0x00;
    public static final byte STEALTH_SILENT_MODE = 0x01;
}
