/*
 * Copies named text values into the public fields of any object and writes those fields back out
 * as XML elements, using each field's LabelAnnotation to match names and pick a conversion.
 * setValue takes one name/value pair, finds the first public field whose annotation name or second
 * name equals it ignoring case, and converts the text by the annotation's type tag. saveFields
 * walks the same fields, turns each non-null value into text by the same tags, and appends a child
 * element named after the first name unless the text equals the default. Fields without the
 * annotation are ignored by both.
 */
package com.selrabex.imjlib.imjprintsdk.annotation;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrabex.imjlib.bean.TableCellArray;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjprintsdk.entity.DATATYPE;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LabelFieldValue {
    /**
     * Stops at the first matching field, so when two fields share a name only the earlier one in
     * getFields order is set; a name with no match leaves the object untouched.
     */
    public static void setValue(Object thisObj, String elementName, String elementValue) {
        // getFields returns public fields only, inherited ones included, so annotated fields that
        // are not public are never touched.
        Field[] tFiles = thisObj.getClass().getFields();
        Field tField;
        String tName, tName2, tType;
        for (Field tFile : tFiles) {
            tField = tFile;
            LabelAnnotation annotation = tField.getAnnotation(LabelAnnotation.class);
            if (annotation == null) continue;

            tName = annotation.name();
            tName2 = annotation.name2();
            tType = annotation.type();
            // The second name acts as an alias and is tried only when it is set; matching ignores
            // case, so element "Width" matches name "width".
            if (tName.equalsIgnoreCase(elementName)
                    || (!IMJString.isEmpty(tName2)
                    && tName2.equalsIgnoreCase(elementName))) {
                try {
                    switch (tType) {
                        case "String":
                            tField.set(thisObj, elementValue);
                            break;
                        case "UTF8String":
                            try {
                                tField.set(thisObj, IMJString.byteStringToString(elementValue, "UTF-8"));
                            } catch (Exception exeception_a) {
                                // If the byte-string decode fails, the raw text is stored, with
                                // each escaped line feed sequence turned into a real line feed.
                                tField.set(thisObj, elementValue.replace("\\n", "\n"));
                            }
                            break;
                        case "IMAGE": {
                            // An empty value clears the image field to null instead of decoding.
                            if (IMJString.isEmpty(elementValue)) {
                                tField.set(thisObj, null);
                            } else {
                                tField.set(thisObj, IMJBitmap.base64ToBitmap(elementValue));
                            }
                        }
                        break;
                        case "Float":
                            tField.set(thisObj, Float.parseFloat(elementValue));
                            break;
                        case "Integer":
                            // Accepts true/false in any case as 1/0, so boolean text can fill an
                            // int field; any other text goes to IMJString.parseStringToInt.
                            int ivalue = 0;
                            if ("true".equalsIgnoreCase(elementValue)) {
                                ivalue = 1;
                            } else if ("false".equalsIgnoreCase(elementValue)) {
                                ivalue = 0;
                            } else {
                                ivalue = IMJString.parseStringToInt(elementValue);
                            }
                            tField.set(thisObj, ivalue);
                            break;
                        case "Boolean":
                            tField.set(thisObj, Boolean.parseBoolean(elementValue));
                            break;
                        case "DataType":
                            // The text must be a decimal integer; Integer.parseInt throws on
                            // anything else, which lands in the catch below before the field is
                            // set.
                            tField.set(thisObj, DATATYPE.int2DataType(Integer.parseInt(elementValue)));
                            break;
                        case "ListInt":
                            tField.set(thisObj, IMJString.StrToIntList(elementValue));
                            break;
                        case "ListFloat":
                            tField.set(thisObj, IMJString.StrToFloatList(elementValue));
                            break;
                        case "ListPoint":
                            break;
                        case "ListString":
                            tField.set(thisObj, IMJString.StrToStrList(elementValue));
                            break;
                        case "IMJCellArray":
                            // Invalid JSON makes Gson throw, which is handled by the catch below
                            // like any other conversion failure.
                            TableCellArray cellArray = new Gson().fromJson(elementValue, new TypeToken<TableCellArray>() {
                            }.getType());
                            tField.set(thisObj, cellArray);
                            break;
                    }

                    // Leaves the field loop once the matching field has been handled, whether or
                    // not its type tag assigned a value.
                    break;
                } catch (Exception eSET) {
                    // A failed conversion or assignment, such as "abc" for a Float field, is only
                    // logged, and it also ends the search.
                    Clog.v(("错误：SETFIELDVALUE:" + tName + "->" + eSET.getMessage()));
                    break;
                }
            }
        }
    }

    /**
     * Output uses only the annotation's first name, which setValue also matches, so the elements
     * written here can be read back one field at a time.
     */
    public static void saveFields(Document xmlDoc, Node node, Object thisObj) {
        Field[] tFiles = thisObj.getClass().getFields();
        Field tField;
        String tName, tType, tDef;
        for (Field tFile : tFiles) {
            tField = tFile;
            LabelAnnotation annotation = tField.getAnnotation(LabelAnnotation.class);
            if (annotation == null) continue;

            tName = annotation.name();
            tType = annotation.type();
            tDef = annotation.def();
            try {
                Object fieldValue = tField.get(thisObj);
                // Null values produce no element at all, so a later read leaves such a field with
                // whatever value it already had.
                if (fieldValue == null)
                    continue;
                String sValue = "";
                switch (tType) {
                    case "String":
                        sValue = fieldValue.toString();
                        break;
                    case "UTF8String":
                        // UTF8String fields are stored as the byte string built from their UTF-8
                        // bytes, the reverse of the decode that setValue tries first.
                        sValue = IMJString.stringToByteString((fieldValue.toString()), StandardCharsets.UTF_8);
                        break;
                    case "IMAGE":
                        Bitmap m_bmp = (Bitmap) fieldValue;
                        sValue = IMJBitmap.bitmapToBase64(m_bmp, false);
                        break;
                    case "Float":
                        sValue = String.valueOf(tField.getFloat(thisObj));
                        if ("".equals(tDef)) {
                            tDef = "0";
                        }
                        break;
                    case "Integer":
                        // With no def given, an int field holding 0 becomes "0", matches the
                        // default and is not written; a value of 5 yields an element with text 5.
                        sValue = String.valueOf(tField.getInt(thisObj));
                        if ("".equals(tDef)) {
                            tDef = "0";
                        }
                        break;
                    case "Boolean":
                        // In the same way, false counts as the default for boolean fields when no
                        // def is given and is left out.
                        sValue = String.valueOf(tField.getBoolean(thisObj));
                        if ("".equals(tDef)) {
                            tDef = "false";
                        }
                        break;
                    case "DataType":
                        // Stored as the enum's integer value, which setValue turns back through
                        // DATATYPE.int2DataType.
                        sValue = String.valueOf(((DATATYPE) fieldValue).getValue());
                        break;
                    case "ListInt":
                        // The field must hold an ArrayList; for any other list type objToList
                        // returns null.
                        sValue = IMJString.ListIntToStr(objToList(fieldValue, Integer.class));
                        break;
                    case "ListFloat":
                        sValue = IMJString.ListFloatToStr(objToList(fieldValue, Float.class));
                        break;
                    case "ListPoint":
                        break;
                    case "ListString":
                        sValue = IMJString.ListStrToStr(objToList(fieldValue, String.class));
                        break;
                    case "IMJCellArray":
                        Gson gson = new Gson();
                        sValue = gson.toJson(fieldValue);
                        break;
                    // Type tags not listed above write nothing for the field.
                    default:
                        continue;
                }

                // Text equal to the default is skipped, so an empty String field whose def is ""
                // yields no element.
                if (!sValue.equals(tDef)) {
                    Element xmlele = xmlDoc.createElement(tName);
                    xmlele.setTextContent(sValue);
                    node.appendChild(xmlele);
                }
            } catch (Exception exex) {
                // A failure on one field is printed and the remaining fields are still written,
                // unlike setValue, which stops.
                exex.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Copies the elements of an ArrayList into a new list typed by clazz; a non-ArrayList argument
     * gives null, and an element of another class makes clazz.cast throw ClassCastException, which
     * saveFields catches.
     */
    private static <T> List<T> objToList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        if (obj instanceof ArrayList<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clazz.cast(o));
            }
            return result;
        }
        return null;
    }
}
