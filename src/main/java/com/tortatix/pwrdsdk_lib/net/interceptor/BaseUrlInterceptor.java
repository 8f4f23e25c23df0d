/*
 * Points requests that carry a "tag_group" header at the current domain for their group, then
 * watches for connection-level failures. Before the call proceeds, rewriteRequest swaps in the
 * scheme, host and port from DomainUtils and drops the header. If proceeding throws, reportFailure
 * asks DomainUtils to move that group to its next domain, and the exception is rethrown. Only
 * later requests see the new domain.
 */
package com.tortatix.pwrdsdk_lib.net.interceptor;

import sdk.base.lib.util.Logger;

import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class BaseUrlInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        String tag = request.header("tag_group");
        // Untagged requests pass through unchanged, because this stays the original when no header
        // is present.
        Request newRequest = request;
        if (tag != null)
            newRequest = rewriteRequest(request, tag);
        try
        {
            return chain.proceed(newRequest);
        } catch (Exception e)
        {
            Logger.d("---BuildBaseUrlInterceptor---", e);
            // The exception is rethrown after rotating, so the caller still sees this call fail;
            // the rotation only affects later calls.
            reportFailure(tag, e);
            throw e;
        }
    }

    private void reportFailure(String tag, Exception e)
    {
        // Only timeouts, refused connections, unresolved hosts and TLS errors rotate the domain.
        // An HTTP error status is not thrown here, so it never triggers rotation.
        if (e instanceof SocketTimeoutException || e instanceof ConnectException ||
                e instanceof ConnectTimeoutException || e instanceof UnknownHostException ||
                e instanceof SSLException)
        {
            // 请求没有分组标记时按未分组处理
            switch (tag == null ? "" : tag)
            {
                case "user":
                    DomainUtils.getNextDomain();
                    break;
                case "activity":
                    DomainUtils.getActivityNextDomain();
                    break;
                default:
                    Logger.e("---BuildBaseUrlInterceptor---未分组url_tag");
                    break;
            }
        }
    }

    private Request rewriteRequest(Request oldRequest, String tag)
    {
        Logger.d("---BuildBaseUrlInterceptor---getNewUrlRequest start: oldUrl:" + oldRequest.url().toString());
        HttpUrl newBaseUrl = null;
        // The two checks are independent. For "activity" with no activity domains, and for any
        // other tag, newBaseUrl stays null and the original request is returned with its header
        // still attached.
        if (tag.equals("user"))
            newBaseUrl = HttpUrl.parse(DomainUtils.getCurrentDomain());

        if (tag.equals("activity") && DomainUtils.hasActivityDomains())
            newBaseUrl = HttpUrl.parse(DomainUtils.getActivityCurrentDomain());
        if(newBaseUrl == null){
            Logger.e("---BuildBaseUrlInterceptor---HttpUrl parse error:current url is:");
            return oldRequest;
        }
        // Only scheme, host and port come from the current domain. A request to path /api/login
        // keeps that path, its query and its fragment.
        HttpUrl newUrl = oldRequest.url()
                .newBuilder()
                .scheme(newBaseUrl.scheme())
                .host(newBaseUrl.host())
                .port(newBaseUrl.port())
                .build();
        Logger.d("---BuildBaseUrlInterceptor---getNewUrlRequest start: newUrl:" + newUrl.toString());
        Request.Builder newBuilder = oldRequest.newBuilder();
        // The header is removed because it only marks the group for routing here, so it is not
        // sent on the rewritten request.
        newBuilder.removeHeader("tag_group");
        newBuilder.url(newUrl);
        return newBuilder.build();

    }
}
