/*
 * Activity that only shows the activity_element_basic layout and holds no logic of its own.
 */
package com.selrabex.imjyinid.property;

import android.app.Activity;
import android.os.Bundle;

import com.selrabex.imjyinid.R;

public class ElementBasicActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_element_basic);
	}
}
