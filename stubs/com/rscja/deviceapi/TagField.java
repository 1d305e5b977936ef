// Part of the stand-in for the Chainway UHF SDK (com.rscja.deviceapi, vendor jar, not served): the
// tags in the reader's field. A run gives them in a text file named by the system property
// "rfid.tags"; without it (or with no such file) no reader answers. Each line is one read of one
// tag: "EPC [RSSI [TID [USER]]]" (hex, separated by blanks or commas; '#' starts a comment).
// Reads are handed out once each, in file order; lines appended while the app runs are read next.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TagField {
    /** EPCs of the tags that a filtered access selected, in order (an LED tag lights when selected) */
    static final List<String> selected = Collections.synchronizedList(new ArrayList<String>());
    private int done;

    static File source() {
        String path = System.getProperty("rfid.tags");
        return path == null ? null : new File(path);
    }

    static boolean present() {
        File f = source();
        return f != null && f.isFile();
    }

    synchronized void rewind() {
        done = 0;
    }

    /** The next reads, at most max of them. */
    synchronized List<UHFTAGInfo> take(int max) {
        List<UHFTAGInfo> all = all();
        if (done >= all.size()) return Collections.emptyList();
        int end = Math.min(all.size(), done + max);
        List<UHFTAGInfo> out = new ArrayList<>(all.subList(done, end));
        done = end;
        return out;
    }

    UHFTAGInfo takeOne() {
        List<UHFTAGInfo> l = take(1);
        return l.isEmpty() ? null : l.get(0);
    }

    static List<UHFTAGInfo> all() {
        List<UHFTAGInfo> out = new ArrayList<>();
        File f = source();
        if (f == null || !f.isFile()) return out;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                int c = line.indexOf('#');
                if (c >= 0) line = line.substring(0, c);
                String[] p = line.trim().split("[\\s,]+");
                if (p[0].isEmpty()) continue;
                out.add(new UHFTAGInfo(p[0].toUpperCase(), p.length > 2 ? p[2].toUpperCase() : "",
                        p.length > 3 ? p[3].toUpperCase() : "", p.length > 1 ? p[1] : ""));
            }
        } catch (Exception e) {
            return out;
        }
        return out;
    }

    /**
     * Reads cnt words from word ptr of a bank (0 reserved, 1 EPC, 2 TID, 3 user) of the first tag
     * that matches the filter (fCnt bits at bit fPtr of bank fBank equal fData), or of the first tag
     * when fData is null. Returns hex, or null when no tag answers or the words are not there.
     */
    static String read(int bank, int ptr, int cnt, int fBank, int fPtr, int fCnt, String fData) {
        for (UHFTAGInfo t : all()) {
            if (fData != null) {
                String m = bank(t, fBank);
                if (fPtr % 4 != 0 || fCnt % 4 != 0 || m.length() * 4 < fPtr + fCnt
                        || fData.length() * 4 < fCnt) continue;
                if (!m.substring(fPtr / 4, (fPtr + fCnt) / 4).equalsIgnoreCase(fData.substring(0, fCnt / 4))) continue;
                selected.add(t.getEPC());
            }
            String m = bank(t, bank);
            if (cnt <= 0 || ptr < 0 || m.length() < (ptr + cnt) * 4) return null;
            return m.substring(ptr * 4, (ptr + cnt) * 4);
        }
        return null;
    }

    private static String bank(UHFTAGInfo t, int bank) {
        switch (bank) {
            case 0: return "0000000000000000"; // kill and access passwords, both unset
            case 1: {
                String pc = String.format("%04X", (t.getEPC().length() / 4) << 11);
                return String.format("%04X", crc16(pc + t.getEPC())) + pc + t.getEPC();
            }
            case 2: return t.getTid();
            case 3: return t.getUser();
            default: return "";
        }
    }

    // CRC-16 of the EPC memory (poly 0x1021, preset 0xFFFF, ones' complement), as a tag stores it
    private static int crc16(String hex) {
        int crc = 0xFFFF;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
