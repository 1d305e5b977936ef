/*
 * Runs a message loop on its own thread so other threads can hand it work. start launches a thread
 * whose run prepares a Looper, calls init to create a Handler bound to that looper, signals LOCK,
 * then loops until quit stops the looper, after which fini clears the handler. Every public post,
 * send, obtain and remove method takes LOCK and checks mThisHandler first, so once the handler is
 * null they return false or null, or do nothing. Subclasses supply handleMessage and may override
 * init, init2 and fini.
 */
package com.selrabex.imjlib.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class WorkThread implements Runnable
{
	public final static IMJLog Log = IMJLog.getLog( "WorkThread" );

	/**
	 * Non-null only while the thread accepts work: init sets it on the worker thread, and quit,
	 * fini or a failed init clear it.
	 */
	protected Handler mThisHandler = null;
	protected final WaitEvent	LOCK = new WaitEvent ();
	/**
	 * Called on the worker thread for each delivered message; as a Handler.Callback it returns
	 * true when the message was handled.
	 */
	protected abstract boolean handleMessage(Message msg);


	public boolean start () {
		return start( Thread.NORM_PRIORITY );
	}

	/**
	 * Holds the caller in waitInit until run signals LOCK, then reports whether a handler exists,
	 * so false means init failed.
	 */
	public boolean start ( int priority ) {
		Thread thread = new Thread( this );
		thread.setPriority( priority );
		thread.start();
		waitInit();
		return isValid();
	}

	@Override
	public void run ()
	{
		// Must precede init, because the Handler created there attaches to the calling thread's
		// Looper.
		Looper.prepare();

		if ( init() )
		{
			// The caller of start is released only once the handler exists; init2 then runs on the
			// worker thread.
			LOCK.wakeupAll ();
			init2();
			Looper.loop();
			fini();
		}
		else
		{
			// Quits at once in case init created a handler before failing; the loop never runs
			// here, so the thread ends after the signal below.
			quit( false );
			synchronized ( LOCK )
			{
				mThisHandler = null;
			}
			LOCK.wakeupAll();
		}
	}

	protected boolean init () {
		Log.v( "WorkThread.do_init()" );
		mThisHandler = new Handler( this::handleMessage );
		return true;
	};
	protected void init2 () {
		Log.v( "WorkThread.init2()" );
	};
	protected void fini () {
		synchronized ( LOCK )
		{ mThisHandler = null; }
		Log.v( "WorkThread.fini()" );
	};

	public boolean postRunnable ( Runnable r ) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && mThisHandler.post( r ) ); }
	}

	public boolean postRunnableDelayed( Runnable r, long delayMillis ) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && mThisHandler.postDelayed( r, delayMillis ) ); }
	}

	public Handler getThisHandler () {
		synchronized ( LOCK )
		{ return mThisHandler; }
	}

	public void waitInit () { LOCK.waitUntil(); }
	public boolean isValid () {
		synchronized ( LOCK )
		{ return (mThisHandler!=null); }
	}

	public Message obtainMessage () {
	    synchronized ( LOCK )  {
	        return ( mThisHandler==null? null: mThisHandler.obtainMessage() );
        }
    }

    public Message obtainMessage (int what) {
	    synchronized ( LOCK )  {
	        return ( mThisHandler==null? null: mThisHandler.obtainMessage( what ) );
        }
	}

    /**
     * arg2 is fixed at 0, so obtainMessage(5, 7) yields what 5, arg1 7, arg2 0; the sendMessage
     * overloads taking arg1 do the same.
     */
    public Message obtainMessage (int what, int arg1) {
	    synchronized ( LOCK )  {
	        return ( mThisHandler==null? null: mThisHandler.obtainMessage( what, arg1, 0 ) );
        }
	}

    public Message obtainMessage (int what, Object obj) {
	    synchronized ( LOCK ) {
	        return ( mThisHandler==null? null: mThisHandler.obtainMessage( what, obj ) );
        }
	}

    public Message obtainMessage (int what, int arg1, Object obj) {
	    synchronized ( LOCK )  {
	        return ( mThisHandler==null? null: mThisHandler.obtainMessage( what, arg1, 0, obj ) );
        }
	}

    public boolean sendMessage(Message msg){
	    if ( msg==null )return false;
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && mThisHandler.sendMessage(msg) ); }
	}

	public boolean sendMessageAtFrontOfQueue(Message msg){
		if ( msg==null )return false;
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && mThisHandler.sendMessageAtFrontOfQueue(msg) ); }
	}

	public boolean sendMessage(int what) {
		// synchronized is reentrant, so the nested sendMessage(Message) call takes LOCK again
		// without blocking.
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessage( mThisHandler.obtainMessage( what ) ) ); }
	}

	public boolean sendMessage(int what, int arg1) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessage( mThisHandler.obtainMessage(what, arg1, 0) ) ); }
	}

	public boolean sendMessage(int what, Object obj) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessage( mThisHandler.obtainMessage( what, obj ) ) ); }
	}

	public boolean sendMessage(int what, int arg1, Object obj) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessage( mThisHandler.obtainMessage(what, arg1, 0, obj) ) ); }
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		if ( msg==null ) return false;
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && mThisHandler.sendMessageDelayed(msg, delayMillis) ); }
	}

	public boolean sendMessageDelayed(int what, long delayMillis) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessageDelayed( mThisHandler.obtainMessage( what ), delayMillis ) ); }
	}

	public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessageDelayed( mThisHandler.obtainMessage(what, arg1, 0), delayMillis ) ); }
    }

	public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessageDelayed( mThisHandler.obtainMessage( what, obj ), delayMillis ) ); }
	}

	public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
		synchronized ( LOCK )
		{ return ( mThisHandler!=null && sendMessageDelayed( mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis ) ); }
	}

	public void removeMessages ( int what ) {
		synchronized ( LOCK ) {
			if ( mThisHandler!=null ) mThisHandler.removeMessages( what );
        }
	}

	public void removeMessages ( Object token ) {
		synchronized ( LOCK ) {
			if ( mThisHandler!=null ) mThisHandler.removeCallbacksAndMessages( token );
        }
	}

	public void removeMessages ( int what, Object object ) {
		synchronized ( LOCK ) {
			if ( mThisHandler!=null ) mThisHandler.removeMessages( what, object );
        }
	}

	/**
	 * A null token makes removeCallbacksAndMessages clear every pending callback and message; the
	 * cast selects the Object overload.
	 */
	public void removeAllMessages() {
		removeMessages( (Object)null );
	}

	public void quit () {
		quit( true );
	}

	/**
	 * With safely, quit is posted as a runnable, so messages already queued ahead of it still run;
	 * otherwise the looper stops now and pending messages are dropped. Either way the handler is
	 * cleared at once, so later sends through this class fail even while queued work drains.
	 */
	public void quit ( boolean safely ) {
		synchronized ( LOCK ) {
			if ( mThisHandler != null ) {
				if ( safely ) {
					Looper looper = mThisHandler.getLooper();
					mThisHandler.post( looper::quit );
				} else {
					mThisHandler.getLooper().quit();
				}
				mThisHandler = null;
			}
		}
	}

}
