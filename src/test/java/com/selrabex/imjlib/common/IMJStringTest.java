package com.selrabex.imjlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMJStringTest {

    /** Label files keep UTF8String fields as byte strings and ListString fields joined by '|'. */
    @Test
    public void labelFieldTextsRoundTrip() {
        String content = "品名: Tea\n2 kg";
        String saved = IMJString.stringToByteString(content, StandardCharsets.UTF_8);
        assertTrue(saved.matches("[0-9A-F]+"));
        assertEquals(content, IMJString.byteStringToString(saved, "UTF-8"));
        try {
            // plain text of an older file is refused, so LabelFieldValue keeps it as it is
            IMJString.byteStringToString("Tea 2kg", "UTF-8");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        assertEquals("name|price", IMJString.ListStrToStr(Arrays.asList("name", "price")));
        List<String> binding = IMJString.StrToStrList("name|price");
        assertEquals(Arrays.asList("name", "price"), binding);
        List<String> none = IMJString.StrToStrList("");
        none.add("PIC");
        assertEquals(1, none.size());
    }

    /** Sync compares check times as seconds; a node never checked ("") counts as 0. */
    @Test
    public void syncTimesConvertToSeconds() {
        long millis = 1714542310000L;
        String timestr = IMJString.getNormalTime(millis);
        assertEquals("1714542310", IMJString.timestr2timestamp(timestr));
        assertEquals(timestr, IMJString.timestamp2timestr("1714542310"));
        assertEquals("0", IMJString.timestr2timestamp(""));
        assertEquals(0, IMJString.parseStringToInt("abc"));
        assertEquals(12, IMJString.parseStringToInt("12.7"));
    }

    /** The serial number box steps ten-digit values that compare as text. */
    @Test
    public void serialNumbersKeepTheirWidth() {
        assertEquals("0000000010", IMJString.NextID("##########", "0000000009", 0, 1));
        assertEquals("0000000008", IMJString.NextID("##########", "9", 0, -1));
        assertEquals("0000000012", IMJString.FormatID("##########", "12", 0, 0));
        assertEquals("编号-0012", IMJString.FormatID("编号-####", "12", 0, 0));
        assertEquals("A0010", IMJString.NextID("A0009"));
    }
}
