package com.pelbenor.vapetimer.manager;

/**
 * Receives one value when it is ready.
 */
public interface MyConsumerListener<T> {
    void accept(T t);
}
