package com.smart.lock.app.activities;

import android.app.Activity;

/**
 * The pattern gate in front of app lock's own screen. Like LockMasterActivity, its screen belongs to
 * the app-lock module, which has not been written yet.
 */
public class LockDeleteSelfPasswordActivity extends Activity {
}
