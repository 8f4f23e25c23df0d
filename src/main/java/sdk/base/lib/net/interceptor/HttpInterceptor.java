package sdk.base.lib.net.interceptor;

import sdk.base.lib.util.Logger;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request with its answer code and time, or its failure. Only method, host and path are
 * logged: queries and headers may carry secrets or tokens.
 */
public class HttpInterceptor implements Interceptor {

    private static final String TAG = "---HttpInterceptor--- ";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String target = request.method() + " " + url.scheme() + "://" + url.host() + ":" + url.port() + url.encodedPath();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.printError(TAG + target + " failed: " + e);
            throw e;
        }
        long elapsedMs = (System.nanoTime() - start) / 1000000L;
        Logger.print(TAG + target + " -> " + response.code() + " (" + elapsedMs + " ms)");
        return response;
    }
}
