package com.eltaza.schoenerfernsehen3.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/*
This interceptor sends the given User-Agent with every request, replacing
the one OkHttp would send.
 */
public final class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request req = chain
                .request()
                .newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(req);
    }
}
