/*
 * Stand-in for the bead device (bootloader side): Nordic's Secure DFU as the bead offers it for its
 * firmware (service FE59). It keeps what is written to the packet characteristic in the object
 * selected or created, the init packet (command object) and the firmware (data objects), and
 * answers each request on the control point (60, the request's op code, status, then its values)
 * with the size, offset and CRC-32 of what it holds. The init packet names the new firmware's
 * version (byte 2) and size (bytes 3..6, little-endian); once that many bytes are executed the
 * firmware is complete, and the bead resets into it.
 */
package com.ixletix.stubs.bead;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

class BeadBootloader {
    private static final int COMMAND = 1, DATA = 2, COMMAND_MAX = 256, DATA_MAX = 4096;
    private final ByteArrayOutputStream command = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
    private int type = COMMAND, executed, receipts, packets;
    private byte[] init;
    /** Asked since the bead last started: the bead runs its bootloader, not its application. */
    boolean started;

    /** A packet written: kept in the object selected or created; a receipt notification when one is due. */
    byte[] onPacket(byte[] w) {
        (type == COMMAND ? command : data).write(w, 0, w.length);
        return type == DATA && receipts > 0 && ++packets % receipts == 0 ? checksum(11) : null;
    }

    /** A request written to the control point; returns the answer. */
    byte[] onRequest(byte[] w) {
        int op = w[0] & 0xFF;
        started = true;
        switch (op) {
            case 0x06: // select: the object's maximum size, then what is held of it
                type = w[1];
                return BeadFirmware.put(checksum(15), 3, type == COMMAND ? COMMAND_MAX : DATA_MAX);
            case 0x01: // create: a command object afresh, or a data object after what is executed
                type = w[1];
                if (type == COMMAND) {
                    command.reset();
                } else {
                    byte[] kept = Arrays.copyOf(data.toByteArray(), executed);
                    data.reset();
                    data.write(kept, 0, kept.length);
                }
                return answer(op, 1, 3);
            case 0x02: // packet receipt notifications every N packets (0: none)
                receipts = (w[1] & 0xFF) | (w[2] & 0xFF) << 8;
                packets = 0;
                return answer(op, 1, 3);
            case 0x03:
                return checksum(11);
            case 0x04: // execute
                if (type == COMMAND) {
                    init = command.toByteArray();
                } else {
                    executed = data.size();
                }
                return answer(op, 1, 3);
            default:
                return answer(op, 2, 3);
        }
    }

    /** The new firmware's version once the whole of it is executed, else -1. */
    int complete() {
        return init != null && init.length >= 7 && executed > 0 && executed == BeadFirmware.get(init, 3) ? init[2] : -1;
    }

    /** A success answer to select (15 bytes) or checksum (11): the held object's offset and CRC-32 at its end. */
    private byte[] checksum(int length) {
        byte[] held = (type == COMMAND ? command : data).toByteArray();
        CRC32 crc = new CRC32();
        crc.update(held);
        byte[] a = answer(length == 15 ? 0x06 : 0x03, 1, length);
        BeadFirmware.put(a, length - 8, held.length);
        return BeadFirmware.put(a, length - 4, crc.getValue());
    }

    private static byte[] answer(int op, int status, int length) {
        byte[] a = new byte[length];
        a[0] = 0x60;
        a[1] = (byte) op;
        a[2] = (byte) status;
        return a;
    }
}
