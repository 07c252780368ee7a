/*
 * Provides a lock-free shared task queue with one extra operation: taking the head task only if it
 * is a blocking task. The method reads the packed state word of the current ring core. When that
 * core is frozen, it advances to the next core and retries.
 */
package kotlinx.coroutines.scheduling;

import kotlinx.coroutines.internal.LockFreeTaskQueue;
import kotlinx.coroutines.internal.LockFreeTaskQueueCore;

public class GlobalQueue extends LockFreeTaskQueue<Task> {
    public GlobalQueue() {
        // Passes false to the base queue, which is the single-consumer setting, so several threads
        // may remove from it.
        super(false);
    }

    public Task removeFirstBlockingModeOrNull() {
        while (true) { // lock-free loop on cur
            LockFreeTaskQueueCore cur = (LockFreeTaskQueueCore) _cur$internal;
            Object result;
            while (true) {
                // Bits 0 to 29 of the state hold the head, bits 30 to 59 hold the tail, and bit 60
                // marks the core as frozen.
                long state = cur._state$internal;
                result = null;
                // frozen core: move on to the next one
                if ((0x1000000000000000L & state) != 0L) {
                    result = LockFreeTaskQueueCore.REMOVE_FROZEN;
                    break;
                }
                int head = (int) ((0x3fffffffL & state) >> 0);
                int tail = (int) ((0xfffffffc0000000L & state) >> 30);
                // queue is empty
                if ((tail & cur.mask) == (cur.mask & head)) {
                    break;
                }
                Object element = cur.array.get(cur.mask & head);
                if (element == null) {
                    // A null slot means a producer has reserved the slot but has not stored the
                    // task yet, so multiple consumers spin until it is stored.
                    if (!cur.singleConsumer) {
                        continue;
                    }
                } else if (!(element instanceof LockFreeTaskQueueCore.Placeholder)) {
                    // only blocking tasks are taken from the head
                    if (((Task) element).getMode() == TaskMode.PROBABLY_BLOCKING) {
                        // The head wraps within 30 bits; a head of 0x3fffffff becomes 0.
                        int newHead = head + 1 & 0x3fffffff;
                        // If the compare-and-set loses a race with another consumer, the loop
                        // rereads the state before removing anything.
                        if (!LockFreeTaskQueueCore._state$FU$internal.compareAndSet(cur, state, LockFreeTaskQueueCore.updateHead(state, newHead))) {
                            if (!cur.singleConsumer) {
                                continue;
                            }
                            LockFreeTaskQueueCore core = cur;
                            do {
                                core = LockFreeTaskQueueCore.access$removeSlowPath(core, head, newHead);
                            } while (core != null);
                        } else {
                            // Clears the slot after a successful head move so that the array no
                            // longer holds the removed task.
                            cur.array.set(cur.mask & head, null);
                        }
                        result = element;
                    }
                }
                break;
            }
            if (result != LockFreeTaskQueueCore.REMOVE_FROZEN) {
                return (Task) result;
            }
            // The compare-and-set may fail if another thread already advanced the core; the outer
            // loop rereads the current core either way.
            LockFreeTaskQueue._cur$FU$internal.compareAndSet(this, cur, cur.next());
        }
    }
}
