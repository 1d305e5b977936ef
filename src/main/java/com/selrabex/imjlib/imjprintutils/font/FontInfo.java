package com.selrabex.imjlib.imjprintutils.font;

import java.util.HashMap;

/**
 * One font row for the font lists (a SimpleAdapter row map): "name", and for server fonts "id"
 * and "url".
 */
public class FontInfo extends HashMap<String, String> {
}
