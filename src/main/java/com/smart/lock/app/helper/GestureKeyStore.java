package com.smart.lock.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.lock.app.widget.LockPatternView;

import java.util.List;

/**
 * Keeps app lock's unlock pattern, as the grid indexes (0-8) of its cells in the order drawn.
 */
public class GestureKeyStore {
    private static final String KEY_PATTERN = "gesture_key";
    private final SharedPreferences prefs;

    public GestureKeyStore(Context context) {
        prefs = context.getSharedPreferences("gesture_key", Context.MODE_PRIVATE);
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        prefs.edit().putString(KEY_PATTERN, toKey(pattern)).apply();
    }

    /** Whether the pattern is the one saved; false while none is saved. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        return toKey(pattern).equals(prefs.getString(KEY_PATTERN, null));
    }

    private static String toKey(List<LockPatternView.Cell> pattern) {
        StringBuilder key = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            key.append(cell.getRow() * 3 + cell.getColumn());
        }
        return key.toString();
    }
}
