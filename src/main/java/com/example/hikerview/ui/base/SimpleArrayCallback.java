/*
 * Gets either the list parsed for a url, or the error with its message, user agent and exception.
 */
package com.example.hikerview.ui.base;

import java.util.List;

public interface SimpleArrayCallback<T> {
    void bindArrayToView(String url, List<T> data);

    void error(String url, String msg, String ua, Exception e);
}
