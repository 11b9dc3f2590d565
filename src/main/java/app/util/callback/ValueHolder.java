/*
 * Generic interface over a type parameter T that declares no methods.
 */
package app.util.callback;

public interface ValueHolder<T> {
}
