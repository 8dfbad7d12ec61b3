/*
 * Receives request failures: 401, other 4xx, 5xx, I/O failure, or anything else.
 */
package com.daltalor.webservices;

import java.io.IOException;

import retrofit2.Response;

public interface ServiceCallback<T>
{
    void unauthenticated(Response<?> response);

    void clientError(Response<?> response);

    void serverError(Response<?> response);

    void networkError(IOException ex);

    void unexpectedError(Throwable t);
}
