/*
 * Collects the string keys used to name print parameters as interface constants, so any class can
 * refer to them without an instance. Each constant's value is exactly its field name, so a key
 * read back as text matches the field directly.
 */
package com.selrabex.imjlib.imjcommon.helper;

/**
 * 打印参数名称
 *
 *
 */
public interface PrintParamName {
    String PAGE_IDX = "PAGE_IDX";
    String PRINT_COPIES = "PRINT_COPIES";
    String PRINT_PAGES = "PRINT_PAGES";
    String PRINT_DIRECTION = "PRINT_DIRECTION";
    String TOP_MARGIN_PX = "TOP_MARGIN_PX";
    /**
     * Margins appear in pairs, one key with a PX suffix and one with an 01MM suffix, one key per
     * unit.
     */
    String TOP_MARGIN_01MM = "TOP_MARGIN_01MM";
    String BOTTOM_MARGIN_PX = "BOTTOM_MARGIN_PX";
    String BOTTOM_MARGIN_01MM = "BOTTOM_MARGIN_01MM";
    String RIGHT_MARGIN_PX = "RIGHT_MARGIN_PX";
    String RIGHT_MARGIN_01MM = "RIGHT_MARGIN_01MM";
    String PRINT_SPEED = "PRINT_SPEED";
    String PRINT_DENSITY = "PRINT_DENSITY";
    String PRINT_QUALITY = "PRINT_QUALITY";
    String BUFFER_INDEX = "BUFFER_INDEX";
    String AUTO_POWEROFF = "AUTO_POWEROFF";
    String GAP_LENGTH = "GAP_LENGTH";
    String GAP_TYPE = "GAP_TYPE";
    String IMAGE_THRESHOLD = "IMAGE_THRESHOLD";
    String MOTOR_MODE = "MOTOR_MODE";
    String LANGUAGE = "LANGUAGE";
    String CPCLCMDS = "CPCLCMDS";
}
