package com.gartedor.free2017.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so a queued message does not keep a closed
 * screen alive; subclasses check getRef() for null before using it.
 */
public class BaseHandler<T> extends Handler {

    private final WeakReference<T> ref;

    public BaseHandler(T owner) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(owner);
    }

    public T getRef() {
        return ref.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
