package com.selrabex.imjlib.imjprintutils.font;

import java.util.HashMap;

/**
 * One font of a font list, as name/value pairs: "name" always, and "id" and "url" for a font the
 * server offers. Being a map, it can feed a SimpleAdapter directly.
 */
public class FontInfo extends HashMap<String, String> {
}
