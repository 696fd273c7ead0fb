package com.smart.lock.app.activities;

import android.app.Activity;

/**
 * App lock's main screen. Its pattern set-up and app list belong to the app-lock module, which has
 * not been written yet: for now the home screen's app-lock entries open this empty screen.
 */
public class LockMasterActivity extends Activity {
}
