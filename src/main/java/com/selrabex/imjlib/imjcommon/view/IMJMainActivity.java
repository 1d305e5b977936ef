/*
 * Activity base that asks for a second back press within 2000 ms before leaving once the fragment
 * back stack is empty, hiding the prompt toast on destroy.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.os.Bundle;
import android.widget.Toast;

import com.selrabex.imjlib.R;
import com.selrabex.imjlib.common.IMJToast;

public class IMJMainActivity extends IMJActivityOld {
	boolean duringBackPressed = false;

	@Override
	protected void kmPostCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onDestroy() {
		IMJToast.hide();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() <= 0) {
			// 如果堆栈为空，就延迟关闭
			if (!duringBackPressed) {
				duringBackPressed = true;

				Toast toast = IMJToast.show(this,
						R.string.kmview_back_quit_toast, Toast.LENGTH_LONG, this);
				// The flag clears after 2000 ms, so a press after that shows the prompt again
				// instead of quitting.
				IMJHandler.getMainHandler().postDelayed(() -> {
					duringBackPressed = false;
					if (toast != null) {
						toast.cancel();
					}
				}, 2000);

				return;
			} else {
				IMJToast.hide();
			}
		}
		super.onBackPressed();
	}
}
