/*
 * Position-keyed cache contract holding one value of type T per integer position.
 */
package com.quanevex.screen.recorder.stickydecoration.cache;

public interface CacheInterface<T> {
    T get(int position);

    void put(int position, T data);

    void remove(int position);

    void clean();

}
