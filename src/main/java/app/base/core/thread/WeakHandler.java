/*
 * Binds to the main looper and forwards a message to onMessage only while the owner is still
 * reachable. Subclasses read the owner through getRef, which can return null once the owner is
 * collected.
 */
package app.base.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly, so a pending message does not keep a closed
 * screen alive; messages that arrive after the owner is gone are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> ref;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(owner);
    }

    public T getRef() {
        return ref.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        if (ref.get() != null) {
            onMessage(msg);
        }
    }

    protected abstract void onMessage(Message msg);
}
