package sdk.base.lib.net;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the SDK's API clients: Retrofit over OkHttp, Gson for the bodies and RxJava 2
 * Observables for the calls. A subclass gives the base URL and may give its own OkHttp builder
 * (interceptors, timeouts); both are read once, when the first service is created.
 */
public abstract class BaseApiClient {

    private volatile Retrofit retrofit;

    protected abstract String getBaseUrl();

    protected OkHttpClient.Builder getClientBuilder() {
        return new OkHttpClient.Builder();
    }

    public <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    private Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (this) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(getClientBuilder().build())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }
}
