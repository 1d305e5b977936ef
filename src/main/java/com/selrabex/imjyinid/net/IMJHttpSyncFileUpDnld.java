/*
 * Static helpers for moving a file over HTTP. SyncDnldFile copies a URL's body into a local file
 * on the calling thread, reports success as a boolean and adds the bytes read to a process-wide
 * counter. SyncUpFile assembles an OkHttp multipart/form-data POST from string fields plus the
 * file as a part named "file".
 */
package com.selrabex.imjyinid.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class IMJHttpSyncFileUpDnld 
{
    private static final String TAG = "IMJHttpSyncFileUpDnld";
    
    /**
     * Static and only ever added to, so it holds the bytes read by every SyncDnldFile call in the
     * process, not just the current download.
     */
    private static int downloadLength = 0;
    
    /**
     * Returns true only when the whole body was written. Writing starts at offset 0 and an existing
     * file is cut to the written length. "rwd" writes each chunk synchronously to the storage device.
     */
    public static boolean SyncDnldFile(URL downUrl, File targetFile)
    {
        boolean retBool = false;
        BufferedInputStream reader = null;
        RandomAccessFile writer = null;
        int bufferSize = 4 * 1024;
        
        try 
        {
            URLConnection connection = downUrl.openConnection();
            connection.setAllowUserInteraction(true);
            
            byte[] buffer = new byte[bufferSize];
            int read = 0;
            
            // getInputStream connects and sends the request; an I/O failure here or while reading
            // makes the method return false, and for HTTP URLs an error status also surfaces here
            // as an IOException.
            reader = new BufferedInputStream(connection.getInputStream());
            writer = new RandomAccessFile(targetFile, "rwd");
            
            while ((read = reader.read(buffer)) != -1) 
            {
                writer.write(buffer, 0, read);
                downloadLength += read;
            }
            writer.setLength(writer.getFilePointer());
            Log.d(TAG, "current thread task has finished,all size:" + downloadLength);
            retBool = true;
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            retBool = false;
        } 
        finally 
        {
            // Each stream is closed in its own try so a failure closing the reader still lets the
            // file be closed.
            if (reader != null) 
            {
                try 
                {
                    reader.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
            if (writer != null) 
            {
                try 
                {
                    writer.close();
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
            
        return retBool ;
    }
    
    public static boolean SyncUpFile(URL upURL, Map<String, String> urlParam, File targetFile, String filename, String userid)
    {
        OkHttpClient client = new OkHttpClient();
        
        // form 表单创建
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // Null values are left out of the form; a null map adds no fields.
        if (urlParam != null)
        {
            Set<String> keys = urlParam.keySet();
            for (String key_ : keys)
            {
                String value = urlParam.get(key_);
                if (value != null)
                    builder.addFormDataPart(key_, value);
            }
        }
        
        builder.setType(MultipartBody.FORM);
        // The file part sends targetFile's contents as application/octet-stream under the field
        // name "file", with filename as the name the server sees, independent of the local file's
        // name.
        builder.addFormDataPart("file", filename, RequestBody.create(MediaType.parse("application/octet-stream"), targetFile));
        
        // 仅构建请求，并未发送
        Request request = new Request.Builder().url(upURL).post(builder.build()).build();
        return true;
    }
}
