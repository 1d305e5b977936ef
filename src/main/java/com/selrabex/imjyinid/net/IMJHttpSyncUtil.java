/*
 * Performs blocking HTTP POST calls with the Apache HttpClient, plus a URLConnection helper.
 * doRequest builds a fresh DefaultHttpClient through initParams on each call, reusing the cookie
 * store saved from the last successful response and adding a "channel" cookie, then posts the
 * arguments as a UTF-8 form with the app's label in a "channel" header. On status 200 it returns
 * the decoded body; otherwise it returns a small JSON object with "result" and "reason" keys.
 * getSthByPostUrl is a static alternative that posts a raw string and joins the response lines.
 * SSLSocketFactoryEx supplies TLS sockets with hostname checks for https.
 */
package com.selrabex.imjyinid.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.Ctm;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjyinid.IMJConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class IMJHttpSyncUtil 
{
	private InputStreamReader m_inputStreamReader;
	private DefaultHttpClient m_httpClient;
	/**
	 * Survives across doRequest calls: saved after a 200 response and installed into the next
	 * client, so server cookies persist while this instance lives.
	 */
	private CookieStore m_cookieStore;
	/**
	 * Set by doRequest before initParams and getApplicationName, both of which read it.
	 */
	private Context m_ctx;

	public IMJHttpSyncUtil() 
	{
		
	}

	/**
	 * Blocks on the network, so it must run off the main thread. Results: the body on 200;
	 * {"result":"404","reason":""} for a 404; {"result":"1001","reason":message} when any
	 * exception occurs, including a null argument value or a client that failed to build.
	 */
	public String doRequest(Context ctx, String sUrl,IMJHttpArgs parms){
		m_ctx=ctx;
		initParams();
		String url = IMJConfig.normalUrl(sUrl);
		HttpPost post = new HttpPost(url);
		post.setHeader("channel", getApplicationName());
		String res= "";
		String result="";
		try 
		{
			List<BasicNameValuePair> lparms = new ArrayList<BasicNameValuePair>();
			for(Map.Entry<String, Object> e: parms.entrySet())
			{
				String k = e.getKey();
				String v = e.getValue().toString();
				lparms.add(new BasicNameValuePair(k, v));
			}
			post.setEntity(new UrlEncodedFormEntity(lparms, HTTP.UTF_8));
			Clog.v("R" + url + "：" + lparms.toString());
			HttpResponse rsp = m_httpClient.execute(post);
			int statusCode = rsp.getStatusLine().getStatusCode();
			if(statusCode == HttpStatus.SC_OK) 
			{
				// The cookie store is captured before the finally block shuts the connection
				// manager down; the next call's initParams installs it into the new client.
				m_cookieStore = m_httpClient.getCookieStore();
				res = getResponse(rsp.getEntity());
				// The finally block still shuts the client down after this, before the value is
				// actually returned.
				rsp.getEntity().consumeContent();
				return res;
			}
			else
			{
				res = String.valueOf(statusCode);
				m_httpClient.getConnectionManager().shutdown();
				result="";
			}
			
		} 
		catch (Exception e) 
		{
			result=e.getMessage();
			post.abort();
			res = "1001";
		}
		finally
		{
			if (m_httpClient != null)
			{
				m_httpClient.getConnectionManager().shutdown();
			}
		}
		
		JSONObject jSonObject = new JSONObject();
		try 
		{
			// put only throws for a null name or a non-finite number, neither possible with these
			// string values.
			jSonObject.put("result",res);//throws JSONException
            jSonObject.put("reason",result);
		} catch (Exception e) 
		{

		}

		return jSonObject.toString();
	}
    void WriteCookie(HttpPost post)
    {
    	
    }
	/**
	 * Sets 5 s to connect and 60 s between packets; http goes to port 80 through plain sockets and
	 * https to 443 through SSLSocketFactoryEx. An exception before the client is assigned leaves
	 * m_httpClient from the previous call, or null on the first.
	 */
	private void initParams()
	{
		String re="";
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The empty trust store only satisfies the base constructor; SSLSocketFactoryEx
            // overrides both socket methods to use its own default-initialised context instead.
            trustStore.load(null, null);
            
            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
    		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
    		HttpConnectionParams.setSoTimeout(params, 1 * 60 * 1000);
    		params.setParameter("connection", "keep-alive");
    		params.setParameter("charset", HTTP.UTF_8);
    		SchemeRegistry registry = new SchemeRegistry();
    		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    		registry.register(new Scheme("https", sf, 443));
    		ThreadSafeClientConnManager conn = new ThreadSafeClientConnManager(params, registry);
    		m_httpClient = new DefaultHttpClient(conn,params);
    		if (m_cookieStore != null)
    		{
    			m_httpClient.setCookieStore(m_cookieStore);
    		}
    		
    		Ctm.init(m_ctx);
            BasicClientCookie cookie = new BasicClientCookie("channel", "android");  
           
            // re is set only after the cookie is created, so the failure log shows whether setup
            // got that far.
            re = "channel-android"+"\r\n";
               
            // The cookie goes into whatever store the client now holds, so a carried-over store
            // receives it again on each call.
            m_httpClient.getCookieStore().addCookie(cookie);
		}
		catch(Exception e)
		{
			Clog.v(re+e.getMessage());
		}
	}
	
	/**
	 * Returns the app's label from its manifest; reads m_ctx, so doRequest must have set it first.
	 */
	public String getApplicationName() 
	{
	    PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try 
	    {
	        packageManager = m_ctx.getApplicationContext().getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(m_ctx.getApplicationContext().getPackageName(), 0);
	    } 
	    catch (final PackageManager.NameNotFoundException e) 
	    {
	        applicationInfo = null;
	    }
	    final String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}
	
	/**
	 * HttpEntity转成字符串
	 * @param httpEntity HttpEntity
	 * @return 传回字符串
	 */
	protected String getResponse(final HttpEntity httpEntity) 
	{
		// When Content-Length is unknown (-1) the buffer and read size fall back to 10000 chars; a
		// length of 0 makes the first read return 0 and gives an empty string, while a length of
		// 300 gives a 300-char buffer read repeatedly until end of stream.
		int len = 10000;
		String rf = "";
		try
		{
			int ValidTextSize = (int) (httpEntity.getContentLength());
			if (ValidTextSize < 0)
			{
				ValidTextSize = len;
			}
			StringBuilder content = new StringBuilder(ValidTextSize);
			// The body is always decoded as UTF-8 whatever charset the response declares.
			m_inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");// 转成UTF8
			char[] data = new char[ValidTextSize];
			int readSize;
			while (true) 
			{
				readSize = m_inputStreamReader.read(data, 0, ValidTextSize);
				if (readSize <= 0) 
				{
					break;
				}
				content.append(data, 0, readSize);
			}
			return IMJString.decodeUnicode(content.toString());
		}
		catch(Exception e)
		{
			rf=e.getMessage();
		}
		// On failure the exception message is returned in place of the body.
		return rf;
	}

	/**
	 * Posts str as the UTF-8 request body and returns the response lines joined without their line
	 * breaks, read with the default charset; on error the text ends with "->" plus the exception
	 * message.
	 */
	public static String getSthByPostUrl(String url, String str)
	{
		String out_str = "";
		boolean reading = false;
		OutputStreamWriter bfw = null;
		BufferedReader bfr = null;
		try
		{
			URL url_2 = new URL(url);
			URLConnection urlcon = url_2.openConnection();
			urlcon.setDoOutput(true);//要向里面写东西

			OutputStream stm = urlcon.getOutputStream();
			if(stm==null)
			{
				out_str = "null";
			}
			else
			{
				out_str = "";
			}
			bfw = new OutputStreamWriter(stm, "UTF-8");

			bfw.write(str);
			bfw.flush();
			bfw.close();
			reading = true;
			// getInputStream sends the request and waits for the response; for HTTP an error
			// status throws here, after reading has been flagged.
			bfr = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
			String read = bfr.readLine();
			while(read!=null)
			{
				out_str += read;
				read= bfr.readLine();
			}

			bfr.close();
		}
		catch(Exception e)
		{
			// 读取响应阶段出错时替换已读内容
			if (reading)
			{
				out_str = "错误:getInputStream";
			}
			out_str += "->"+e.getMessage();
		}
		finally
		{
			try { if (bfw != null) bfw.close(); } catch (IOException e) { }
			try { if (bfr != null) bfr.close(); } catch (IOException e) { }
		}
		return out_str;
	}

	
	//验证所有https证书
	//以下为基于HttpClient的https请求验证代码
	public class SSLSocketFactoryEx extends SSLSocketFactory 
	{
	      SSLContext sslContext = SSLContext.getInstance("TLS");
	      public SSLSocketFactoryEx(KeyStore truststore)throws NoSuchAlgorithmException, KeyManagementException,KeyStoreException, UnrecoverableKeyException 
	      {
	            super(truststore);
	            // 使用系统默认的证书校验
	            sslContext.init(null, null, null);
	      }
	   
	      @Override
	      public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException 
	      {
	            // Wraps an already connected socket in TLS; the hostname check runs right after
	            // creation, and a mismatch throws IOException out of createSocket.
	            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,autoClose);
	            getHostnameVerifier().verify(host, sslSocket);
	            return sslSocket;
	      }
	   
	      @Override
	      public Socket createSocket() throws IOException 
	      {
	            // Unconnected socket from the same TLS context, for the base class to connect
	            // itself.
	            return sslContext.getSocketFactory().createSocket();
	      }
	}

}
