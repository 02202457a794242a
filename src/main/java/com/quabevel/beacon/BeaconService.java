/*
 * Runs a scan cycle on the main-thread handler: startScanRunnable starts a filtered BLE scan and
 * schedules endScanRunnable, which stops it, reports and schedules the next start. Scan results
 * are parsed in onResult into iBeacon or Eddystone-UID records, merged by protocol identifier,
 * with their RSSI summed. reportScan averages those sums and turns them into distances. The static
 * periods and listener are shared with the code that starts the service, and foreground or
 * background periods are chosen again at each step.
 */
package com.quabevel.beacon;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.quabevel.classes.BeaconInfo;
import com.quabevel.libs.SDebug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Scans for iBeacon and Eddystone-UID beacons in cycles: scan for the scan period, report what was
 * seen to the listener, pause for the between-scans period, repeat. BeaconsModule sets the periods
 * and the listener, then starts and stops the service.
 */
public class BeaconService extends Service {
    private static final String LOG_TAG = BeaconService.class.getSimpleName();

    public interface BeaconsListener {
        void onBeaconsDetected(ArrayList<BeaconInfo> beacons);

        void onNoBeaconDetected();

        /** The scanner failed; the service has to be restarted. */
        void onResetNeeded();
    }

    /**
     * Set from outside; while it is null scans still run, but their results are not reported.
     */
    public static BeaconsListener listener;

    // Periods in milliseconds; the background ones apply while the app has no visible screen.
    public static int foregroundScanPeriodMs = 1100;
    /**
     * 0 in the foreground means the next scan starts as soon as the previous one has been
     * reported.
     */
    public static int foregroundBetweenScansPeriodMs = 0;
    public static int backgroundScanPeriodMs = 10000;
    public static int backgroundBetweenScansPeriodMs = 5 * 60 * 1000;

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Beacons seen in the current scan, by protocol identifier, with their RSSI sums. */
    private final HashMap<String, BeaconInfo> seen = new HashMap<>();
    /**
     * Per key: {RSSI sum, sample count, tx power at 1 m}; it holds the same keys as seen because
     * onResult fills both together.
     */
    private final HashMap<String, int[]> rssiSums = new HashMap<>();
    private BluetoothLeScanner scanner;
    private boolean isRunning = false;
    private boolean isScanning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands do not start a second cycle of runnables.
        if (!isRunning) {
            isRunning = true;
            handler.post(startScanRunnable);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a step still running stops instead of posting the next one.
        isRunning = false;
        handler.removeCallbacksAndMessages(null);
        stopScan();
        super.onDestroy();
    }

    private final Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            // With the default periods this retries after 1000 ms in the foreground and 300000 ms
            // in the background.
            if (adapter == null || !adapter.isEnabled()) {
                // BeaconsModule restarts the service when Bluetooth comes back on; until then keep
                // polling at the between-scans pace.
                handler.postDelayed(this, Math.max(1000, betweenScansPeriodMs()));
                return;
            }
            scanner = adapter.getBluetoothLeScanner();
            // Retried at the same pace as a disabled adapter.
            if (scanner == null) {
                handler.postDelayed(this, Math.max(1000, betweenScansPeriodMs()));
                return;
            }

            // Each scan starts with empty tallies, so a report covers only the beacons seen in
            // that scan.
            synchronized (seen) {
                seen.clear();
                rssiSums.clear();
            }
            try {
                // Low-latency scanning in the foreground and low-power in the background, chosen
                // once for each scan.
                scanner.startScan(buildFilters(), new ScanSettings.Builder()
                        .setScanMode(isForeground() ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                        .build(), scanCallback);
                isScanning = true;
            } catch (SecurityException e) {
                SDebug.Error(LOG_TAG, "startScan: " + e.toString());
            }
            // Posted even when startScan threw, so the cycle goes on and that scan reports no
            // beacons.
            handler.postDelayed(endScanRunnable, scanPeriodMs());
        }
    };

    private final Runnable endScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
            reportScan();
            if (isRunning) {
                handler.postDelayed(startScanRunnable, betweenScansPeriodMs());
            }
        }
    };

    private void stopScan() {
        // isScanning keeps stopScan from being called for a scan that never started or has already
        // failed.
        if (isScanning && scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                // IllegalStateException: Bluetooth was turned off meanwhile
                SDebug.Error(LOG_TAG, "stopScan: " + e.toString());
            }
        }
        // Reset even when stopScan threw, so the next call does not try to stop it again.
        isScanning = false;
    }

    private void reportScan() {
        ArrayList<BeaconInfo> beacons = new ArrayList<>();
        synchronized (seen) {
            for (String key : seen.keySet()) {
                BeaconInfo beacon = seen.get(key);
                // rssiSums has an entry for every key of seen, so sum is never null here; readings
                // of -60 and -70 give -130 / 2 = -65.0.
                int[] sum = rssiSums.get(key); // {rssi sum, count, tx power at 1 m}
                beacon.rssi = (double) sum[0] / sum[1];
                // A -1 from distanceInMeters becomes -100 cm; 1.01076 m becomes 101 cm.
                beacon.distanceINcm = (int) Math.round(distanceInMeters(beacon.rssi, sum[2]) * 100);
                beacons.add(beacon);
            }
        }
        // The static field is read once, so the null check and the call see the same listener.
        BeaconsListener currentListener = listener;
        if (currentListener == null) {
            return;
        }
        if (beacons.isEmpty()) {
            currentListener.onNoBeaconDetected();
        } else {
            currentListener.onBeaconsDetected(beacons);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            SDebug.Error(LOG_TAG, "onScanFailed " + errorCode);
            // The scan has stopped, so endScanRunnable later skips stopScan but still reports and
            // schedules the next scan.
            isScanning = false;
            BeaconsListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onResetNeeded();
            }
        }
    };

    private void onResult(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        BeaconInfo beacon = new BeaconInfo();
        int txPowerAt1m;

        byte[] apple = record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        byte[] eddystone = record.getServiceData(EDDYSTONE_SERVICE_UUID);
        // Length 23 covers the two prefix bytes, 16 UUID, 2 major, 2 minor and 1 power byte; Apple
        // data that fails this check falls through to the Eddystone check.
        if (apple != null && apple.length >= 23 && apple[0] == 0x02 && apple[1] == 0x15) {
            // iBeacon: 0x02 0x15, UUID (16), major (2), minor (2), tx power at 1 m (1)
            beacon.identifier = hex(apple, 2, 16);
            // Big-endian unsigned 16 bits: bytes 0x01 0x02 give 258.
            beacon.major = String.valueOf(((apple[18] & 0xFF) << 8) | (apple[19] & 0xFF));
            beacon.minor = String.valueOf(((apple[20] & 0xFF) << 8) | (apple[21] & 0xFF));
            // Read as a signed byte, so a negative dBm value stays negative.
            txPowerAt1m = apple[22];
        } else if (eddystone != null && eddystone.length >= 18 && eddystone[0] == 0x00) {
            // Eddystone-UID: frame 0x00, tx power at 0 m (1), namespace (10), instance (6)
            beacon.identifier = hex(eddystone, 2, 10);
            // The namespace spans indexes 2 to 11 and the instance 12 to 17, which is why 18 bytes
            // are required.
            beacon.instanceId = hex(eddystone, 12, 6);
            // Eddystone calibrates at 0 m; the loss over the first meter is about 41 dB.
            txPowerAt1m = eddystone[1] - 41;
        } else {
            return;
        }

        // A beacon already seen in this scan keeps its first BeaconInfo and tx power; later
        // sightings only add to the RSSI sum and count.
        String key = beacon.getProtocolIdentifier();
        synchronized (seen) {
            int[] sum = rssiSums.get(key);
            if (sum == null) {
                seen.put(key, beacon);
                rssiSums.put(key, new int[]{result.getRssi(), 1, txPowerAt1m});
            } else {
                sum[0] += result.getRssi();
                sum[1]++;
            }
        }
    }

    private List<ScanFilter> buildFilters() {
        // Filtered scans keep running while the screen is off.
        return Arrays.asList(
                new ScanFilter.Builder().setManufacturerData(APPLE_COMPANY_ID, new byte[]{0x02, 0x15}, new byte[]{(byte) 0xFF, (byte) 0xFF}).build(),
                new ScanFilter.Builder().setServiceData(EDDYSTONE_SERVICE_UUID, new byte[]{0x00}, new byte[]{(byte) 0xFF}).build());
    }

    /**
     * Path-loss estimate from the averaged RSSI and the beacon's calibrated power at 1 m.
     */
    private static double distanceInMeters(double rssi, int txPowerAt1m) {
        // A tx power of 0 would divide by zero, and either zero marks the distance as unknown with
        // -1.
        if (rssi == 0 || txPowerAt1m == 0) {
            return -1;
        }
        double ratio = rssi / txPowerAt1m;
        // RSSI and tx power are both negative, so a ratio below 1 means a stronger signal than at
        // 1 m: -30 / -60 = 0.5 gives 0.5^10, about 0.001 m.
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        // At the calibration point, -59 / -59 = 1.0 gives 0.89976 + 0.111 = 1.01076 m.
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    /**
     * Two uppercase hex digits per byte, so 16 bytes give 32 characters.
     */
    private static String hex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format(Locale.US, "%02X", data[i]));
        }
        return sb.toString();
    }

    private boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values mean more important, so visible and foreground processes both
        // count as foreground.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    private int scanPeriodMs() {
        // At least 100 ms, so a zero or negative setting cannot end a scan at once.
        return Math.max(100, isForeground() ? foregroundScanPeriodMs : backgroundScanPeriodMs);
    }

    private int betweenScansPeriodMs() {
        // Negative settings are clamped to 0.
        return Math.max(0, isForeground() ? foregroundBetweenScansPeriodMs : backgroundBetweenScansPeriodMs);
    }
}
