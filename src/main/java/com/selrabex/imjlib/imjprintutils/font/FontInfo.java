package com.selrabex.imjlib.imjprintutils.font;

import java.util.HashMap;
import java.util.Objects;

/**
 * One row of a font list ("name", and for server fonts "id" and "url"). Two rows are the same
 * font when their names are equal, so a downloaded font can be taken off the server list by name.
 */
public class FontInfo extends HashMap<String, String> {

    @Override
    public boolean equals(Object o) {
        return o instanceof FontInfo && Objects.equals(get("name"), ((FontInfo) o).get("name"));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(get("name"));
    }
}
