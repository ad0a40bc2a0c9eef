package com.fenrelia;

/**
 * Result of an HTTP call made by Utils: iResCode 0 with the response on success, -1 with the
 * error message on failure.
 */
public interface IHttpHandler {
    void onComplete(int iResCode, Object obj);
}
