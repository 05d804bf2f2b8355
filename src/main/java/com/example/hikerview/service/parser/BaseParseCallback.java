/*
 * What a parse reports: start first, then success with its result or error with a message.
 */
package com.example.hikerview.service.parser;

public interface BaseParseCallback<T> {
    void start();

    void success(T data);

    void error(String msg);
}
