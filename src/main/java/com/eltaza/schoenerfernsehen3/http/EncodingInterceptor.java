/*
 * Every request is sent asking for an uncompressed body, and every reply's body is read in full
 * and re-labelled as UTF-8 JSON, whatever content type the server sent.
 */
package com.eltaza.schoenerfernsehen3.http;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/*
This interceptor requests identity encoding and re-wraps the response body
as UTF-8 JSON. A missing body is replaced by an empty one.
 */
public final class EncodingInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request req = chain
                .request()
                .newBuilder()
                .header("Accept-Encoding", "identity")
                .build();
        Response res = chain.proceed(req);
        MediaType contentType = MediaType.parse("application/json; charset=UTF-8");
        ResponseBody body = res.body();
        // bytes() buffers the whole body in memory and closes it, so the original body can't be
        // read after this point.
        byte[] rawBody = (body == null ? null : body.bytes());
        byte[] array = rawBody == null ? new byte[0] : rawBody;
        Charset charset = Charset.forName("UTF-8");
        // Bytes that aren't valid UTF-8 become replacement characters here, so the new body can
        // differ from what was received.
        String dataStr = new String(array, charset);
        ResponseBody newBody = ResponseBody.create(contentType, dataStr.getBytes(Charset.forName("UTF-8")));
        return res.newBuilder().header("Accept-Encoding", "identity").body(newBody).build();
    }
}
