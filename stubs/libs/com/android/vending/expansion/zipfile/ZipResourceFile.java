/*
 * Stand-in for the unserved Play APK-expansion zip library: reads the central directory of each zip
 * (a later one's entries override an earlier one's) and gives stored entries as descriptors into
 * the zip, so a player reads them in place; compressed or missing entries give null.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

public class ZipResourceFile {

    private static final int END_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int END_LENGTH = 22;
    private static final int LOCAL_HEADER_LENGTH = 30;

    private static final class ZipEntryRO {
        final File file;
        final long localHeaderOffset;
        final long length;
        final boolean stored;

        ZipEntryRO(File file, long localHeaderOffset, long length, boolean stored) {
            this.file = file;
            this.localHeaderOffset = localHeaderOffset;
            this.length = length;
            this.stored = stored;
        }
    }

    private final Map<String, ZipEntryRO> entries = new HashMap<>();

    /**
     * Takes all zips at once, with later ones overriding earlier ones; the library's public
     * constructor takes one path and adds patches through addPatchFile.
     */
    ZipResourceFile(List<File> zipFiles) throws IOException {
        for (File file : zipFiles) {
            addZipFile(file);
        }
    }

    private void addZipFile(File file) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int tailLength = (int) Math.min(raf.length(), 0xFFFF + END_LENGTH);
            ByteBuffer tail = read(raf, raf.length() - tailLength, tailLength);
            int end = tailLength - END_LENGTH;
            while (end >= 0 && tail.getInt(end) != END_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new IOException("Not a zip file: " + file);
            }
            int count = tail.getShort(end + 10) & 0xFFFF;
            ByteBuffer central = read(raf, tail.getInt(end + 16) & 0xFFFFFFFFL, tail.getInt(end + 12));
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (central.getInt(pos) != CENTRAL_SIGNATURE) {
                    throw new IOException("Bad central directory in " + file);
                }
                int nameLength = central.getShort(pos + 28) & 0xFFFF;
                String name = new String(central.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                entries.put(name, new ZipEntryRO(file, central.getInt(pos + 42) & 0xFFFFFFFFL,
                        central.getInt(pos + 20) & 0xFFFFFFFFL, (central.getShort(pos + 10) & 0xFFFF) == ZipEntry.STORED));
                pos += 46 + nameLength + (central.getShort(pos + 30) & 0xFFFF) + (central.getShort(pos + 32) & 0xFFFF);
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || !entry.stored) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(entry.file, "r")) {
            ByteBuffer local = read(raf, entry.localHeaderOffset, LOCAL_HEADER_LENGTH);
            long dataOffset = entry.localHeaderOffset + LOCAL_HEADER_LENGTH
                    + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.length);
        } catch (IOException e) {
            return null;
        }
    }
}
