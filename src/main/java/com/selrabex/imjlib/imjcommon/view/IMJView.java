/*
 * Static helpers that run common Android view operations and accept null or loosely typed input,
 * returning null, an empty string or a default instead of failing. Lookups walk up the tree
 * through ViewParent, or down through ViewGroup children depth-first, and return the first view of
 * the wanted type. Content setters take a resource id, a Drawable, a Bitmap or a text object and
 * branch on its runtime type, with null and id 0 meaning clear. The compound-drawable setters
 * reuse getDrawable and give each drawable a size before attaching it. The id-based helpers find a
 * view under an Activity, Dialog or View and change it only when it is found.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrabex.imjlib.common.IMJLog;

/**
 * Declared abstract and holds only static members, so it works as a namespace and keeps no
 * per-instance state.
 */
public abstract class IMJView
{
	public static final IMJLog Log = IMJLog.getLog( "IMJView" );
	
	/**
	 * Returns null for a null activity and also for anything the lookup throws, so callers cannot
	 * tell an unknown id from a failure.
	 */
	public static View findViewById( Activity activity, int id )
	{
		if( activity == null ) {
			return null;
		}

		try {
			return activity.findViewById( id );
		} catch( Throwable e ) {
			return null;
		}
	}

	public static View findViewById( View view, int id )
	{
		if( view == null ) {
			return null;
		}

		try {
			return view.findViewById( id );
		} catch( Throwable e ) {
			return null;
		}
	}

	/**
	 * Starts at the immediate parent and climbs to the root, returning the first ancestor whose
	 * runtime class is clazz or a subclass of it. The view itself is never tested, and a failure
	 * during the walk yields null.
	 */
	@SuppressWarnings( "unchecked" )
	public static < V extends View > V findParent( View view, Class< V > clazz )
	{
		try {
			if( view == null || clazz == null ) {
				return null;
			}
			for( ViewParent p = view.getParent(); p != null; p = p.getParent() ) {
				if( clazz.isAssignableFrom( p.getClass() ) ) {
					return ( V ) p;
				}
			}
			return null;
		} catch( Throwable e ) {
			return null;
		}
	}

	/**
	 * Tests the view itself before its ancestors, so a view that already has the wanted type is
	 * returned as is.
	 */
	@SuppressWarnings( "unchecked" )
	public static < V extends View > V findParentOrMe( View view, Class< V > clazz )
	{
		if( view == null || clazz == null ) {
			return null;
		} else if( clazz.isAssignableFrom( view.getClass() ) ) {
			return ( V ) view;
		} else {
			return findParent( view, clazz );
		}
	}

	public static < V extends View > V findChild( View view, Class< V > clazz )
	{
		return findChild( view, clazz, true );
	}

	/**
	 * Depth-first pre-order search: each child is tested before its own subtree, and the first
	 * match in child order wins. For a layout holding [LinearLayout(Button A), Button B],
	 * searching for Button with deep true returns A, because the LinearLayout fails the test and
	 * recursing into it finds A first. With deep false only direct children are tested, so B is
	 * returned.
	 */
	@SuppressWarnings( "unchecked" )
	public static < V extends View > V findChild( View view, Class< V > clazz,
			boolean deep )
	{
		if( view == null || clazz == null ) {
			return null;
		}
		// A view that is not a ViewGroup has no children, so the recursion ends here.
		if( !( view instanceof ViewGroup ) ) {
			return null;
		}
		ViewGroup vg = ( ViewGroup ) view;
		for( int i = 0, l = vg.getChildCount(); i < l; i++ ) {
			final View c = vg.getChildAt( i );
			if( c == null ) {
				continue;
			}
			if( clazz.isAssignableFrom( c.getClass() ) ) {
				return ( V ) c;
			}
			if( deep ) {
				final View r = findChild( c, clazz, deep );
				if( r != null ) {
					return ( V ) r;
				}
			}
		}
		return null;
	}

	public static < V extends View > V findChildOrMe( View view, Class< V > clazz )
	{
		return findChildOrMe( view, clazz, true );
	}

	/**
	 * Tests the view itself first and only then searches its children.
	 */
	@SuppressWarnings( "unchecked" )
	public static < V extends View > V findChildOrMe( View view, Class< V > clazz,
			boolean deep )
	{
		if( view == null || clazz == null ) {
			return null;
		} else if( clazz.isAssignableFrom( view.getClass() ) ) {
			return ( V ) view;
		} else {
			return findChild( view, clazz, deep );
		}
	}

	/**
	 * Turns a loose content object into a Drawable. An Integer is a drawable resource id, a
	 * Drawable is returned unchanged, and a Bitmap is wrapped using the view's Resources for
	 * density. Null input, id 0, any other type, or a load that throws all give null, and a
	 * failure is logged.
	 */
	public static Drawable getDrawable( View view, Object object )
	{
		if( view == null ) {
			return null;
		}
		if( object == null ) {
			return null;
		}
		try {
			if( object instanceof Integer ) {
				final int nDrawable = ( ( Integer ) object ).intValue();
				// Id 0 is treated as no drawable rather than being looked up.
				if( nDrawable == 0 ) {
					return null;
				}
				return view.getResources().getDrawable( nDrawable );
			} else if( object instanceof Drawable ) {
				return ( Drawable ) object;
			} else if( object instanceof Bitmap ) {
				return new BitmapDrawable( view.getResources(), ( Bitmap ) object );
			}
		} catch( Throwable e ) {
			Log.e( "IMJView.getViewDrawable(.., ..) failed for %s", e.toString() );
		}
		return null;
	}

	/**
	 * A null object or id 0 clears the image. An object of any other unsupported type leaves the
	 * current image unchanged.
	 */
	public static void setViewContent( ImageView view, Object object )
	{
		if( view == null ) {
			return;
		}
		if( object == null ) {
			view.setImageDrawable( null );
			return;
		}
		try {
			if( object instanceof Integer ) {
				final int nDrawable = ( ( Integer ) object ).intValue();
				if( nDrawable == 0 ) {
					view.setImageDrawable( null );
					return;
				}
				view.setImageResource( nDrawable );
			} else if( object instanceof Drawable ) {
				view.setImageDrawable( ( Drawable ) object );
			} else if( object instanceof Bitmap ) {
				view.setImageBitmap( ( Bitmap ) object );
			}
		} catch( Throwable e ) {
			Log.e( "IMJView.setViewContent(ImageView, ..) failed for %s", e.toString() );
		}
	}

	/**
	 * An Integer is tested before CharSequence, so it is always read as a string resource id.
	 * Passing Integer 42 looks up resource 42 rather than showing "42". A CharSequence is set
	 * directly and keeps any spans, and other objects use toString. Null and 0 clear the text.
	 */
	public static void setViewContent( TextView view, Object object )
	{
		if( view == null ) {
			return;
		}
		if( object == null ) {
			view.setText( "" );
			return;
		}
		try {
			if( object instanceof Integer ) {
				int nString = ( ( Integer ) object ).intValue();
				if( nString == 0 ) {
					view.setText( "" );
					return;
				}
				view.setText( nString );
			} else if( object instanceof CharSequence ) {
				view.setText( ( CharSequence ) object );
			} else {
				view.setText( object.toString() );
			}
		} catch( Throwable e ) {
			Log.e( "IMJView.setViewContent(TextView, ..) failed for %s", e.toString() );
		}
	}

	/**
	 * Sets the text and puts drawable on the left. The other three sides are passed as null, so
	 * any icons already there are removed.
	 */
	public static void setViewContent( TextView view, Object object, Object drawable )
	{
		setViewContent( view, object, drawable, null, null, null );
	}

	/**
	 * Replaces all four compound drawables in one call. A side whose object is null or cannot be
	 * resolved ends up with no drawable.
	 */
	public static void setTextViewIcon( TextView view, Object leftDrawable,
			Object topDrawable, Object rightDrawable, Object bottomDrawable )
	{
		if( view == null ) {
			return;
		}
		view.setCompoundDrawables( getBoundedDrawable( view, leftDrawable ),
				getBoundedDrawable( view, topDrawable ), getBoundedDrawable( view, rightDrawable ),
				getBoundedDrawable( view, bottomDrawable ) );
	}

	/**
	 * setCompoundDrawables draws each drawable within its existing bounds, so one with empty
	 * bounds is given its intrinsic size here. For example, a fresh 24x24 resource drawable has
	 * bounds (0,0,0,0), which are empty, and becomes (0,0,24,24). Bounds the caller already set
	 * are kept. A Drawable passed in by the caller is changed in place.
	 */
	private static Drawable getBoundedDrawable( View view, Object object )
	{
		final Drawable d = getDrawable( view, object );
		if( d != null && d.getBounds().isEmpty() ) {
			d.setBounds( 0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() );
		}
		return d;
	}

	public static void setViewContent( TextView view, Object object,
			Object leftDrawable, Object topDrawable, Object rightDrawable,
			Object bottomDrawable )
	{
		if( view == null ) {
			return;
		}
		setViewContent( view, object );
		setTextViewIcon( view, leftDrawable, topDrawable, rightDrawable, bottomDrawable );
	}

	public static void setTextViewIcon( TextView view, Object leftDrawable )
	{
		setTextViewIcon( view, leftDrawable, null, null, null );
	}

	/**
	 * A marquee only scrolls on a single-line view that is selected, so setSelected is called
	 * after the ellipsize mode is set.
	 */
	public static void setTextViewMarquee( TextView view, int repeat )
	{
		if( view == null ) {
			return;
		}
		view.setSingleLine( true );
		view.setEllipsize( TextUtils.TruncateAt.MARQUEE );
		view.setMarqueeRepeatLimit( repeat );
		view.setSelected( true );
	}

	public static void setTextViewMarquee( TextView view )
	{
		// A repeat limit of -1 makes the marquee repeat indefinitely.
		setTextViewMarquee( view, -1 );
	}

	/**
	 * Never returns null. A null view or null text gives an empty string.
	 */
	public static String getText( TextView view )
	{
		if( view == null ) {
			return "";
		}
		final CharSequence cs = view.getText();
		if( cs == null ) {
			return "";
		}
		return cs.toString();
	}

	/**
	 * Parses the whole text without trimming, so " 12" or "1.5" returns defaultValue. A null view
	 * also returns defaultValue.
	 */
	public static int getInt( TextView view, int defaultValue )
	{
		if( view == null ) {
			return defaultValue;
		}
		try {
			return Integer.parseInt( view.getText().toString() );
		} catch( NumberFormatException e ) {
			return defaultValue;
		}
	}

	/**
	 * Float.parseFloat ignores leading and trailing whitespace, so " 1.5" parses, while "1,5" or
	 * empty text returns defaultValue.
	 */
	public static float getFloat( TextView view, float defaultValue )
	{
		if( view == null ) {
			return defaultValue;
		}
		try {
			return Float.parseFloat( view.getText().toString() );
		} catch( NumberFormatException e ) {
			return defaultValue;
		}
	}

	/**
	 * Reads the tag's string form as an int. Tag Integer 7 gives 7, and tag "abc" gives -1. A null
	 * view, null tag, empty string or failed parse also gives -1, so a real tag of -1 cannot be
	 * told apart from these cases.
	 */
	@SuppressWarnings( "deprecation" )
	public static int ViewTag( View view )
	{
		if( view == null ) {
			return -1;
		}
		final Object obj = view.getTag();
		if( obj == null ) {
			return -1;
		}
		final String s = obj.toString();
		if( s.length() == 0 ) {
			return -1;
		}
		try {
			return Integer.parseInt( s );
		} catch( Exception e ) {
			return -1;
		}
	}

	/**
	 * The result type is inferred from the call site, so a view of the wrong type fails with
	 * ClassCastException at the caller's assignment, not here. Returns null when the id is not
	 * found.
	 */
	@SuppressWarnings( "unchecked" )
	public static < T extends View > T setOnclicker( Activity ct, int rid,
			View.OnClickListener onClicker )
	{
		T b = ( T ) ct.findViewById( rid );
		if( b != null ) {
			b.setOnClickListener( onClicker );
		}
		return b;
	}

	/**
	 * When the view is found it also becomes visible and shows caption. The direct cast requires
	 * the view with this id to be a Button.
	 */
	public static Button setOnclicker( Activity ct, int rid,
			View.OnClickListener onClicker, String caption )
	{
		Button b = ( Button ) ct.findViewById( rid );
		if( b != null ) {
			b.setOnClickListener( onClicker );
			b.setVisibility( View.VISIBLE );
			b.setText( caption );
		}
		return b;
	}

	@SuppressWarnings( "unchecked" )
	public static < T extends View > T setOnclicker( Dialog ct, int rid,
			View.OnClickListener onClicker )
	{
		T b = ( T ) ct.findViewById( rid );
		if( b != null ) {
			b.setOnClickListener( onClicker );
		}
		return b;
	}

	@SuppressWarnings( "unchecked" )
	public static < T extends View > T setOnclicker( View ct, int rid,
			View.OnClickListener onClicker )
	{
		T b = ( T ) ct.findViewById( rid );
		if( b != null ) {
			b.setOnClickListener( onClicker );
		}
		return b;
	}

	public static void ViewSetOnLongclicker( Activity ct, int rid,
			View.OnLongClickListener onClicker )
	{
		View b = ct.findViewById( rid );
		if( b != null ) {
			b.setOnLongClickListener( onClicker );
		}
	}

	/**
	 * Does nothing when the id is missing or the view is not a TextView. EditText and Button are
	 * TextViews, so they match.
	 */
	public static void ViewSetText( Activity ct, int rid, String text )
	{
		View b = ct.findViewById( rid );
		if( b instanceof TextView ) {
			( ( TextView ) b ).setText( text );
		}
	}

	public static void ViewSetText( View pview, int rid, String text )
	{
		View b = pview.findViewById( rid );
		if( b instanceof TextView ) {
			( ( TextView ) b ).setText( text );
		}
	}

	/**
	 * Returns an empty string when the id is missing or the view is not a TextView.
	 */
	public static String ViewGetText( Activity ct, int rid )
	{
		View b = ct.findViewById( rid );
		if( b instanceof TextView ) {
			return ( ( TextView ) b ).getText().toString();
		}
		return "";
	}

	public static String ViewGetText( View ct, int rid )
	{
		View b = ct.findViewById( rid );
		if( b instanceof TextView ) {
			return ( ( TextView ) b ).getText().toString();
		}
		return "";
	}

	public static void setVisibility( Activity ct, int rid, int visibility )
	{
		View b = ct.findViewById( rid );
		if( b != null ) {
			b.setVisibility( visibility );
		}
	}

	public static void setVisibility( View ct, int rid, int visibility )
	{
		View b = ct.findViewById( rid );
		if( b != null ) {
			b.setVisibility( visibility );
		}
	}

	public static void ViewSetOnTouch( View pview, int rid,
			View.OnTouchListener onMyTouch )
	{
		View b = pview.findViewById( rid );
		if( b != null ) {
			b.setOnTouchListener( onMyTouch );
		}
	}

	public static void ViewSetOnTouch( Dialog pview, int rid,
			View.OnTouchListener onMyTouch )
	{
		View b = pview.findViewById( rid );
		if( b != null ) {
			b.setOnTouchListener( onMyTouch );
		}
	}

	/**
	 * Casts directly, so the view with this id must be a TextView. A missing id is skipped.
	 */
	public static void setText( Dialog ctdlg, int rid, String str ) {
		TextView b = (TextView)ctdlg.findViewById( rid );
		if ( b != null ) {
			b.setText( str );
		}
	}

	public static void setText( View pview, int rid, String str ) {
		TextView b = (TextView)pview.findViewById( rid );
		if ( b != null ) {
			b.setText( str );
		}
	}
		
	/**
	 * Returns the found view whatever its type, and sets text only when it is a TextView.
	 */
	@SuppressWarnings( "unchecked" )
	public static < T extends View > T setText( Activity ct, int rid, String str )
	{
		View b = ( T ) ct.findViewById( rid );
		if( b != null ) {
			if( b instanceof TextView ) {
				( ( TextView ) b ).setText( str );
			}
		}
		return ( T ) b;
	}

	/**
	 * The view with rid must be an IMJLongClickImageView, because it is cast directly. timeout is
	 * passed through to its repeat listener.
	 */
	public static void SetOnLongClickRepeater( View ct, int rid,
			IMJLongClickImageView.IMJLongClickRepeatListener what, int timeout )
	{
		IMJLongClickImageView b = ( IMJLongClickImageView ) ct.findViewById( rid );
		if( b != null ) {
			b.setlongclickrepeatlistener( what, timeout );
		}
	}

	public static void SetOnLongclicker( View ct, int rid,
			View.OnLongClickListener onClicker, int timeout )
	{
		View b = ct.findViewById( rid );
		if( b != null ) {
			b.setOnLongClickListener( onClicker );
		}
	}

	/**
	 * The top-left corner comes from the view's position on screen. The size comes from measuring
	 * again with UNSPECIFIED specs, which gives the size the view wants with no limit and may
	 * differ from its laid-out size. A view at (100,300) that wants 80x40 gives
	 * Rect(100,300,180,340). The call also overwrites the view's measured size until the next
	 * layout.
	 */
	public static Rect getViewLocation( View v )
	{
		Rect nr = new Rect();
		int[] l = new int[2];
		v.getLocationOnScreen( l );

		nr.left = l[ 0 ];
		nr.top = l[ 1 ];

		v.measure( View.MeasureSpec.makeMeasureSpec( 0,
				View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec( 0,
				View.MeasureSpec.UNSPECIFIED ) );

		nr.right = nr.left + v.getMeasuredWidth();
		nr.bottom = nr.top + v.getMeasuredHeight();
		return nr;
	}

	/**
	 * Returns the trimmed text. A null view, null text or text that is only whitespace gives an
	 * empty string.
	 */
	public static String checkEditText( EditText et )
	{
		if( et == null ) {
			return "";
		}
		if( et.getText() == null || et.getText().toString().trim().equals( "" ) ) {
			return "";
		}
		return et.getText().toString().trim();
	}

	/**
	 * When bSubmit is 0 the background is an opaque colour and the text gets its own colour. Any
	 * other bSubmit gives a transparent background, and the text colour then depends on whether
	 * bSync is 0. The label is then chosen: "N" and "D" each have their own fixed label, and any
	 * other action, including null, gets the third. Colours are ARGB ints, where a leading 0xff
	 * means fully opaque.
	 */
	public static void TextView_setStatus( TextView status, String action, int bSubmit,
			int bSync )
	{
		if( bSubmit == 0 ) {
			status.setBackgroundColor( 0xff008888 );
			status.setTextColor( 0xff0000ff );
		} else {
			status.setBackgroundColor( 0x00000000 );
			if( bSync == 0 ) {
				status.setTextColor( 0xffff3300 );
			} else {
				status.setTextColor( 0xff000000 );
			}
		}
		if( "N".equals( action ) ) {
			status.setText( "增" );
		} else if( "D".equals( action ) ) {
			status.setText( "删" );
		} else {
			status.setText( "改" );
		}
	}

	/**
	 * Returns false for a null handler. Otherwise returns what sendMessage reports, which is false
	 * if the handler's looper is quitting.
	 */
	public static boolean SendMessage( Handler handler, int what, String obj )
	{
		if( handler == null ) {
			return false;
		}
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return handler.sendMessage( msg );
	}

	/**
	 * The window token comes from the focused view, so nothing is hidden when no view has focus.
	 * HIDE_NOT_ALWAYS leaves the keyboard showing if the user opened it explicitly.
	 */
	public static void HideSoftKeyboard( Activity ct )
	{
		InputMethodManager imm = ( InputMethodManager ) ct
				.getSystemService( Context.INPUT_METHOD_SERVICE );
		if( imm != null ) {
			View v = ct.getCurrentFocus();
			if( v != null )
				imm.hideSoftInputFromWindow( v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS );
		}
	}

	/**
	 * GONE removes the button from layout entirely. Returns the button, or null when the id is not
	 * found.
	 */
	public static Button Button_Gone( Activity ct, int rid )
	{
		Button b = ( Button ) ct.findViewById( rid );
		if( b != null ) {
			b.setVisibility( View.GONE );
		}
		return b;
	}
}
