/*
 * Makes a set of RadioButtons mutually exclusive even when they sit in different parents, by
 * giving each one the same click listener, which replaces any listener set earlier. The onClick
 * field initializer runs before either constructor body, so the listener exists when buttons are
 * registered.
 */
package com.selrabex.imjyinid.imjwidget;

import android.view.View;
import android.view.ViewParent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class IMJRadioGroup {
    List<RadioButton> radios = new ArrayList<>();
    /**
     * IDs that are not found under the given view are skipped.
     */
    public IMJRadioGroup(
            View activity,
            int... radiosIDs) {
        for (int rid : radiosIDs) {
            RadioButton rbtn = activity.findViewById(rid);
            if (rbtn != null) {
                radios.add(rbtn);
                rbtn.setOnClickListener(onClick);
            }
        }
    }

    public IMJRadioGroup(RadioButton... radios) {
        for (RadioButton radio : radios) {
            this.radios.add(radio);
            radio.setOnClickListener(onClick);
        }
    }

    // unchecks every button in the set, then checks the clicked one
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (RadioButton rb : radios) {
                ViewParent vp = rb.getParent();
                // Only a parent whose class is exactly RadioGroup is cleared through clearCheck,
                // which clears every button in that group; other parents, RadioGroup subclasses
                // included, have the button unchecked directly.
                if (vp.getClass().equals(RadioGroup.class)) {
                    ((RadioGroup) vp).clearCheck();
                } else {
                    rb.setChecked(false);
                }
            }
            // Any RadioButton, subclasses included, is set checked here.
            if (v instanceof RadioButton)
                ((RadioButton) v).setChecked(true);
        }
    };

}
