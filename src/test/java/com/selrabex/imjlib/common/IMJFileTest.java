/*
 * Robolectric tests of IMJFile's path and file helpers, each run in a fresh folder from the
 * TemporaryFolder rule. The first test pins how a path splits into a name, a base name and an
 * extension that keeps its dot. The second writes two files and checks that copy obeys its
 * overwrite flag. It also checks that makeFilePath offers a numbered name when the wanted one is
 * taken.
 */
package com.selrabex.imjlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMJFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Callers compare extensions with their dot, e.g. ".xlsd"; dots in folders don't count. */
    @Test
    public void namesAndExtensions() {
        // The dot in the folder a.b is ignored: only the last segment's extension counts.
        assertEquals(".xlsd", IMJFile.getFileExt("/sdcard/a.b/label.xlsd"));
        // A path with no extension gives the empty string, not null.
        assertEquals("", IMJFile.getExtName("/sdcard/a.b/label"));
        assertEquals("label.xlsd", IMJFile.getFileName("/sdcard/a.b/label.xlsd"));
        assertEquals("label", IMJFile.getFileNameWithoutExt("/sdcard/a.b/label.xlsd"));
        // With null and empty extra arguments, the result is the path with its extension dropped.
        assertEquals("/x/label", IMJFile.compFileName("/x/label.tmp", null, ""));
    }

    /** Export without overwrite keeps an existing file; importing moves under a free name. */
    @Test
    public void copyKeepsOrReplacesAndNamesStayFree() throws Exception {
        File src = tmp.newFile("a.xlsd");
        IMJFile.writeFile(src.getPath(), "new", false);
        File dst = new File(tmp.getRoot(), "b.xlsd");
        IMJFile.writeFile(dst.getPath(), "old", false);

        // The destination exists and overwrite is false, so copy returns false and the old
        // contents stay.
        assertFalse(IMJFile.copy(src.getPath(), dst.getPath(), false));
        assertEquals("old", IMJFile.loadFileasString(dst.getPath()));
        assertTrue(IMJFile.copy(src.getPath(), dst.getPath(), true));
        assertEquals("new", IMJFile.loadFileasString(dst.getPath()));

        // b.xlsd already exists, so the first free numbered name comes back as a bare file name,
        // not a path; c.xlsd is free and comes back unchanged.
        assertEquals("b(1).xlsd", IMJFile.makeFilePath(tmp.getRoot().getPath(), "b.xlsd"));
        assertEquals("c.xlsd", IMJFile.makeFilePath(tmp.getRoot().getPath(), "c.xlsd"));
    }
}
