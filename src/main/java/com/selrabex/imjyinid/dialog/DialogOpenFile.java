/*
 * createDialog builds a FileSelectView and an AlertDialog around it, then gives the view the
 * dialog so that a file pick can close it. The view keeps its current folder in path. refresh
 * rebuilds the entry maps from that folder and sets a new SimpleAdapter. onItemClick either moves
 * path to a tapped folder and refreshes, or sends the file's path and name to the callback.
 */
package com.selrabex.imjyinid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File choosing dialog. It opens in the user's label directory and lists an entry back to the root,
 * one to the parent folder, the folders, then the files whose extension is one of the suffixes
 * (";"-separated, e.g. ".xlsd;"). A folder opens; a file is handed to the callback in a Bundle
 * ("path", "name") and the dialog closes. The icon of an entry is images.get(sRoot), ("..") for
 * the parent, (".") for a folder, the extension without its dot for a file, else ("").
 */
public class DialogOpenFile {
    /**
     * Each constant is a key looked up in the images map; the root and parent constants are also
     * the names shown on those rows.
     */
    public static final String sRoot = "/";
    public static final String sParent = "..";
    public static final String sFolder = ".";
    public static final String sEmpty = "";

    public interface CallbackBundle {
        void callback(Bundle bundle);
    }

    public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
                                      String suffix, Map<String, Integer> images) {
        FileSelectView view = new FileSelectView(context, callback, suffix, images);
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
        view.dialog = dialog;
        return dialog;
    }

    static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
        private final CallbackBundle callback;
        private final List<String> suffixes = new ArrayList<>();
        private final Map<String, Integer> images;
        private final List<Map<String, Object>> entries = new ArrayList<>();
        private String path;
        Dialog dialog;

        FileSelectView(Context context, CallbackBundle callback, String suffix, Map<String, Integer> images) {
            super(context);
            this.callback = callback;
            this.images = images;
            // Suffixes are lower-cased and split on ";", and empty pieces are dropped:
            // ".XLSD;.txt;" gives ".xlsd" and ".txt". A null or empty string leaves the list
            // empty, which lets every file with a dot in its name through.
            for (String s : (suffix == null ? "" : suffix).toLowerCase(Locale.ROOT).split(";")) {
                if (!s.isEmpty()) {
                    suffixes.add(s);
                }
            }
            setOnItemClickListener(this);
            path = IMJConfig.getLabelPath(AppIMJEditor.getInst().getUid());
            refresh();
        }

        /**
         * Falls back to the sEmpty image, then to 0 when neither key is in the map.
         */
        private int image(String key) {
            Integer id = images.get(key);
            if (id == null) {
                id = images.get(sEmpty);
            }
            return id == null ? 0 : id;
        }

        private void add(String name, String path, String imageKey) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("name", name);
            entry.put("path", path);
            entry.put("img", image(imageKey));
            entries.add(entry);
        }

        private void refresh() {
            entries.clear();
            add(sRoot, sRoot, sRoot);
            File dir = new File(path);
            // At the file-system root getParent is null, so no parent row is added there.
            if (dir.getParent() != null) {
                add(sParent, dir.getParent(), sParent);
            }
            // listFiles gives null for a missing or unreadable folder; then only the root and
            // parent rows are shown.
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    if (f.isDirectory()) {
                        add(f.getName(), f.getPath(), sFolder);
                    }
                }
                // A second pass over the same sorted array puts all files after all folders.
                for (File f : files) {
                    String name = f.getName().toLowerCase(Locale.ROOT);
                    int dot = name.lastIndexOf('.');
                    // Matching ignores case: "Card.XLSD" is lowered to "card.xlsd", its suffix
                    // ".xlsd" is checked, and "xlsd" becomes the image key. A file with no dot is
                    // never listed.
                    if (f.isFile() && dot >= 0 && (suffixes.isEmpty() || suffixes.contains(name.substring(dot)))) {
                        add(f.getName(), f.getPath(), name.substring(dot + 1));
                    }
                }
            }
            setAdapter(new SimpleAdapter(getContext(), entries, R.layout.dialog_openfile_item,
                    new String[]{"img", "name"}, new int[]{R.id.filedialogitem_img, R.id.filedialogitem_name}));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String target = (String) entries.get(position).get("path");
            File f = new File(target);
            // The root row's path "/" is a folder, so tapping it navigates there like any other
            // folder.
            if (f.isDirectory()) {
                path = target;
                refresh();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", target);
            bundle.putString("name", f.getName());
            if (dialog != null) {
                dialog.dismiss();
            }
            callback.callback(bundle);
        }
    }
}
