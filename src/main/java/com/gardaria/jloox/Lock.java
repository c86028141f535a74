/*
 * Coordinates graph access as a readers/writer lock on this object's monitor. Readers wait while
 * another thread holds write access, and a writer waits until no read holds remain and no other
 * thread writes. The writing thread may re-enter writeLock, which is counted in _num_writers, and
 * may take read holds, which must be released before writeUnlock. All state is transient, so a
 * deserialized lock starts free.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * This class is used to make the graph model thread safe.
 * @exclude
 */   
final class Lock implements Serializable 
{

    private final static String BAD_LOCK_STATE = "graph lock failure";

    private transient int _num_readers = 0;
    private transient int _num_writers = 0;
    private transient Thread _curr_writer = null;

    final public void downgrade() 
    {
        // Gives up write access and then takes a read hold, as two separate synchronized calls.
        writeUnlock();
        readLock();
    }

    final public synchronized void readLock() 
    {
        try {
            while (_curr_writer != null
                   && _curr_writer != Thread.currentThread())
                wait();
            _num_readers++;
        }
        catch (InterruptedException ex) {}
    }

    final public synchronized void readUnlock() 
    {
        if (_num_readers <= 0)
            throw new IllegalMonitorStateException(BAD_LOCK_STATE);

        _num_readers--;
        // Each release wakes one waiting thread, which then rechecks its own wait condition.
        notify();
    }

    final public synchronized void upgrade() 
    {
        Thread me = Thread.currentThread();
        // Waits until the caller's own read hold is the only one left, then trades it for write
        // access.
        while (_num_readers > 1) {
                try {
                    wait();
                }
                catch (InterruptedException ex) {}
            }
        readUnlock();
        writeLock();
    }

    final public void verifyWrite() 
    {
        Thread me = Thread.currentThread();
        // Throws unless the calling thread currently holds write access.
        if (Thread.currentThread() != _curr_writer)
            throw new IllegalMonitorStateException(BAD_LOCK_STATE);
    }

    final public synchronized void writeLock() 
    {
        try {
            Thread me = Thread.currentThread();
            while (_num_readers > 0
                   || (_curr_writer != null && _curr_writer != me)) {
                wait();
            }
            _curr_writer = me;
            _num_writers++;
        }
        catch (InterruptedException ex) {}
    }

    final public synchronized void writeUnlock() 
    {
        // Throws when read holds remain, including the writer's own, or when no thread holds write
        // access.
        if (_num_readers > 0 || _curr_writer == null)
            throw new IllegalMonitorStateException(BAD_LOCK_STATE);

        _num_writers--;
        // Write access is freed only when the last nested writeLock is undone: two writeLock calls
        // need two writeUnlock calls.
        if (_num_writers == 0) {
            _curr_writer = null;
            notify();
        }
    }

}
