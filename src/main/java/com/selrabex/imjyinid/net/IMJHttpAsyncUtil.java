/*
 * Runs HTTP GET or POST requests and file downloads on a new background thread and reports the
 * outcome on the main thread. Each async call stores the caller's listener and a fresh main-looper
 * Handler in instance fields. The worker thread then calls sendGetRequest or sendPostRequest,
 * reads the body or streams it to a file, and posts success, failure or progress messages through
 * that Handler. handleAsyncMessage unpacks each message and forwards it to the listener through
 * onSuccess, onFailed and onProgress, which subclasses can override. Because the worker posts
 * through the current fields, one instance should carry one request at a time; a later call takes
 * over delivery of an earlier one's messages.
 */
package com.selrabex.imjyinid.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJFile;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJString;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class IMJHttpAsyncUtil 
{
	public static final IMJLog Log = IMJLog.getLog("IMJHttpUtil");	
	
	public static final String HTTPMETHOD_POST = "POST";
	public static final String HTTPMETHOD_GET = "GET";
	
    /**
     * Message.what codes shared by the worker threads and handleAsyncMessage; each must stay
     * distinct.
     */
    protected static final int WhatRequestSuccess = 1;
    protected static final int WhatRequestFailed = 2;
    protected static final int WhatRequestProgress = 3;
    
    /**
     * Connect timeout in milliseconds (30 s); setConnectTimeout covers establishing the connection
     * only, not reading the body.
     */
    public static final int CONNECT_TIMEOUT = 30000;

    /**
     * 同步请求时的返回值，只用于内部
     */
    private static class RequestInfo {
    	/**
    	 * Open response body; whoever reads it is responsible for closing it.
    	 */
    	public InputStream stream;
    	/**
    	 * Content-Length of the response, or -1 when the server does not send one.
    	 */
    	public int length;
    }
    
    /**
     * 异步请求的事件监听
     *
     */
    public static interface RequestListener {
    	/**
    	 * 异步请求成功时的回调
    	 * @param respondstr
    	 */
        public void onSuccess(String respondstr);
        
    	/**
    	 * 异步请求失败时的回调
    	 * @param errorcode
    	 * @param errormsg
    	 */
        public void onFailed(int errorcode, String errormsg);
        /**
         * 异步发送/接收请求数据时，请求的进度事件回调
         * @param current  当前已发送/接收的数据大小
         * @param total    总共的数据大小
         */
        public void onProgress(long current, long total);
    }

    /**
     * Both fields are replaced by each async call and read later by the worker thread when it
     * posts.
     */
    private Handler m_handler;
    private RequestListener m_listener;
    
    //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 发送异步请求
     * @param url   请求的URL
     * @param listener 请求执行过程中的事件监听
     */
    public void asyncRequest(final String url, RequestListener listener)
    {
    	// Shorthand for a GET with no parameters.
    	asyncRequest(url, HTTPMETHOD_GET, null, listener);
    }
    
    /**
     * 发送异步请求
     * @param url     请求的URL
     * @param request 请求的方式(POST/GET)
     * @param params  请求的参数
     * @param listener 请求执行过程中的事件监听
     */
    public void asyncRequest(final String url, final String request, final Map<String, Object> params, RequestListener listener)
    {
    	m_listener = listener;
    	// Bound to the main looper so listener callbacks run on the UI thread, whichever thread
    	// calls this method.
    	m_handler = new Handler(Looper.getMainLooper())
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			handleAsyncMessage(msg);
    		}
    	};
    	
    	// 启动一个新线程进行请求
    	new Thread()
    	{
    		@Override
    		public void run()
    		{
    			try {
    				RequestInfo info = null;
    				// The method name is matched ignoring case; any value other than GET or POST
    				// leaves info null, so no message is posted and the listener is never called.
    				if (request.equalsIgnoreCase(HTTPMETHOD_GET)) {
    					info = sendGetRequest(url, params);
    				}
    				else if (request.equalsIgnoreCase(HTTPMETHOD_POST)) {
    					info = sendPostRequest(url, params);					
    				}
    				if (info != null) {
    					// A body that cannot be read throws, and is reported as a failure below.
    					String respondstr = readString(info.stream);
    					// The whole body is buffered in memory before being handed to the main
    					// thread as msg.obj.
    					m_handler.sendMessage(m_handler.obtainMessage(WhatRequestSuccess, respondstr));
    				}
    			} 
    			catch (IMJException e) {
    	    		Clog.e("IMJHttpUtil.asyncRequest() failed for " + url + ":" + e.getMessage());
    	    		// For HTTP errors arg1 carries the response status, for example 404, which
    	    		// becomes onFailed's error code.
    	    		m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, e.getErrorCode(), 0, e.getMessage()));
    			}    			
    			catch (IOException e) {
    	    		Clog.e("IMJHttpUtil.asyncRequest() failed for " + url + ":" + e.getMessage());
    	    		// This obtainMessage overload leaves arg1 at 0, so network and I/O errors
    	    		// reach onFailed with error code 0.
    	    		m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, e.getMessage()));
    			}
    		}
    	}.start();    	
    }

    /**
     * 发送Post请求
     * @param url
     * @param params
     * @return
     * @throws IMJException
     * @throws IOException
     */
    public RequestInfo sendPostRequest(String url, Map<String, Object> params) throws IMJException, IOException
    {
        // Parameters travel in the body as form-encoded text, not in the URL.
        URL u = new URL(IMJConfig.normalUrl(url));
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        String p = encodeParameters(params);
        // getBytes uses the default charset, but URLEncoder output is plain ASCII, so the byte
        // count sent as Content-Length equals the character count.
        byte[] bs = p.getBytes();
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", String.valueOf(bs.length));
        // Headers must be set before getOutputStream, after which the request line and headers are
        // committed.
        OutputStream os = conn.getOutputStream();
        os.write(bs);
        // getResponseCode completes the request and reads the status; any status other than 200,
        // including other 2xx codes, is thrown as IMJException with the status as error code.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IMJException(conn.getResponseMessage(), conn.getResponseCode());
        RequestInfo info = new RequestInfo();
        info.length = conn.getContentLength();        
        info.stream = conn.getInputStream();
        return info;
    }
    
    /**
     * 发送Get请求
     * @param url
     * @param params
     * @return
     * @throws IMJException
     * @throws IOException
     */
    public RequestInfo sendGetRequest(String url, Map<String, Object> params) throws IMJException, IOException
    {
    	String p = encodeParameters(params);
    	if (!IMJString.isEmpty(p)) {
    		url += (url.contains("?") ? "&" : "?");
    		url += p;
    	}
    	Clog.v("REQUEST:" + url);
    	URL u = new URL(IMJConfig.normalUrl(url));
    	HttpURLConnection conn = (HttpURLConnection) u.openConnection();
    	conn.setConnectTimeout(CONNECT_TIMEOUT);
    	conn.setRequestMethod("GET");
        // Same status rule as the POST path: only 200 returns a RequestInfo.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IMJException(conn.getResponseMessage(), conn.getResponseCode());
        RequestInfo info = new RequestInfo();
        info.length = conn.getContentLength();        
        info.stream = conn.getInputStream();
        return info;
    }
    
    /**
     * 将数据参数根据map打包成URL参数
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    public String encodeParameters(Map<String, Object> params) throws UnsupportedEncodingException
    {
    	// A null or empty map gives "", which sendGetRequest treats as no query string.
    	if (params != null && params.size() > 0) {
	        StringBuilder sb = new StringBuilder();
	        for (Map.Entry<String, Object> entry : params.entrySet()) {
	        	// Entries with a null value are skipped; keys and values are UTF-8 percent-encoded
	        	// with spaces as +, so {a="1 2", b=null} yields "a=1+2". Pair order follows the
	        	// map's iteration order.
	        	if (entry.getValue() == null)
	        		continue;
	            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	            sb.append("=");
	            sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
	            sb.append("&");
	        }
	        // Drops the trailing &; the length check covers a map whose values were all null.
	        if (sb.length() > 0)
	        	sb.deleteCharAt(sb.length() - 1);
	        return sb.toString();
    	}
    	else {
    		return "";
    	}
    }

    /**
     * Streams a GET response into fdir/fname on a worker thread, posting a progress message after
     * each chunk and a success message whose text ends with the byte count.
     */
    public void asyncDownload(final String url, final String fdir, final String fname, RequestListener listener)
    {
    	m_listener = listener;
    	
    	m_handler = new Handler(Looper.getMainLooper())
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			handleAsyncMessage(msg);
    		}
    	};
    	
    	// 启动一个新线程进行下载
    	new Thread()
    	{
    		@Override
    		public void run()
    		{
    			try 
    			{
					// No parameters are sent; a non-200 status throws before any directory or file
					// is created.
					RequestInfo info = sendGetRequest(url, null);
					InputStream is = info.stream;
					FileOutputStream fos = null;
					int off = 0;
					try {
						// FileOutputStream without append overwrites an existing file of the same
						// name from the start.
						IMJFile.createDir(fdir);
						String filename = fdir + "/" + fname;
						fos = new FileOutputStream(filename);
						byte[] buff = new byte[1024 * 4];
						int len = 0;
						while ((len = is.read(buff)) != -1) {
							off += len;
							fos.write(buff, 0, len);
							// Progress carries bytes so far and the Content-Length, which is -1
							// when unknown; with the 4 KB buffer a 10000-byte body typically
							// reports 4096, 8192, 10000, though read may return fewer bytes per
							// call.
							m_handler.sendMessage(m_handler.obtainMessage(WhatRequestProgress, off, info.length, ""));
						}
						fos.flush();
					}
					finally {
						// The nested finally closes the file even when closing the network stream
						// throws.
						try {
							is.close();
						}
						finally {
							if (fos != null)
								fos.close();
						}
					}
					// Reached only after both streams closed without error.
					String resp = "下载成功"+ off;
					m_handler.sendMessage(m_handler.obtainMessage(WhatRequestSuccess, resp));
				}
    			catch (IMJException e) {
					Log.i("IMJHttpUtil.asyncRequest() failed for " + e.getMessage());
    				e.printStackTrace();
    	    		m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, e.getErrorCode(), 0, e.getMessage()));
				}
    			catch (IOException e) {
    				Log.e("IMJHttpUtil.asyncRequest() failed for " + e.getMessage());
    				e.printStackTrace();
    	    		m_handler.sendMessage(m_handler.obtainMessage(WhatRequestFailed, e.getMessage()));
				}
    		}
    	}.start();    
    }
    
    /**
     * Runs on the main thread; unknown what codes are ignored, and progress ints are widened to
     * long for the listener.
     */
    protected void handleAsyncMessage(Message msg)
    {
		switch (msg.what) {
		case WhatRequestSuccess:   // 请求成功返回
			String respondstr = (String) msg.obj;
			onSuccess(respondstr);
			break;				

		case WhatRequestFailed:	   // 请求失败返回
			onFailed(msg.arg1, (String) msg.obj);
			break;

		case WhatRequestProgress: // 请求执行过程
			onProgress(msg.arg1, msg.arg2);
			break;
		}
    }

    /**
     * Each of these three callbacks checks for a null listener, so with none set the event is
     * dropped rather than throwing.
     */
    protected void onSuccess(String respondstr)
    {
    	if (m_listener != null)
    		m_listener.onSuccess(respondstr);
    }
    protected void onFailed(int errorcode, String errormsg)
    {
    	if (m_listener != null)
    		m_listener.onFailed(errorcode, errormsg);
    }
    protected void onProgress(long current, long total)
    {
    	if (m_listener != null)
    		m_listener.onProgress(current, total);
    }
    
    
    /**
     * 读取输入流中的数据到字节数组中
     * @param stream
     * @return
     */
    public byte[] readByteArray(InputStream stream) throws IOException
    {
        // Returns null for a null stream and throws on a read error. The stream is closed whether
        // or not the read succeeds.
        if (stream == null)
            return null;
        // Collects the stream in 4 KB reads until end of stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[1024 * 4];
            int len = 0;
            while ((len = stream.read(buffer)) != -1)
                bos.write(buffer, 0, len);
            stream.close();
            byte[] byt = bos.toByteArray();
            bos.close();
            return byt;
        }
        catch (IOException e)
        {
            Log.e("IMJHttpUtil.readByteArray() failed for " + e.getMessage());
            e.printStackTrace();
            // A close error is swallowed so the original read error is the one rethrown.
            try { stream.close(); } catch (IOException ce) { }
            throw e;
        }
    }
    public String readString(InputStream stream) throws IOException
    {
    	byte[] bs = readByteArray(stream);
    	// Decodes with the platform default charset. A null stream gives "".
    	return ((bs == null) ? "" : new String(bs));
    }
}
