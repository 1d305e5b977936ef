/*
 * Binds font rows for both font lists by overriding SimpleAdapter's own binding. A row whose
 * FontInfo has no "id" is local: its name is drawn in its own typeface and, on the manager screen,
 * it can be deleted. A row with an "id" is a server font whose download button fetches the file
 * into the font folder, shows progress on the row and, when finished, calls dnldComplete on
 * FontManagerActivity. isInsideFolder rejects download names that would resolve outside the font
 * folder.
 */
package com.selrabex.imjyinid.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjprintutils.font.FontInfo;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.net.IMJHttpAsyncUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

class FontSimpleAdapter extends SimpleAdapter {
    private Context m_context;

    public FontSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.m_context = context;

    }

    /**
     * Reuses convertView when given, so visibility, tags and listeners are set again below because
     * a recycled row keeps state from its previous item.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this.m_context, R.layout.listview_fonts, null);
        }

        // The cast requires the list data to hold FontInfo objects, which both callers pass.
        FontInfo map_data = (FontInfo) getItem(position);

        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvId = convertView.findViewById(R.id.tvId);
        TextView tvUrl = convertView.findViewById(R.id.tvUrl);
        ImageView btnDelete = convertView.findViewById(R.id.ivDelete);
        ImageView btnDownload = convertView.findViewById(R.id.ivDownload);
        TextView tvProgress = convertView.findViewById(R.id.tvProgress);

        String path = IMJConfig.getFontPath();
        File folder = new File(path);
        // Creates the font folder if it is missing; a failure is only logged and the row is still
        // bound.
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Clog.v("无法创建目录");

            }
        }

        if (map_data.get("id") == null) {
            //本地字体
            btnDownload.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);

            String name = map_data.get("name");
            tvName.setText(name);
            // Built by plain concatenation, so this names a file in the folder only when
            // getFontPath ends with a separator.
            String fontfile = path + name;
            File file = new File(fontfile);
            if (file.exists()) {
                Typeface font = Typeface.createFromFile(fontfile);
                tvName.setTypeface(font);

                // Delete is offered only on the manager screen and never for names containing
                // ".DOT".
                if (name.contains(".DOT") || !(this.m_context instanceof FontManagerActivity))
                    btnDelete.setVisibility(View.GONE);
                else {
                    btnDelete.setVisibility(View.VISIBLE);

                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setTitle(R.string.system_prompt);
                            builder.setMessage(R.string.Sure_to_delete_it);
                            builder.setPositiveButton(R.string.lib_t_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the file is removed, the whole local list is rebuilt
                                    // so the deleted row disappears.
                                    File delfile = new File(fontfile);
                                    if (delfile.exists()) {
                                        delfile.delete();
                                    }
                                    ((FontManagerActivity) m_context).loadLocalFonts(true);

                                }
                            });
                            builder.setNegativeButton(R.string.lib_t_cancel, null);
                            builder.show();
                        }
                    });
                }
            } else {
                // No matching file means the name came from the installed-font keys: the four
                // names below map to system typefaces, and any other name sets no typeface here.
                btnDelete.setVisibility(View.GONE);
                switch (name) {
                    case "NORMAL":
                        tvName.setTypeface(Typeface.DEFAULT);

                        break;
                    case "SANS":
                        tvName.setTypeface(Typeface.SANS_SERIF);

                        break;
                    case "SERIF":
                        tvName.setTypeface(Typeface.SERIF);

                        break;
                    case "MONOSPACE":
                        tvName.setTypeface(Typeface.MONOSPACE);

                        break;

                }
            }

        } else {
            //服务器字体
            btnDelete.setVisibility(View.GONE);
            // The url and id are kept in the row's text views because the click handler reads them
            // back from there.
            tvName.setText(map_data.get("name"));
            tvId.setText(map_data.get("id"));
            tvUrl.setText(map_data.get("url"));

            btnDownload.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.GONE);
            // Clearing the tag on bind stops progress from an earlier download from updating a row
            // that now shows another font.
            tvProgress.setTag(null);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = tvName.getText().toString();
                    String url = tvUrl.getText().toString();
                    if (IMJString.isEmpty(url))
                        url = "http://fonts.example/prod-api/fonts/down?id=" + tvId.getText().toString();
                    // Progress is shown only for a name that stays inside the folder, and the tag
                    // ties this progress view to this download.
                    if (isInsideFolder(IMJConfig.getFontPath(), name)) {
                        btnDownload.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.VISIBLE);
                        tvProgress.setTag(name);
                    }
                    DnldFont(url, name, tvProgress);
                }
            });

        }
        return convertView;
    }

    //下载字体
    private void DnldFont(String url, final String filename, final TextView tvProgress) {
        try {
            if (!isInsideFolder(IMJConfig.getFontPath(), filename)) {
                IMJToast.show(filename + m_context.getString(R.string.Error_downloading_failed), Toast.LENGTH_LONG);
                return;
            }
            IMJHttpAsyncUtil httpasyncutil = new IMJHttpAsyncUtil();
            httpasyncutil.asyncDownload(url, IMJConfig.getFontPath(), filename,
                    new IMJHttpAsyncUtil.RequestListener() {
                        @Override
                        public void onProgress(long progress_read, long totalSize) {
                            //显示下载进度
                            String txt = "" + progress_read + "/" + totalSize + " ( " + (totalSize > 0 ? (int) (progress_read * 1.0 / totalSize * 100) : 0) + "% )";
                            if (filename.equals(tvProgress.getTag()))
                                tvProgress.setText(txt);
                        }

                        @Override
                        public void onSuccess(final String respondstr) {
                            // This name-only map is what dnldComplete passes to serverlist.remove
                            // before rebuilding both lists.
                            FontInfo map = new FontInfo();
                            map.put("name", filename);
                            if (m_context instanceof FontManagerActivity) {
                                ((FontManagerActivity) m_context).dnldComplete(map);
                            }

                        }

                        @Override
                        public void onFailed(int failcount, String errormessage) {
                            IMJToast.show(filename + m_context.getString(R.string.Error_downloading_failed), Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resolves both paths canonically, so ".." and links are followed, then accepts the target
     * only if its path starts with the folder path plus a separator or its parent is the folder.
     * For folder /data/fonts, "a.ttf" gives true, while "../a.ttf" resolves to /data/a.ttf and
     * gives false. Null, empty or unresolvable names give false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null || name.isEmpty())
            return false;
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator)
                    || base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
