/*
 * Shows a modal share-file prompt and blocks the calling thread until the user answers.
 * askShareFile inflates the layout, builds the dialog, wires its buttons through init, then runs a
 * nested Looper.loop. The click listener, or the cancel listener on back, stores a code in the
 * static returnValue and throws EQuitLoop, which unwinds out of loop() back into askShareFile. The
 * static dlg holds the single open dialog, which Hide dismisses before a new one is built and
 * after the answer. After return, the static shareType holds the text typed into the edShareType
 * field.
 */
package com.selrabex.imjyinid.cloud;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrabex.imjlib.common.Clog;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.exception.EQuitLoop;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;

public class DialogShareFile extends Dialog
{

	/**
	 * Result of the last askShareFile call: -1 for OK, -2 for cancel or back, and 0 when no dialog
	 * could be built.
	 */
	private static int returnValue;
	public static String shareType;
	TextView tv_ok, tv_cancel;
	View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			int id = v.getId();
			if (id == R.id.tv_ok)
			{
				returnValue = -1;
				// Thrown while the nested Looper.loop is dispatching, so it escapes loop() and is
				// caught in askShareFile, which ends the blocking wait.
				throw new EQuitLoop();
			}
			else if (id == R.id.tv_cancel)
			{
				returnValue = -2;
				throw new EQuitLoop();
			}
		}
	};
	View.OnTouchListener onTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch (View v, MotionEvent event)
		{
			// Only press and release change the look: press fills the button with the header
			// colour and white text, and release restores the frame background and header-coloured
			// text.
			int action = event.getAction();
			int color = v.getContext().getResources().getColor(R.color.colorHeader,null);
			int id = v.getId();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					if (id == R.id.tv_ok)
					{
						tv_ok.setBackgroundResource(R.drawable.roundrect_leftbottom_fill_colorheader);
						tv_ok.setTextColor(0xFFFFFFFF);
					}
					else if (id == R.id.tv_cancel)
					{
						tv_cancel.setBackgroundResource(R.drawable.roundrect_rightbottom_fill_colorheader);
						tv_cancel.setTextColor(0xFFFFFFFF);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (id == R.id.tv_ok)
					{
						tv_ok.setBackgroundResource(R.drawable.roundrect_leftbottom_frame_colorheader);
						tv_ok.setTextColor(color);
					}
					else if (id == R.id.tv_cancel)
					{
						tv_cancel.setBackgroundResource(R.drawable.roundrect_rightbottom_frame_colorheader);
						tv_cancel.setTextColor(color);
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires on
			// release.
			return false;
		}
	};

	public static int askShareFile(Context ctx, final String Msg, final String txtOK, final String txtCancel)
	{
		// Reset first so that a call returning early reports 0.
		returnValue = 0;
		// Closes any dialog left open by an earlier call so that only one exists.
		Hide();
		if (ctx == null)
		{
			Clog.v("获取ActiviteActivity为空");
			return returnValue;
		}
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_share_file, null);
		// A thread without a looper needs one prepared before the Dialog's handlers and loop().
		if (Looper.myLooper() == null) Looper.prepare();
		dlg = new DialogShareFile(ctx, R.style.RoundCornerDialog);
		dlg.setContentView(view);
		dlg.init(view, Msg, txtOK, txtCancel);
		// back ends the loop as cancel does
		dlg.setOnCancelListener(d -> {
			returnValue = -2;
			throw new EQuitLoop();
		});
		try
		{
			dlg.show();
			// Blocks here, dispatching UI events, until a listener throws EQuitLoop.
			Looper.loop();
		}
		catch (EQuitLoop e)
		{
		}//正常退出
		Hide();
		// The inflated view outlives the dismissed dialog, so its field can still be read after
		// Hide.
		EditText edit = view.findViewById(R.id.edShareType);
		shareType =  IMJView.getText(edit);
		return returnValue;
	}

	private void init(View view, String Msg, String txtOK, String txtCancel)
	{
		TextView tv = view.findViewById(R.id.dlg_textMsg);
		tv.setText(Msg);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		// An empty label hides that button and leaves it without listeners; for example, an empty
		// txtCancel gives an OK-only dialog.
		if (!IMJString.isEmpty(txtOK))
		{
			tv_ok.setText(txtOK);
			tv_ok.setOnClickListener(onClick);
			tv_ok.setOnTouchListener(onTouch);
		}
		else
		{
			tv_ok.setVisibility(View.GONE);
		}
		if (!IMJString.isEmpty(txtCancel))
		{
			tv_cancel.setText(txtCancel);
			tv_cancel.setOnClickListener(onClick);
			tv_cancel.setOnTouchListener(onTouch);
		}
		else
		{
			tv_cancel.setVisibility(View.GONE);
		}

		// Back is allowed and fires the cancel listener, which returns -2, but a tap outside the
		// dialog does not close it.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	private static void Hide()
	{
		if (dlg != null)
		{
			dlg.dismiss();
			dlg = null;
		}
	}

	public DialogShareFile(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	private static DialogShareFile dlg = null;
}
