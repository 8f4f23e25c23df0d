/*
 * Calls the OneStore PurchaseClient's synchronous billing methods through reflection and exposes
 * them as asynchronous calls with listener callbacks. Each public method wraps one private invoke
 * helper in an Observable that runs it on an io thread and delivers the outcome to the listener on
 * the main thread. Each helper looks up a declared method by name and parameter types, makes it
 * accessible and invokes it, so any exception thrown inside the client arrives wrapped in
 * InvocationTargetException. dispatchError unwraps that exception and maps it to the matching
 * ErrorListener callback. The apiVersion and productType arguments pass through to the client
 * unchanged.
 */
package com.tortatix.gateway.gwsdk_library.onestore;

import android.os.RemoteException;

import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.tortatix.gateway.gwsdk_library.util.ListParser;
import com.tortatix.gateway.gwsdk_library.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PurchaseClientReflection {

    /**
     * getDeclaredMethod searches only the client's runtime class, not its superclasses, so if that
     * class does not itself declare isBillingSupportedSync(int), the lookup throws
     * NoSuchMethodException.
     */
    private static void invokeIsBillingSupported(final PurchaseClient client, int apiVersion)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method isBillingSupportedMethod = client.getClass().getDeclaredMethod(
                "isBillingSupportedSync",
                int.class
        );
        // setAccessible lets invoke reach the method even when it is not public; without it, a
        // private method would throw IllegalAccessException.
        isBillingSupportedMethod.setAccessible(true);
        // The return value is ignored: support is signalled only by invoke returning without an
        // exception, and a failure inside the client arrives as InvocationTargetException.
        isBillingSupportedMethod.invoke(client, apiVersion);
    }

    private static List<PurchaseData> invokeQueryPurchases(final PurchaseClient client,
                                                           int apiVersion,
                                                           String productType)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method queryPurchasesMethod = client.getClass().getDeclaredMethod(
                "queryPurchasesSync",
                int.class,
                String.class
        );
        queryPurchasesMethod.setAccessible(true);
        // invoke returns Object, so ListParser.toList turns it into a typed PurchaseData list
        // before it is logged and returned.
        List<PurchaseData> purchaseDataList = ListParser.toList(queryPurchasesMethod.invoke(client, apiVersion, productType), PurchaseData.class);
        LogUtil.debug("--PurchaseClientReflection-- queryPurchasesSync: " + purchaseDataList);
        return purchaseDataList;
    }

    private static List<ProductDetail> invokeQueryProducts(final PurchaseClient client,
                                                           int apiVersion,
                                                           ArrayList<String> productIdList,
                                                           String productType)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The parameter types must match the declared signature exactly, including the concrete
        // ArrayList rather than List, or the lookup fails.
        Method queryProductsMethod = client.getClass().getDeclaredMethod(
                "queryProductsSync",
                int.class,
                ArrayList.class,
                String.class
        );
        queryProductsMethod.setAccessible(true);
        List<ProductDetail> productDetailsList = ListParser.toList(queryProductsMethod.invoke(client, apiVersion, productIdList, productType), ProductDetail.class);
        LogUtil.debug("--PurchaseClientReflection-- queryProductsSync: " + productDetailsList);
        return productDetailsList;
    }

    private static void invokeConsume(final PurchaseClient client,
                                      int apiVersion,
                                      PurchaseData purchaseData)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method consumePurchaseMethod = client.getClass().getDeclaredMethod(
                "consumeSync",
                int.class,
                PurchaseData.class
        );
        consumePurchaseMethod.setAccessible(true);
        // As with the billing check, nothing is read back; returning normally means only that the
        // client did not throw.
        consumePurchaseMethod.invoke(client, apiVersion, purchaseData);
    }

    /**
     * Maps a failure from an async call onto the listener's ErrorListener callbacks, and does
     * nothing when either argument is null.
     */
    private static void dispatchError(PurchaseClient.ErrorListener errorListener,
                                      Throwable throwable) {
        if (errorListener == null || throwable == null) return;
        LogUtil.error("--PurchaseClientReflection-- handleException: " + throwable.toString());
        // Only exceptions thrown inside the client arrive wrapped in InvocationTargetException;
        // lookup or access failures such as NoSuchMethodException go to the final branch.
        if (throwable instanceof InvocationTargetException) {
            InvocationTargetException invocationTargetException = (InvocationTargetException) throwable;
            // getTargetException returns the exception that the invoked method threw, and its type
            // decides which callback runs.
            Throwable targetException = invocationTargetException.getTargetException();
            LogUtil.error("--PurchaseClientReflection-- targetException: " + targetException.getMessage());
            if (targetException instanceof RemoteException) {
                errorListener.onErrorRemoteException();
            } else if (targetException instanceof PurchaseClient.NeedUpdateException) {
                errorListener.onErrorNeedUpdateException();
            } else if (targetException instanceof PurchaseClient.SecurityException) {
                errorListener.onErrorSecurityException();
            } else if (targetException instanceof PurchaseClient.IapException) {
                // IapException carries its own result code, which is passed to onError as it
                // stands.
                PurchaseClient.IapException iapException = (PurchaseClient.IapException) targetException;
                errorListener.onError(iapException.getResult());
            } else {
                // Any other wrapped exception, e.g. a RuntimeException not matched above, becomes
                // IAP_ERROR_UNDEFINED_CODE.
                errorListener.onError(IapResult.IAP_ERROR_UNDEFINED_CODE);
            }
        } else {
            // Any throwable that is not an InvocationTargetException gets this code, whatever its
            // type.
            errorListener.onError(IapResult.IAP_ERROR_UNDEFINED_CODE);
        }
    }

    // Asynchronous
    public static void isBillingSupportedAsync(final PurchaseClient client,
                                               final int apiVersion,
                                               final PurchaseClient.BillingSupportedListener listener) {
        // Observable.create routes any exception thrown by the subscribe body to onError, so the
        // listener sees failures through dispatchError.
        Observable.create(new ObservableOnSubscribe<Object>() {
            // This runs on an io thread because of subscribeOn(Schedulers.io()), so the reflective
            // call does not run on the caller's thread.
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                invokeIsBillingSupported(client, apiVersion);
                // RxJava 2 rejects null items, so a plain Object marks success; its value is never
                // read.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Object>() {
            // The Disposable is not kept, so once started the call cannot be cancelled from here;
            // the callbacks below run on the main thread through observeOn.
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("--PurchaseClientReflection-- isBillingSupportedAsync: onSubscribe");
            }

            @Override
            public void onNext(Object o) {
                LogUtil.debug("--PurchaseClientReflection-- isBillingSupportedAsync: onNext");
                // Reached only when invokeIsBillingSupported returned without throwing.
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error("--PurchaseClientReflection-- isBillingSupportedAsync: onError");
                // listener is passed as an ErrorListener, and dispatchError picks the callback
                // from the exception type.
                dispatchError(listener, e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("--PurchaseClientReflection-- isBillingSupportedAsync: onComplete");
            }
        });
    }

    /**
     * Same io-to-main pattern as isBillingSupportedAsync, for the purchases that the client
     * reports for productType.
     */
    public static void queryPurchasesAsync(final PurchaseClient client,
                                           final int apiVersion,
                                           final String productType,
                                           final PurchaseClient.QueryPurchaseListener listener) {
        Observable.create(new ObservableOnSubscribe<List<PurchaseData>> () {
            @Override
            public void subscribe(ObservableEmitter<List<PurchaseData>> emitter) throws Exception {
                List<PurchaseData> purchaseDataList = invokeQueryPurchases(client, apiVersion, productType);
                emitter.onNext(purchaseDataList);
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<PurchaseData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogUtil.debug("--PurchaseClientReflection-- queryPurchasesAsync: onSubscribe");
            }

            @Override
            public void onNext(List<PurchaseData> purchaseDataList) {
                LogUtil.debug("--PurchaseClientReflection-- queryPurchasesAsync: onNext");
                // productType is handed back with the list, so the listener knows which type the
                // list belongs to.
                listener.onSuccess(purchaseDataList, productType);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.error("--PurchaseClientReflection-- queryPurchasesAsync: onError");
                dispatchError(listener, e);
            }

            @Override
            public void onComplete() {
                LogUtil.debug("--PurchaseClientReflection-- queryPurchasesAsync: onComplete");
            }
        });
    }

    /**
     * Same pattern, for the product details of the ids in productIdList.
     */
    public static void queryProductsAsync(final PurchaseClient client,
                                          final int apiVersion,
                                          final ArrayList<String> productIdList,
                                          final String productType,
                                          final PurchaseClient.QueryProductsListener listener) {
        Observable.create(new ObservableOnSubscribe<List<ProductDetail>> () {
            @Override
            public void subscribe(ObservableEmitter<List<ProductDetail>> emitter) throws Exception {
                // Runs on an io thread, and the list built by ListParser is what the listener
                // receives on the main thread.
                List<ProductDetail> productDetailsList = invokeQueryProducts(client, apiVersion, productIdList, productType);
                emitter.onNext(productDetailsList);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ProductDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("--PurchaseClientReflection-- queryProductsAsync: onSubscribe");
                    }

                    @Override
                    public void onNext(List<ProductDetail> productDetailsList) {
                        LogUtil.debug("--PurchaseClientReflection-- queryProductsAsync: onNext");
                        listener.onSuccess(productDetailsList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error("--PurchaseClientReflection-- queryProductsAsync: onError");
                        dispatchError(listener, e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("--PurchaseClientReflection-- queryProductsAsync: onComplete");
                    }
                });
    }

    /**
     * Same pattern, for consuming one purchase; the listener learns which purchase by receiving
     * the same purchaseData that was passed in.
     */
    public static void consumeAsync(final PurchaseClient client,
                                          final int apiVersion,
                                          final PurchaseData purchaseData,
                                          final PurchaseClient.ConsumeListener listener) {
        Observable.create(new ObservableOnSubscribe<Object> () {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                invokeConsume(client, apiVersion, purchaseData);
                // As in the billing check, a plain Object signals that consumeSync returned
                // without throwing.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtil.debug("--PurchaseClientReflection-- consumeAsync: onSubscribe");
                    }

                    @Override
                    public void onNext(Object object) {
                        LogUtil.debug("--PurchaseClientReflection-- consumeAsync: onNext");
                        // Success hands back the caller's purchaseData object rather than anything
                        // returned by the client, since consumeSync's result is not read.
                        listener.onSuccess(purchaseData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error("--PurchaseClientReflection-- consumeAsync: onError");
                        // A failed consume reaches the listener only through dispatchError, never
                        // through onSuccess.
                        dispatchError(listener, e);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.debug("--PurchaseClientReflection-- consumeAsync: onComplete");
                    }
                });
    }
}
