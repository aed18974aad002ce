package com.selnenix.core.service;

/**
 * Receives the result of a service call: the server's answer, or null (false, ZERO) when the call
 * failed.
 */
public interface ServiceListener<T> {

    void onResponse(T t);
}
