/*
 * Stand-in for the bead device (firmware side): the counter's own state (battery, firmware
 * version, bead count, steps per hour per day, the settings the app writes, its log) and the
 * 20-byte frames it answers with, laid out as the app's kits parse them. Numbers on the wire are
 * little-endian; setting frames carry their payload from byte 3.
 */
package com.ixletix.stubs.bead;

import android.os.SystemClock;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class BeadFirmware {
    static final String CODE = "HMHXGWW001123001C80J01";
    /** The code above as the serial-number reply's 14 decimal digits (part 01, serial 123000456019). */
    private static final byte[] SN_DIGITS = {0x01, 0x12, 0x30, 0x00, 0x45, 0x60, 0x19};
    private static final int INTERVAL = 60;

    final byte[] mac;
    int battery = 80;
    int firmware = 3;
    long beads;
    boolean paired, logOn, gestures;
    int mode, beadType = 1, beadsPerRound = 10, gmt, call;
    long clockOffset;
    byte[] user = new byte[9];
    byte[] sitAlarm = new byte[6];
    long[] goals = new long[4];
    final Map<Integer, byte[]> alarms = new HashMap<>();
    /** Steps per hour of each day not yet synced (today always kept), by epoch day. */
    final TreeMap<Long, int[]> days = new TreeMap<>();
    private final List<Object[]> log = new ArrayList<>();
    private final long poweredOn = System.currentTimeMillis();
    private int round;

    BeadFirmware(byte[] mac) {
        this.mac = mac;
        log("power on");
    }

    /** Device clock: epoch seconds as set by the app, running on with the phone's (through its sleep too). */
    long now() {
        return (System.currentTimeMillis() + slept() + clockOffset) / 1000;
    }

    /** How long the phone has slept (Robolectric's real time past its uptime): `clock` moves its clock on so far past the host's. */
    private static long slept() {
        return SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
    }

    private long localSeconds() {
        return now() + gmt * 3600L;
    }

    void log(String text) {
        log.add(new Object[]{now(), text});
        if (log.size() > 200) {
            log.remove(0);
        }
    }

    void walk(int steps) {
        long t = localSeconds();
        days.computeIfAbsent(Math.floorDiv(t, 86400), k -> new int[24])[Math.floorMod(t, 86400) / 3600] += steps;
        log("walk " + steps);
    }

    long stepsToday() {
        int[] hours = days.get(Math.floorDiv(localSeconds(), 86400));
        return hours == null ? 0 : Arrays.stream(hours).sum();
    }

    /** Handles a frame the app wrote; returns the frames to notify in answer. */
    List<byte[]> onWrite(byte[] w) {
        List<byte[]> out = new ArrayList<>();
        int id = w[0] & 0xFF, key = w[1] & 0xFF;
        if (id == 0x32) {
            info(key, out);
        } else if (id == 0x33) {
            setting(key, w);
        } else if (id == 0x34) {
            paired = key == 0x28;
            log(paired ? "bond" : "unbond");
        } else if (id == 0x35) {
            call = w[2];
            log("call " + w[2]);
        } else if (id == 0x36 && key == 0x30) {
            mode = w[3] & 0xFF;
        } else if (id == 0x36 && key == 0x31) {
            beads = 0;
            days.clear();
            log("reset");
        } else if (id == 0x38) {
            sync(key, w[2], out);
        } else if (id == 0x39 && key == 0x04 && (w[2] == 1 || w[2] == 2)) {
            gestures = w[2] == 1;
        } else if (id == 0x39 && key == 0x02) {
            gestures = false;
        } else if (id == 0x21 && key == 0x04 && w[2] == 1) {
            logStream(out);
        }
        return out;
    }

    private void info(int key, List<byte[]> out) {
        switch (key) {
            case 0x05:
                out.add(frame(0x32, 0x05, 1, mode, batteryStatus(), battery, paired ? 1 : 0, 0, 0x00, 0x01,
                        firmware, logOn ? 1 : 0));
                break;
            case 0x07:
                out.add(put(frame(0x32, 0x07, 0, 0, 0, 0, gmt), 2, now()));
                break;
            case 0x08:
                out.add(withBytes(frame(0x32, 0x08), 2, mac));
                break;
            case 0x09: {
                int millivolts = 3300 + battery * 9;
                byte[] f = frame(0x32, 0x09, 0, millivolts, millivolts >> 8, batteryStatus(), battery);
                put(f, 7, (System.currentTimeMillis() - poweredOn) / 1000);
                out.add(put(f, 11, 500));
                break;
            }
            case 0x0A:
                out.add(withBytes(frame(0x32, 0x0A), 2, SN_DIGITS));
                break;
            case 0xA1:
                out.add(put(frame(0x32, 0xA1), 2, beads));
                break;
            case 0xA3:
                out.add(totals(frame(0x32, 0xA3), 2, stepsToday()));
                break;
            default:
        }
    }

    private void setting(int key, byte[] w) {
        switch (key) {
            case 0x08:
                clockOffset = get(w, 3) * 1000 - System.currentTimeMillis() - slept();
                gmt = w[7];
                log("time set");
                break;
            case 0x05:
                user = Arrays.copyOfRange(w, 3, 12);
                break;
            case 0x06:
                for (int i = 0; i < 4; i++) {
                    goals[i] = get(w, 3 + 4 * i);
                }
                break;
            case 0x07:
                alarms.put(w[3] & 0xFF, Arrays.copyOfRange(w, 3, 10));
                break;
            case 0x12:
                sitAlarm = Arrays.copyOfRange(w, 3, 9);
                break;
            case 0x0C:
                beadType = w[3];
                beadsPerRound = w[4];
                break;
            case 0x0D:
                logOn = w[3] == 1;
                break;
            default:
        }
    }

    /** 38 22: count of days held; 38 24 01: the next day's head, totals and hourly records. */
    private void sync(int key, byte state, List<byte[]> out) {
        if (key == 0x22) {
            days.computeIfAbsent(Math.floorDiv(localSeconds(), 86400), k -> new int[24]);
            round = 0;
            out.add(frame(0x38, 0x22, days.size()));
        } else if (key == 0x24 && state == 2) {
            days.headMap(Math.floorDiv(localSeconds(), 86400)).clear();
            log("synced");
        } else if (key == 0x24 && round < days.size()) {
            long day = new ArrayList<>(days.keySet()).get(round++);
            int[] hours = days.get(day);
            LocalDate date = LocalDate.ofEpochDay(day);
            int frames = (hours.length + 2) / 3;
            out.add(frame(0x38, 0x24, 1, date.getDayOfMonth(), date.getMonthValue(), date.getYear() & 0xFF,
                    date.getYear() >> 8, INTERVAL, hours.length, frames + 2));
            out.add(totals(frame(0x38, 0x24, 2), 3, Arrays.stream(hours).sum()));
            for (int f = 0; f < frames; f++) {
                byte[] r = frame(0x38, 0x24, 3 + f, Math.min(3, hours.length - 3 * f));
                for (int i = 0; i < 3 && 3 * f + i < hours.length; i++) {
                    int s = Math.min(4095, hours[3 * f + i]);
                    long bits = (s > 0 ? 1 : 0) | (long) s << 2 | (long) Math.min(15, s / 100) << 14
                            | (long) (s / 25) << 18 | (long) Math.min(4095, s * 7 / 10) << 28;
                    for (int b = 0; b < 5; b++) {
                        r[4 + 5 * i + b] = (byte) (bits >> (8 * b));
                    }
                }
                out.add(r);
            }
        }
    }

    /** 21 04 01 time format count, then 21 04 NN time text for each entry. */
    private void logStream(List<byte[]> out) {
        List<Object[]> entries = log.subList(Math.max(0, log.size() - 254), log.size());
        out.add(put(frame(0x21, 0x04, 1, 0, 0, 0, 0, 1, entries.size() + 1), 3, (Long) entries.get(0)[0]));
        for (int i = 0; i < entries.size(); i++) {
            byte[] f = put(frame(0x21, 0x04, i + 2), 3, (Long) entries.get(i)[0]);
            byte[] text = ((String) entries.get(i)[1]).getBytes();
            out.add(withBytes(f, 7, Arrays.copyOf(text, Math.min(13, text.length))));
        }
    }

    int batteryStatus() {
        return battery >= 100 ? 1 : battery >= 70 ? 2 : battery > 20 ? 0 : battery > 5 ? 3 : 4;
    }

    /** Steps, kilocalories, metres and active minutes, four bytes each from index at. */
    private static byte[] totals(byte[] f, int at, long steps) {
        put(f, at, steps);
        put(f, at + 4, steps / 25);
        put(f, at + 8, steps * 7 / 10);
        return put(f, at + 12, steps / 100);
    }

    static byte[] frame(int... bytes) {
        byte[] f = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            f[i] = (byte) bytes[i];
        }
        return f;
    }

    private static byte[] withBytes(byte[] f, int at, byte[] bytes) {
        System.arraycopy(bytes, 0, f, at, bytes.length);
        return f;
    }

    static byte[] put(byte[] f, int at, long value) {
        for (int i = 0; i < 4; i++) {
            f[at + i] = (byte) (value >> (8 * i));
        }
        return f;
    }

    static long get(byte[] f, int at) {
        long v = 0;
        for (int i = 3; i >= 0; i--) {
            v = v << 8 | (f[at + i] & 0xFF);
        }
        return v;
    }
}
