// Stand-in for the Caysn AutoReplyPrint SDK's com.caysn.autoreplyprint.SerialPortFinder (vendor aar,
// not served): lists the machine's serial devices as "name (driver)", from /dev.
package com.caysn.autoreplyprint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerialPortFinder {
    public String[] getAllDevices() {
        List<String> out = new ArrayList<>();
        String[] names = new File("/dev").list();
        if (names == null) return new String[0];
        Arrays.sort(names);
        for (String n : names) {
            if (n.matches("tty(S|USB|ACM|AMA|HS|MT)\\d+")) out.add(n + " (" + n.replaceAll("\\d+$", "") + ")");
        }
        return out.toArray(new String[0]);
    }
}
