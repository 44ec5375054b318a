/*
 * Callback that maps a T to a V and may throw the checked exception E.
 */
package bravoro.sbrc.concurrent;

public interface Function<T, V, E extends Exception> {
    V call(T t) throws E;
}
