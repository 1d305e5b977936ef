/*
 * A FragmentActivity base that logs its lifecycle callbacks and passes a caller-supplied
 * OnProgressListener to the next activity started through its static show and showForResult
 * helpers. A helper parks the listener in a static slot before starting the activity. The new
 * instance's onCreate moves it into its own field and empties the slot. onDestroy parks it again
 * when the activity is only being recreated for a configuration change. onProgress, onOk and
 * onCancel forward to that listener and adjust the result code. The result code and data are read
 * back by field name through IMJClass.
 */
package com.selrabex.imjlib.imjcommon.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selrabex.imjlib.common.IMJClass;
import com.selrabex.imjlib.common.IMJLog;
import com.selrabex.imjlib.common.IMJToast;

public abstract class IMJActivityOld extends FragmentActivity implements View.OnClickListener {
    public static final IMJLog Log = IMJLog.getLog("IMJActivity");
    public static final boolean DEBUG = false;
    public static final long AutoCommitDelayMillis = 50;

    /**
     * Hand-off slot shared by all subclasses, holding at most one pending listener; a second show
     * call before the first activity reaches onCreate replaces the first listener.
     */
    protected static OnProgressListener sProgressListener;
    /**
     * Listener owned by this instance from onCreate until onDestroy, and null when none was
     * supplied.
     */
    protected OnProgressListener mProgressListener;

    /**
     * Callbacks with empty defaults, so a caller overrides only the ones it needs; onProgress
     * reports false unless overridden.
     */
    public static class OnProgressListener {
        public void onPostCreate(IMJActivityOld oa, Bundle savedInstanceState) {
        }

        public boolean onProgress(Activity dlg, Object data) {
            return false;
        }

        public void onOk(Activity dlg, Object data) {
        }

        public void onCancel(Activity dlg) {
        }
    }

    @SuppressWarnings("unused")
    protected static void show(Class<?> cls, Context context, OnProgressListener pp) {
        Intent intent = new Intent();
        intent.setClass(context, cls);
        show(intent, context, pp);
    }

    @SuppressWarnings("unused")
    protected static void show(Intent intent, Context context, OnProgressListener pp) {
        // The listener must be parked before startActivity, because the started activity's
        // onCreate is what collects it.
        setOnProgressListener(pp);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    protected static void showForResult(Class<?> cls, Activity parent, int requestCode, OnProgressListener pp) {
        Intent intent = new Intent();
        intent.setClass(parent, cls);
        showForResult(intent, parent, requestCode, pp);
    }

    @SuppressWarnings("unused")
    protected static void showForResult(Intent intent, Activity parent, int requestCode, OnProgressListener pp) {
        // requestCode is passed through unchanged, so the parent's onActivityResult sees the same
        // value.
        setOnProgressListener(pp);
        parent.startActivityForResult(intent, requestCode);
    }

    protected static void setOnProgressListener(OnProgressListener p) {
        sProgressListener = p;
    }

    public int getResultCode() {
        // Reads the field named mResultCode through IMJClass, with 0 as the fallback; 0 is also
        // RESULT_CANCELED, so "nothing set" and "cancelled" read the same here.
        return IMJClass.getFieldInt(IMJActivityOld.class, this, "mResultCode", 0);
    }

    public Intent getResultData() {
        // Yields null when the field is absent, null or not an Intent.
        Object obj = IMJClass.getFieldObject(IMJActivityOld.class, this, "mResultData", null);
        try {
            if (obj instanceof Intent) {
                return (Intent) obj;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    protected boolean onProgress(Object data) {
        if (Log.vEnabled()) {
            Log.v("%s.onProgress(..)", getClass().getSimpleName());
        }

        // Without a listener, progress is reported as not handled (false).
        boolean ok = false;
        if (mProgressListener != null) {
            ok = mProgressListener.onProgress(this, data);
        }
        return ok;
    }

    protected void onOk(Object data) {
        if (Log.vEnabled()) {
            Log.v("%s.onOk(..)", getClass().getSimpleName());
        }

        // Only a still-zero code is replaced by RESULT_OK (-1), so any nonzero result the subclass
        // set earlier is kept.
        if (getResultCode() == 0) {
            setResult(Activity.RESULT_OK);
        }

        if (mProgressListener != null) {
            mProgressListener.onOk(this, data);
        }
    }

    @SuppressWarnings("unused")
    protected void onCancel() {
        if (Log.vEnabled()) {
            Log.v("%s.onCancel()", getClass().getSimpleName());
        }

        final int resultCode = getResultCode();
        // Example: after onOk has set -1, onCancel sets the code back to RESULT_CANCELED (0); a
        // code that is already 0 is left alone.
        if (resultCode != 0) {
            setResult(Activity.RESULT_CANCELED);
        }

        if (mProgressListener != null) {
            mProgressListener.onCancel(this);
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taking the listener and clearing the slot means a later activity started without a
        // listener does not inherit this one.
        mProgressListener = sProgressListener;
        sProgressListener = null;

        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onCreate()", getClass().getSimpleName());
        }
    }

    @CallSuper
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onPostCreate(..)", getClass().getSimpleName());
        }

        super.onPostCreate(savedInstanceState);

        // The subclass hook runs after the framework's post-create and before the listener's
        // onPostCreate, so the listener sees a fully set-up activity.
        kmPostCreate(savedInstanceState);

        if (mProgressListener != null) {
            mProgressListener.onPostCreate(this, savedInstanceState);
        }
    }

    /**
     * Empty hook for subclasses; super need not be called.
     */
    protected void kmPostCreate(@Nullable Bundle savedInstanceState) {
    }

    @CallSuper
    @Override
    protected void onStart() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onStart()", getClass().getSimpleName());
        }

        super.onStart();
    }

    @CallSuper
    @Override
    protected void onResume() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onResume()", getClass().getSimpleName());
        }

        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onRestart()", getClass().getSimpleName());
        }

        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onSaveInstanceState(..)", getClass().getSimpleName());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onRestoreInstanceState(..)", getClass().getSimpleName());
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onAttachFragment.v4()", getClass().getSimpleName());
        }

        // Any toast tied to this activity is hidden when a fragment attaches.
        IMJToast.hide(this);
        super.onAttachFragment(fragment);
    }

    @CallSuper
    @Override
    protected void onResumeFragments() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onResumeFragments()", getClass().getSimpleName());
        }

        super.onResumeFragments();
    }

    @CallSuper
    @Override
    public void onBackPressed() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onBackPressed()", getClass().getSimpleName());
        }

        super.onBackPressed();
    }

    @CallSuper
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onActivityResult(%d, %d, ..)", getClass().getSimpleName(), requestCode, resultCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    protected void onPause() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onPause()", getClass().getSimpleName());
        }

        // The toast is hidden before pausing, so it does not stay on screen over whatever comes
        // next.
        IMJToast.hide(this);

        super.onPause();
    }

    @CallSuper
    @Override
    protected void onStop() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onStop()", getClass().getSimpleName());
        }

        super.onStop();
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        if (DEBUG || Log.vEnabled()) {
            Log.v("%s.onDestroy()", getClass().getSimpleName());
        }

        // An activity that finishes without any result set is reported to the listener as a
        // cancel; one recreated for a configuration change hands the listener to its new instance.
        if (isChangingConfigurations()) {
            sProgressListener = mProgressListener;
        } else if (getResultCode() == 0) {
            // onCancel finds the code still 0, so it leaves the result alone and only notifies the
            // listener.
            onCancel();
        }

        // Dropped after the hand-off or cancel, so the destroyed instance no longer references the
        // listener.
        mProgressListener = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (DEBUG || Log.vEnabled()) {
            // A null view is logged with id 0.
            final int id = v != null ? v.getId() : 0;
            Log.v("%s.onClick(%d)", getClass().getSimpleName(), id);
        }
    }
}
