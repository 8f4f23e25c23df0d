// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android.core.Result): a callback's data and, for API calls,
// the HTTP response.
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
