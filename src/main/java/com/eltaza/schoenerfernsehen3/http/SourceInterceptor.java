package com.eltaza.schoenerfernsehen3.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*
This interceptor names the app as the source of every request, with the
same SF_APPLICATION_ID header the player page load sends.
 */
public final class SourceInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request req = chain
                .request()
                .newBuilder()
                .header("SF_APPLICATION_ID", "com.eltaza.SchoenerFernsehen3")
                .build();
        return chain.proceed(req);
    }
}
