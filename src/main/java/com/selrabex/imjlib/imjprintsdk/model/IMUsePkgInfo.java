package com.selrabex.imjlib.imjprintsdk.model;

import android.content.Context;

import com.selrabex.imjlib.common.Clog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What a package offers for printing, read from its imjlabeltype.json: the print types, each with
 * the data conditions that select it and the entities (label groups) it may print.
 * <pre>
 * {"types":[{"name":"1101","condition":[{"name":"PrintType","value":"1101"}],
 *            "entities":[{"entityName":"ONU","models":[{"":"onu.xml","T20":"onu_t20.xml"}]}]}]}
 * </pre>
 * An embedded package lies in the assets under "&lt;pkgid&gt;/", its templates under
 * "&lt;pkgid&gt;/label/"; a built package lies in a folder with its templates beside the file.
 */
public class IMUsePkgInfo {
    public static final String TYPE_FILE = "imjlabeltype.json";

    public List<IMJUsePkgCondition> k_entityList = new ArrayList<>();

    /**
     * Reads the package from the assets when pkgpath is empty, else from the folder pkgpath. A
     * package that is not there (not built yet) offers nothing.
     */
    public static IMUsePkgInfo getPkgUseInfo(Context ctx, String pkgid, String pkgpath) throws IOException, JSONException {
        IMUsePkgInfo info = new IMUsePkgInfo();
        InputStream stream;
        if (pkgpath == null || pkgpath.isEmpty()) {
            try {
                stream = ctx.getAssets().open(pkgid + "/" + TYPE_FILE);
            } catch (IOException ex) {
                Clog.v("没有内置包" + pkgid);
                return info;
            }
        } else {
            File file = new File(pkgpath, TYPE_FILE);
            if (!file.exists()) {
                Clog.v("没有对接包" + file.getPath());
                return info;
            }
            stream = new FileInputStream(file);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            while ((len = stream.read(buf)) > 0)
                out.write(buf, 0, len);
        } finally {
            stream.close();
        }

        JSONArray types = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("types");
        for (int i = 0; i < types.length(); i++)
            info.k_entityList.add(IMJUsePkgCondition.fromJson(types.getJSONObject(i)));
        return info;
    }
}
