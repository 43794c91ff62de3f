package net.sfu.edunet.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for a third party's thread utility class, served by no registry: start() runs
 * runThread() on its own thread, execute stays true until close() or the end of the lease, and
 * clean() is called when the lease runs out.
 */
public abstract class MyThread extends Thread {

    static final Timer LEASES = new Timer(true);

    protected volatile boolean execute = true;

    TimerTask lease = null;

    public abstract void runThread();

    public abstract void clean();

    public void run() {
        runThread();
    }

    public void close() {
        execute = false;
    }

    public synchronized void renewLease(long ms) {
        if (lease != null) lease.cancel();
        lease = new TimerTask() {
            public void run() {
                execute = false;
                clean();
            }
        };
        LEASES.schedule(lease, ms);
    }
}
