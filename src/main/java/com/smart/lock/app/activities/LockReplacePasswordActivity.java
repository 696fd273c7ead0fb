package com.smart.lock.app.activities;

/**
 * Sets a new unlock pattern after a forgotten one has been recovered: app lock's main screen,
 * starting with the new pattern.
 */
public class LockReplacePasswordActivity extends LockMasterActivity {

    @Override
    protected boolean needsNewPattern() {
        return true;
    }
}
