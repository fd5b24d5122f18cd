/*
 * Sends a raw string as the body of a Volley request and returns the answer as text. The body is
 * encoded with the request's parameter encoding, and the answer is decoded with the charset named
 * in its headers, falling back to the platform default when that charset is unsupported.
 */
package app.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.veltato.utils.Logger;

import java.io.UnsupportedEncodingException;

public class TextRequest extends Request<String> {

    private final String logTag = "StringRequest";
    private final Response.Listener<String> listener;


    /**
     * Sent as is, instead of any form parameters.
     */
    private String body;

    public TextRequest(int method, String url,String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {

        byte[] body = null;
        try {

            Logger.logInfoDefault(logTag + "body：" + this.body);

            // Converts with getParamsEncoding, which Volley sets to UTF-8 by default; on an
            // unsupported encoding the error is only logged and null is returned.
            body = this.body.getBytes(getParamsEncoding());

        } catch (UnsupportedEncodingException uee) {

            Logger.logInfoDefault(logTag + "body异常：" + uee.getMessage());
        }

        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header, for example "text/plain;
            // charset=GBK".
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        // Cache entry values are taken from the answer's own headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
