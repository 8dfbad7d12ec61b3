/*
 * Receives failed request outcomes, split into client, server, unauthenticated, unexpected and
 * network errors.
 */
package com.lanritro.webservices;

import java.io.IOException;

import retrofit2.Response;

public interface ServiceCallback<T> {
 void clientError(Response<?> response);

 void serverError(Response<?> response);

 void unauthenticated(Response<?> response);

 void unexpectedError(Throwable throwable);

 void networkError(IOException exception);
}
