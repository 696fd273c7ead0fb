/*
 * Deletes the selected junk entries on its own background thread and reports progress through the
 * default EventBus. start posts one run of deleteJunk. That run first posts the selected total,
 * then one event per deleted entry with the remaining size, then a completion event, and finally
 * quits its thread. cancel removes a pending run and ends the thread, which stops the loop before
 * the next entry.
 */
package com.smart.clean.mod.junk.scan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.smart.clean.mod.jk.type.BaseJunkInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

public class JunkDeleteTask {

    /**
     * This is the caller's own list, and it is cleared after deletion, so the caller sees it empty
     * afterwards.
     */
    private List<BaseJunkInfo> junkList;
    private HandlerThread thread;
    private Handler handler;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            deleteJunk();
        }
    };

    public static final class TotalSizeEvent {
        public final long totalSize;
        public  TotalSizeEvent(long totalSize) {
            this.totalSize = totalSize;
        }
    }

    public static final class JunkDeletedEvent {
        public final BaseJunkInfo junk;
        public final long totalSize;
        public final long remainingSize;

        public  JunkDeletedEvent(BaseJunkInfo junk, long totalSize, long remainingSize) {
            this.junk = junk;
            this.totalSize = totalSize;
            this.remainingSize = remainingSize;
        }
    }

    public static final class DeleteCompleteEvent {}

    public JunkDeleteTask( List<BaseJunkInfo> junks, String threadName ) {
        this.thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());

        this.junkList = junks;
    }

    private Void deleteJunk(Void... voids) {

        long totalSelectedSize = 0L;

        // Example: selected sizes 300 and 200 give a total of 500, and the later events report 200
        // and then 0 remaining.
        for (BaseJunkInfo junk : junkList) {
            if (junk.isSelected()) {
                totalSelectedSize += junk.getSize();
            }
        }

        EventBus.getDefault().post(new TotalSizeEvent(totalSelectedSize));

        long totalRemainingSize = totalSelectedSize;

        Iterator<BaseJunkInfo> it = junkList.iterator();
        while ( it.hasNext() ) {
            // Checked before each entry, so a cancel lets the current deletion finish and skips
            // the rest; the completion event is still posted.
            if ( isCancelled() ) {
                break;
            }
            BaseJunkInfo junk = it.next();
            if ( junk.isSelected() ) {
                // Subtracted before deleting, while the files still exist, because types that do
                // not store a zero size measure again on each call.
                totalRemainingSize -= junk.getSize();
                junk.delete();
                EventBus.getDefault().post(new JunkDeletedEvent(junk, totalSelectedSize, totalRemainingSize));
            }
        }

        junkList.clear();

        EventBus.getDefault().post(new DeleteCompleteEvent());

        // Ends the thread after one run, so the same task cannot be started again.
        thread.quit();

        return null;
    }

    public boolean isCancelled() {
        return !thread.isAlive() || thread.isInterrupted();
    }

    public void start() {
        handler.post(runnable);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (thread != null) {
            thread.interrupt();
            thread.quit();
        }
    }
}
