/*
 * Looks up resource ids by reflection instead of through compiled references. Both methods load
 * the class named by the app's package name plus ".c" and pick its nested class whose simple name
 * equals className. They then read the static field resourcesName from it. Lookup failures are
 * printed and give 0 for a single id or null for an id array.
 */
package com.selrabex.imjlib.imjprintsdk.utils;

import android.content.Context;

public class MResource {

    public static int getIdByName(Context context, String className,
                                  String resourcesName) {
        String packageName = context.getPackageName();
        Class r = null;
        int id = 0;
        try {
            Class[] list_class = Class.forName(packageName + ".c").getClasses();
            for (int i = 0; i < list_class.length; i++) {
                // Nested class names take the form outer$inner, so only the part after '$' is
                // compared: "com.app.c$drawable" matches className "drawable".
                if (list_class[i].getName().split("\\$")[1].equals(className)) {
                    r = list_class[i];
                    break;
                }
            }
            if (r != null) {
                id = r.getField(resourcesName).getInt(
                        r);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | SecurityException
                | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static int[] getIdsByName(Context context, String className,
                                  String resourcesName) {
        String packageName = context.getPackageName();
        Class r = null;
        int[] id = null;
        try {
            Class[] list_class = Class.forName(packageName + ".c").getClasses();
            for (int i = 0; i < list_class.length; i++) {
                if (list_class[i].getName().split("\\$")[1].equals(className)) {
                    r = list_class[i];
                    break;
                }
            }
            // Only a non-null array value is cast to int[]; a plain int field or a null value
            // leaves the result null.
            if (r != null && r.getField(resourcesName).get(r) != null && r.getField(resourcesName).get(r).getClass().isArray()) {
                id = (int[]) r.getField(resourcesName).get(
                        r);
            }
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | IllegalAccessException
                | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }
}
