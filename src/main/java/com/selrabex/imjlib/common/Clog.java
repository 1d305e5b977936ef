/*
 * Singleton logger that writes each message to logcat, optionally appends it to a daily file, and
 * mirrors it into an on-screen TextView. Every log call goes through logMsg, which timestamps the
 * text and sends it as an app-local broadcast. The receiver registered in the constructor picks
 * the message up on the main thread and appends it through AddMsgLine. Until init supplies a
 * TextView, lines collect in msgText and are copied into the view once one is attached. The static
 * methods create the instance lazily, and end unregisters the receiver and drops the instance.
 */
package com.selrabex.imjlib.common;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class Clog
{
	private static final String INTERNAL_ACTION_MSGHEAD = "action.message_ACTION.";
	private static Clog minstance = null;
	/**
	 * Fixed at construction from the application name; a later rename in Init changes the file and
	 * logcat names but not this action.
	 */
	private String ACTION_MESSAGE ;
	private final String LOG_PATH = Environment.getExternalStorageDirectory().getPath() + "/log";
	private String LOG_FILE = LOG_PATH + "/log00.txt";
	/**
	 * When the view holds more than this many lines, AddMsgLine trims it back to about half.
	 */
	private static final int keepLine = 1000;
	/**
	 * Day for which LOG_FILE was last chosen; Init resets it to -1 when the log name changes.
	 */
	private int LastDay = -1;
	private TextView m_msgView = null;
	private ScrollView m_scroll = null;
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action != null && action.equals(ACTION_MESSAGE))
			{
				String newmsg = intent.getStringExtra("msg");
				if(newmsg == null)
					newmsg = "X";
				// Messages starting with "$" are also shown as a toast; every message is appended
				// to the view or buffer.
				if(newmsg.indexOf("$") == 0)
				{
					IMJToast.show(newmsg);
				}
				AddMsgLine(newmsg);
			}
		}
	};

	private String msgText = "";
	private String m_logName = IMJApplication.getAppName();

	public Clog()
	{
		IntentFilter filter = new IntentFilter();
		ACTION_MESSAGE = INTERNAL_ACTION_MSGHEAD + m_logName;
		filter.addAction(ACTION_MESSAGE);
		Context context = IMJApplication.getApplication().getApplicationContext();
		if(context != null)
		{
			// From Android 13 (TIRAMISU) the receiver must declare whether it is exported;
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(mRefreshBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(mRefreshBroadcastReceiver, filter);
		}
	}

	public static void init(String logName, TextView msgView)
	{
		if(minstance == null)
		{
			minstance = new Clog();
		}
		minstance.Init(logName, msgView);
		IMJLog.initDefaultLogLevel();
	}

	/**
	 * An empty name falls back to the app name. When a view is given, the previous view's text, or
	 * the buffered msgText if there was no view, carries over into it, and a ScrollView is used
	 * only if it is the view's direct parent.
	 */
	private void Init(String logName, TextView msgView)
	{
		if(IMJString.isEmpty(logName))
		{
			logName = IMJApplication.getAppName();
		}
		if(!m_logName.equals(logName))
		{
			LastDay = -1;
			m_logName = logName;
		}
		{
			String context = msgText;
			if(msgView != null)
			{
				if(m_msgView != null)
					context = m_msgView.getText().toString();
				m_msgView = msgView;
				m_scroll = null;
				ViewParent rootview = msgView.getParent();
				if(rootview instanceof ScrollView)
					m_scroll = (ScrollView)rootview;
				m_msgView.setText(context);
			}
		}
	}

	public static void end()
	{
		if(minstance == null)
			return;
		minstance.End();
		minstance = null;
	}

	private void End()
	{
		v("退出");
		Context context = IMJApplication.getApplication().getApplicationContext();
		if(context != null)
			context.unregisterReceiver(mRefreshBroadcastReceiver);
		m_msgView = null;
	}

	public static void outF(StringBuffer logbuf)
	{
		// Appends the buffer to the current LOG_FILE exactly as given, without a timestamp or
		// newline; a failure is only printed.
		try (FileWriter pFile = new FileWriter(minstance.LOG_FILE, true);
			 BufferedWriter pbuf = new BufferedWriter(pFile))
		{
			pbuf.append(logbuf);
			pbuf.flush();
			pbuf.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void e(Exception e)
	{
		e.printStackTrace();
	}

	public static void showException(Context cx, String msg)
	{
		showMessage(cx, "意外", msg);
	}

	public static void showMessage(Context cx, String title, String msg)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(cx);
		dialog.setTitle(title).setPositiveButton("确定", (DialogInterface dialogInterface, int which) -> {

		});
		dialog.setMessage(msg).create().show();
	}

	private void logMsg(String msg)
	{
		String str = IMJString.getShortTime() + " " + msg;
		// The file is written only when the "USERPROPOTYPE" ini flag is true, but the broadcast to
		// the view is sent either way.
		if(IMJIni.getInstance().getBool("USERPROPOTYPE",false))
		{
			writeLogFile(str);
		}
		Context context = IMJApplication.getApplication().getApplicationContext();
		if(context != null)
		{
			// setPackage restricts delivery to receivers inside this app's own package.
			Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName()).putExtra("msg", str);
			context.sendBroadcast(intent);
		}
	}


	private void writeLogFile(String msg)
	{
		// On a day change, switches to LOG_PATH/logName/DD.txt with the day from IMJTime.getDay
		// zero-padded, so day 7 gives "07.txt". An existing file of that name whose last-modified
		// yyyyMM differs from the current one is deleted, so a day file only ever collects the
		// current month. If the directory cannot be made, the method returns before LastDay is
		// updated, so the switch is retried on the next call.
		if(IMJTime.hasChangeDay(LastDay))
		{
			int today = IMJTime.getDay();
			String filename = LOG_PATH + "/" + m_logName;
			File dir = new File(filename);
			LOG_FILE = dir + String.format("/%02d" + ".txt", today);

			if(!dir.exists())
			{
				if(!dir.mkdirs()) return;
			}
			File file=new File(LOG_FILE);
			if(file.exists())
			{
				SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
				long nTime = new Date().getTime();
				String curMonth = format.format(nTime);
				String fileMonth = format.format(file.lastModified());
				if(Integer.parseInt(curMonth) != Integer.parseInt(fileMonth))
				{
					if(!file.delete())
						IMJToast.show("无法删除老日志文件");
				}
			}
			LastDay = today;
		}
		File file=new File(LOG_FILE);
		if(!file.exists())
		{
			try
			{
				if(!file.createNewFile())
				{
					IMJToast.show("无法创建新日志目录");
					return;
				}
			}
			catch (IOException e)
			{
			}
		}
		{
			BufferedWriter bw = null;
			try
			{
				FileWriter writer = new FileWriter(LOG_FILE, true);
				// Lines end in CRLF in the file.
				msg = msg + "\r\n";
				bw = new BufferedWriter(writer);
				bw.append(msg);
			}
			catch (Exception e)
			{
			}
			finally
			{
				// Closing flushes the buffered text; every error is swallowed, so writing the file
				// never throws to the logging caller.
				if(bw != null)
					try
					{
						bw.close();
					}
					catch (IOException i)
					{
					}
			}
		}
	}



	private void AddMsgLine(String ss)
	{
		String ss1 = ss + "\n";
		// Without a view the buffer is capped: once it passes 10000 characters only its last 5000
		// are kept.
		if(m_msgView == null)
		{
			msgText += ss1;
			if(msgText.length() > 10000)
				msgText = msgText.substring(msgText.length() - 5000);
		}
		else
		{
			m_msgView.append(ss1);
			int linePos = m_msgView.getLineCount();
			if(linePos > keepLine)
			{
				CharSequence m_msg = m_msgView.getText();
				int len = m_msg.length();
				// drop leading lines so that about keepLine / 2 remain
				int nLine = linePos - keepLine / 2;
				int seekpos;
				// With 1200 lines, nLine is 1200 − 500 = 700, so the scan stops at the 700th
				// newline and the kept text starts at that newline, leaving about 500 lines.
				for(seekpos = 0 ; seekpos < len ; seekpos++)
				{
					if(m_msg.charAt(seekpos) == '\n' && --nLine <= 0)
						break;
				}
				// getLineCount counts wrapped display lines, so there can be fewer newline
				// characters than lines; the scan then reaches the end, and the layout's start
				// offset for that line is used instead.
				if(seekpos >= len)
					seekpos = m_msgView.getLayout().getLineStart(linePos - keepLine / 2);
				CharSequence subm = m_msg.subSequence(seekpos, len);
				m_msgView.setText(subm);
			}
			if(m_scroll != null)
				scroll2Bottom(m_scroll, m_msgView);
		}
	}

	private void scroll2Bottom(final ScrollView scroll, final View inner)
	{
		// Posting defers the scroll until after the appended text has been laid out and measured.
		Handler mHandler = new Handler();
		mHandler.post(() -> {
			if(scroll == null || inner == null)
			{
				return;
			}

			// The scroll target is the content height minus the viewport height, clamped to 0 when
			// the text fits.
			int offset = inner.getMeasuredHeight() - scroll.getMeasuredHeight();
			if(offset < 0)
			{
				offset = 0;
			}
			scroll.scrollTo(0, offset);
		});
	}


	public static void v(String format, Object... args)
	{
		v(String.format(format, args));
	}

	public static void v(String msg)
	{
		if(minstance == null)
			minstance = new Clog();
		// A null message first logs the call stack under tag "AA" and is then logged as "Xnull".
		if(msg == null)
		{
			VStack("AA", "");
			msg = "Xnull";
		}



		Log.v(minstance.m_logName, msg);
		doLog(msg);
	}

	public static void V(String Tag, String msgz)
	{
		if(minstance == null)
			minstance = new Clog();
		Log.v(minstance.m_logName + "/" + Tag, msgz);

		doLog(Tag + ":" + msgz);
	}

	public static void VStack(String Tag, String msg)
	{
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		V(Tag, msg);
		// At most nine frames are logged, indices 3 to 11, each as file name, method, thread id
		// and line number.
		for(int i = 3 ; i < trace.length && i < 12 ; i++)
		{
			StackTraceElement stackElement = trace[i];
			String fileName = stackElement.getFileName();
			if(!IMJString.isEmpty(fileName))
				fileName = fileName.substring(0, fileName.indexOf("."));
			msg = String.format(Locale.getDefault(), "%s.%s[%d]-[%d]", fileName, stackElement.getMethodName(), Thread.currentThread().getId(), stackElement.getLineNumber()) + ":";

			v("T" + i + ":" + msg);
		}
	}

	private static void doLog(String msg)
	{
		if(minstance == null)
			minstance = new Clog();
		minstance.logMsg(msg);
	}

	public static void e(String msg)
	{
		if(minstance == null)
			minstance = new Clog();
		e(minstance.m_logName, msg);
	}

	/**
	 * e, I, d and w pass only the message to doLog, without the tag, whereas V prefixes it with
	 * "Tag:".
	 */
	public static void e(String Tag, String msg)
	{
		Log.e(Tag, msg);
		doLog(msg);
	}

	public static void I(String Tag, String msg)
	{
		Log.i(Tag, msg);
		doLog(msg);
	}

	public static void d(String Tag, String msg)
	{
		Log.d(Tag, msg);
		doLog(msg);
	}

	public static void w(String Tag, String msg)
	{
		Log.w(Tag, msg);
		doLog(msg);
	}

}
