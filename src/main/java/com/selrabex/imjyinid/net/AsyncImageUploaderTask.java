/*
 * Uploads one local image file with five text fields as a multipart/form-data POST, off the UI
 * thread, and reports the server's reply through a callback. All inputs come through the
 * constructor, and doInBackground ignores its arguments. It writes the parts in order, streams the
 * file and reads back the first line of the response. That line, or an exception's message,
 * reaches the callback in onPostExecute, while cancellation reports "cancelled" instead.
 */
package com.selrabex.imjyinid.net;

import android.os.AsyncTask;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjyinid.AppIMJEditor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncImageUploaderTask extends AsyncTask<String, Void, String> {

    private String id;
    private String type;
    private String picFile;
    private String description;
    private String fileName;
    private String uuid;
    /**
     * Resolved when the task object is created, not when it runs.
     */
    private String uploadUrl = AppIMJEditor.getInst().getNetHome("/UploadServlet");

    private AsyncImageUploaderCallBack m_callback;
    private static final int IO_BUFFER_SIZE = 8*1024;

    public AsyncImageUploaderTask(String picFile, String type, String id, String description, String fileName,String uuid, AsyncImageUploaderCallBack callback) {
        this.picFile = picFile;
        this.type = type;
        this.id = id;
        this.description = description;
        this.fileName = fileName;
        this.uuid = uuid;
        m_callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // Each part is a boundary line, a Content-Disposition header, a blank line, then the value
        // and CRLF; the body ends with the boundary wrapped in "--" on both sides, as --******--.
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "******";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        InputStream is = null;
        try {
            URL url = new URL(uploadUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // Must name the same boundary that is written between parts, or the server cannot
            // split the body.
            con.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + boundary);
            ds = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low byte of each char, so it is used only for fixed ASCII
            // text, while field values and the file name are encoded as UTF-8.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "t" + "\"" + end);
            ds.writeBytes(end);
            ds.write((type + end).getBytes(StandardCharsets.UTF_8));

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "i" + "\"" + end);
            ds.writeBytes(end);
            ds.write((id + end).getBytes(StandardCharsets.UTF_8));

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "d" + "\"" + end);
            ds.writeBytes(end);
            ds.write((description + end).getBytes(StandardCharsets.UTF_8));

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "b" + "\"" + end);
            ds.writeBytes(end);
            ds.write((fileName + end).getBytes(StandardCharsets.UTF_8));

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + "u" + "\"" + end);
            ds.writeBytes(end);
            ds.write((uuid + end).getBytes(StandardCharsets.UTF_8));

            ds.writeBytes(twoHyphens + boundary + end);
            ds.write(("Content-Disposition: form-data; "+ "name=\"file\"; filename=\"" + fileName+ "\"" + end).getBytes(StandardCharsets.UTF_8));
            ds.writeBytes(end);
            // Streams the file in 8 KB chunks into the request and closes it even when a read or
            // write fails.
            FileInputStream fStream = new FileInputStream(picFile);
            try {
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                int length;
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
            } finally {
                fStream.close();
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            String ret=null;
            is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr);
            // Only the first line of the reply is kept, and an empty reply gives null.
            ret = br.readLine();
            ds.close();
            is.close();
            return ret;
        } catch (Exception e) {
            // The exception's message takes the place of a reply and reaches the callback through
            // the same back path; it can be null.
            return e.getMessage();
        } finally {
            // Closes whatever was opened when an exception cut the try short; on the normal path
            // these repeat the closes above.
            closeQuietly(ds);
            closeQuietly(is);
            if (con != null)
                con.disconnect();
        }
    }

    /**
     * Swallows IOException so cleanup in a finally block cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onPostExecute(String str) {
        // Without a callback the result is only logged as a success message, whatever it holds.
        if (m_callback != null)
            m_callback.back(str);
        else
            Clog.v("上传成功");
    }

    @Override
    protected void onCancelled() {
        if (m_callback != null)
            m_callback.back("cancelled");
    }

    @Override
    protected void onPreExecute() {

    }
}
