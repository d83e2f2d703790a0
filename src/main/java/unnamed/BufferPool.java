/*
 * Recycles byte arrays of one size: acquire hands out a pooled array or allocates a new one, and
 * release returns an array to the pool, which holds at most 100.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class BufferPool {
    private List<byte[]> pool;
    public int bufferSize;

    public BufferPool(int bufferSize) {
        this.bufferSize = bufferSize;
        this.pool = new LinkedList<>();
    }

    public synchronized byte[] acquire() {
        // Pooled arrays are handed out as they are, so they still hold the previous user's
        // contents.
        if(this.pool.isEmpty()) {
            Logger2.verbose("alloc buffer from jvm", new Object[0]);
            return new byte[this.bufferSize];
        } else {
            return this.pool.remove(0);
        }
    }

    /**
     * The returned array's length is not checked against bufferSize. Beyond 100 stored arrays, the
     * array is not kept and is left to the garbage collector.
     */
    synchronized void release(byte[] buffer) {
        if(this.pool.size() < 100) {
            this.pool.add(buffer);
        } else {
            Logger2.verbose("free buffer pool exceeds max value 100", new Object[0]);
        }
    }
}
