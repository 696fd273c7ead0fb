package com.smart.lock.app.activities;

/**
 * The pattern gate in front of app lock's own screen: the unlock screen, started with
 * lock_package_name "com.smart.lock".
 */
public class LockDeleteSelfPasswordActivity extends LockDeleteAppPasswordActivity {
}
