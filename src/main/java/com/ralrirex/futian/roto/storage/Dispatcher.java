/*
 * Callback interface that receives one value of type T.
 */
package com.ralrirex.futian.roto.storage;

/**
 * 事件分发器
 */

public interface Dispatcher<T> {
    void call(T data);
}
