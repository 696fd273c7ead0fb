package com.smart.lock.app.widget;

import java.util.List;

/**
 * Listens to a LockPatternView and hands each finished pattern to the PatternCompleteListener.
 */
public class PatternUnlockListener implements LockPatternView.OnPatternListener {

    public interface PatternCompleteListener {
        void onPatternComplete(List<LockPatternView.Cell> pattern);
    }

    private PatternCompleteListener completeListener;

    /** patternView is the view that this listener is set on. */
    public PatternUnlockListener(LockPatternView patternView) {
    }

    public void setOnPatternCompleteListener(PatternCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (completeListener != null) {
            completeListener.onPatternComplete(pattern);
        }
    }
}
