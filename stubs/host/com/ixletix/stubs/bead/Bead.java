/*
 * Stand-in for the bead device (radio side, and the person holding it), over Robolectric's
 * Bluetooth shadows: it advertises its name and serial code to the app's active scans, accepts the
 * app's GATT link, offers service 0b10 (write 0b16/0b11, notify 0b17/0b12), completes every write
 * by handing the written bytes back, and answers through BeadFirmware on the notify characteristic
 * of the channel written to. It also offers the Secure DFU service (FE59: control point 8EC90001,
 * written and notifying; packet 8EC90002) through BeadBootloader; once a new firmware is executed
 * whole the bead answers, activates it (ACTIVATION_MS on the phone's clock) and resets into it: every
 * link drops and it advertises again, running the new version.
 * Radio events reach the app on the main looper, as a phone's stack
 * would deliver them later. command() lets the user act as the bead's holder ("bead show" holds
 * the code on the bead's label before the phone's camera).
 */
package com.ixletix.stubs.bead;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Bead {
    public static final String NAME = "Rosary";
    public static final String MAC = "E2:BE:AD:00:10:01";
    private static final UUID SERVICE = uuid("0b10"), WRITE = uuid("0b16"), READ = uuid("0b17"),
            SYNC_WRITE = uuid("0b11"), SYNC_READ = uuid("0b12"), CCCD = uuid("2902"), DFU = uuid("fe59"),
            DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50"),
            DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    /** How long the bootloader takes to activate a new firmware before it restarts into it. */
    private static final long ACTIVATION_MS = 500;
    private static final String USAGE = "bead commands: turn N, walk N, cross, shake, away, near, battery N, show, status";
    private static Bead bead;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BeadFirmware firmware;
    private BeadBootloader bootloader = new BeadBootloader();
    private boolean near = true;
    /** The link being set up, and those up (one per GATT client of the phone). */
    private Air pending;
    private final List<Air> links = new ArrayList<>();

    /** Puts a fresh bead next to the phone (whose Bluetooth is switched on) and starts advertising. */
    public static void putInReach(Context context) {
        bead = new Bead(context.getApplicationContext());
    }

    /** A line "bead ..." acted out by the bead's holder; null for any other line. */
    public static String command(String line) {
        String[] w = line.trim().split("\\s+");
        if (!w[0].equals("bead")) {
            return null;
        }
        return bead == null ? "no bead: Bead.putInReach was not called" : bead.act(w);
    }

    private Bead(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(MAC.substring(3 * i, 3 * i + 2), 16);
        }
        firmware = new BeadFirmware(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::onConnectGatt);
        main.post(advertise);
    }

    private String act(String[] w) {
        int n = 0;
        try {
            n = w.length > 2 ? Integer.parseInt(w[2]) : 0;
        } catch (NumberFormatException e) {
            return USAGE;
        }
        switch (w.length > 1 ? w[1] : "") {
            case "turn":
                firmware.beads += Math.max(0, n);
                firmware.log("turn " + n);
                return "beads counted: " + firmware.beads;
            case "walk":
                firmware.walk(Math.max(0, n));
                return "steps today: " + firmware.stepsToday();
            case "cross":
                return gesture(0x10, "cross");
            case "shake":
                return gesture(0x11, "shake");
            case "away":
                near = false;
                dropLinks();
                return "bead out of range";
            case "near":
                near = true;
                if (pending != null) {
                    connect(pending);
                }
                return "bead in range";
            case "battery":
                firmware.battery = Math.max(0, Math.min(100, n));
                firmware.log("battery " + firmware.battery);
                return "battery " + firmware.battery + "%";
            case "show":
                ShadowBarcodeScannerView.shown = BeadFirmware.CODE;
                return "the bead's code " + BeadFirmware.CODE + " is held before the phone's camera";
            case "status":
                return String.format("bead %s %s: %s, %s, %s, battery %d%%, firmware %d, beads %d (type %d, %d a round),"
                                + " steps today %d, mode %d, gestures %s, log %s, call notice %d, code %s",
                        NAME, MAC, near ? "near" : "away", links.isEmpty() ? "not linked" : "linked",
                        firmware.paired ? "paired" : "not paired", firmware.battery, firmware.firmware, firmware.beads,
                        firmware.beadType, firmware.beadsPerRound, firmware.stepsToday(), firmware.mode,
                        firmware.gestures ? "on" : "off", firmware.logOn ? "on" : "off", firmware.call, BeadFirmware.CODE);
            default:
                return USAGE;
        }
    }

    /** The device reports gestures only while linked with gesture notifications turned on. */
    private String gesture(int third, String name) {
        if (links.isEmpty()) {
            return name + " not sent: the bead is not linked";
        }
        if (!firmware.gestures) {
            return name + " not sent: the app has not turned gesture notifications on";
        }
        firmware.log(name);
        main.post(() -> links.forEach(a -> a.send(SYNC_READ, BeadFirmware.frame(0x39, 0x04, third))));
        return name + " sent";
    }

    /** Every second while near and not linked, a scan result for each active scan it matches. */
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (bead != Bead.this) {
                return;
            }
            new ArrayList<>(links).forEach(a -> {
                if (((ShadowBluetoothGatt) Shadow.extract(a.gatt)).isClosed()) {
                    a.unlink();
                }
            });
            BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (near && links.isEmpty() && scanner != null) {
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -55,
                        SystemClock.elapsedRealtimeNanos());
                ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
                Set<ScanCallback> told = new HashSet<>();
                for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                    if (scan.scanCallback() != null && told.add(scan.scanCallback())
                            && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    /** Flags; manufacturer data (test company id FFFF): 00 01, protocol 1, type 2, the serial code; name. */
    private static byte[] advertisement() {
        byte[] code = BeadFirmware.CODE.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, (byte) (code.length + 7), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                0x00, 0x01, 0x01, 0x02}, 0, 11);
        out.write(code, 0, code.length);
        out.write(NAME.length() + 1);
        out.write(0x09);
        out.write(NAME.getBytes(), 0, NAME.length());
        return out.toByteArray();
    }

    /** connectGatt: the link comes up shortly if near, else fails as a phone's does after 30 s. */
    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        Air a = new Air(gatt, shadow.getGattCallback());
        shadow.setGattCallback(a);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{WRITE, SYNC_WRITE}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        for (UUID uuid : new UUID[]{READ, SYNC_READ}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                    | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        a.service = service;
        a.dfu = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ
                | BluetoothGattDescriptor.PERMISSION_WRITE));
        a.dfu.addCharacteristic(control);
        a.dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.allowCharacteristicNotification(control);
        shadow.addDiscoverableService(a.dfu);
        pending = a;
        main.postDelayed(() -> {
            if (near && pending == a) {
                connect(a);
            }
        }, 300);
        main.postDelayed(() -> {
            if (pending == a) {
                pending = null;
                a.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, 30000);
    }

    /** The new firmware executed whole, the bead restarts into it: every link drops, and it advertises again. */
    private void reset(int version) {
        firmware.firmware = version;
        firmware.log("firmware " + version);
        bootloader = new BeadBootloader();
        dropLinks();
    }

    private void dropLinks() {
        for (Air a : new ArrayList<>(links)) {
            ((ShadowBluetoothGatt) Shadow.extract(a.gatt)).notifyDisconnection(MAC);
        }
    }

    private void connect(Air a) {
        pending = null;
        ShadowBluetoothGatt shadow = Shadow.extract(a.gatt);
        if (!shadow.isClosed()) {
            links.add(a);
            firmware.log("link up");
            shadow.notifyConnection(MAC);
        }
    }

    /** Between the phone's GATT stack (the shadow) and the app's callback. */
    private class Air extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        BluetoothGattService service, dfu;
        final Set<UUID> notifying = new HashSet<>();

        Air(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        void unlink() {
            if (links.remove(this)) {
                firmware.gestures &= !links.isEmpty();
                firmware.log("link down");
            }
        }

        /** A notification, if the client turned notifications on for that characteristic. */
        void send(UUID uuid, byte[] frame) {
            if (links.contains(this) && notifying.contains(uuid)) {
                BluetoothGattCharacteristic c = (uuid.equals(DFU_CONTROL) ? dfu : service).getCharacteristic(uuid);
                c.setValue(frame);
                app.onCharacteristicChanged(gatt, c, frame);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            main.post(() -> {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    unlink();
                }
                app.onConnectionStateChange(gatt, status, newState);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            main.post(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            main.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue().clone();
            main.post(() -> {
                if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(descriptor.getCharacteristic().getUuid());
                } else {
                    notifying.remove(descriptor.getCharacteristic().getUuid());
                }
                app.onDescriptorWrite(gatt, descriptor, status);
            });
        }

        /** The written bytes come back as the write's completion; the answers follow it. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            main.post(() -> {
                if (!links.contains(this)) {
                    return;
                }
                characteristic.setValue(value);
                if (characteristic.getUuid().equals(DFU_PACKET) || characteristic.getUuid().equals(DFU_CONTROL)) {
                    byte[] answer = characteristic.getUuid().equals(DFU_PACKET) ? bootloader.onPacket(value) : bootloader.onRequest(value);
                    int version = bootloader.complete();
                    app.onCharacteristicWrite(gatt, characteristic, status);
                    if (answer != null) {
                        main.post(() -> send(DFU_CONTROL, answer));
                    }
                    if (version >= 0) {
                        // it answers, then activates the new firmware and restarts: the phone has the answer by then
                        main.postDelayed(() -> reset(version), ACTIVATION_MS);
                    }
                    return;
                }
                app.onCharacteristicWrite(gatt, characteristic, status);
                UUID reply = characteristic.getUuid().equals(SYNC_WRITE) ? SYNC_READ : READ;
                // while the bootloader takes a firmware, the bead's application doesn't answer
                List<byte[]> answers = bootloader.started ? new ArrayList<>() : firmware.onWrite(value);
                main.post(() -> answers.forEach(frame -> send(reply, frame)));
            });
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
