/*
 * Single-method callback that hands a result of type T to apply.
 */
package app.net.callback;

public interface ResultCallback<T> {
    public abstract void apply(T t);
}
