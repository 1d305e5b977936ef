/*
 * Creates the BaseDataModel implementation whose class name is given in the asset file
 * "imjconfig.ini", looking it up by the simple name of the requested class and building it through
 * its no-argument constructor. Any failure is logged and null is returned.
 */
package com.selrabex.imjlib.imjprintsdk.factory;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.imjcommon.view.IMJContext;
import com.selrabex.imjlib.imjprintsdk.model.dataModel.BaseDataModel;

import java.io.InputStream;
import java.util.Properties;

public class ModelFactory {
    public static BaseDataModel getModel(Class<? extends BaseDataModel> modeClass) {

        BaseDataModel dataModel = null;
        InputStream inputStream = null;
        try {
            inputStream = IMJContext.getApplicationContext().getAssets().open("imjconfig.ini");
            Properties properties = new Properties();
            properties.load(inputStream);
            // A property such as "FooModel=com.x.FooImpl" maps the requested simple name to a
            // class; a missing entry makes Class.forName throw, so the result is null.
            Class<?> cls = Class.forName(properties.getProperty(modeClass.getSimpleName()));
            dataModel = (BaseDataModel) cls.newInstance();

        } catch (Exception e) {
            Clog.e(e.getMessage());

        } finally {
            // The asset stream is closed even after a failure, and close errors are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return dataModel;
    }
}
