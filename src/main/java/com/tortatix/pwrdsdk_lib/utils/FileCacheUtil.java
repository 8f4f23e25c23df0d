/*
 * Reads and writes JSON cache files and streams. Values are serialised with JsonUtils on write,
 * with strings written as they are, and parsed back with a Class or a reflective Type on read. The
 * async readers run the read on the RxJava io scheduler and deliver to a LoadCallback on the
 * Android main thread, turning a null read into onFail with an IOException. writeCacheAsync hands
 * the write to ThreadUtil.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.util.FileUtil;
import sdk.base.lib.util.JsonUtils;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.ThreadUtil;

import androidx.annotation.UiThread;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class FileCacheUtil {

    /**
     * Returns null when the file does not exist. Otherwise the whole content is parsed with a
     * Type, which, unlike a Class, can describe generic types such as List<String>.
     */
    public static <T> T readCache(File file, Type token) {
        if (!FileUtil.isFileExists(file)) {
            return null;
        }

        String content = FileUtil.readFile(file);
        Logger.debug("--FileCacheUtil--read cache form " + file.getName() + ":\n" + content);

        return JsonUtils.fromJson(content, token);
    }

    public static <T> boolean writeCache(File path, T data) {
        if (path == null || data == null) {
            return false;
        }
        String content;
        // A String is written as it is instead of being JSON-encoded, so readCacheAs with
        // String.class returns it unchanged.
        if (data instanceof String) {
            content = (String) data;
        } else {
            content = JsonUtils.toJson(data);
        }
        Logger.debug("--FileCacheUtil--write cache to " + path.getName() + ":\n" + content);
        return FileUtil.writeFile(path, content, false);
    }

    /**
     * 从字节流中读取
     */
    public static <T> T readCacheFromStream(InputStream inputStream, Type token) {
        if (inputStream == null) {
            return null;
        }
        String content = FileUtil.readStream(inputStream);
        Logger.debug("--FileCacheUtil--read content: " + content);
        return JsonUtils.fromJson(content, token);
    }

    public static <T> T readCacheAs(File file, Class<T> cls) {
        if (!FileUtil.isFileExists(file)) {
            return null;
        }

        String content = FileUtil.readFile(file);
        Logger.debug("--FileCacheUtil--read cache form " + file.getName() + ":\n" + content);

        T t;

        // For String.class the raw file text is returned without parsing, matching how writeCache
        // stores strings. The unchecked cast holds because T is String in this branch.
        if (cls == String.class) {
            t = (T) content;
        } else {
            t = JsonUtils.fromJson(content, cls);
        }

        return t;
    }

    @UiThread
    public static <T> void readCacheAsync(File file, Class<T> cls, final LoadCallback<T> callback) {
        // Observable.create runs emitCache on an io thread once subscribed, and observeOn moves
        // onNext and onError to the main thread, so the callback runs there. The Disposable is not
        // kept, so the read cannot be cancelled.
        Observable
                .<T>create(emitter -> FileCacheUtil.emitCache(file, cls, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {
                        // A null callback is allowed, and the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void emitCache(File file, Class cls, ObservableEmitter emitter) throws Exception {
        Object data = readCacheAs(file, cls);
        // A null read, from a missing file or a null parse, becomes onError with an IOException
        // naming the file. onNext is sent only for a non-null value, since RxJava 2 does not
        // accept null items.
        if (data == null) {
            emitter.onError(new IOException(String.format("%s is no exits!", file.getName())));
        } else {
            emitter.onNext(data);
            emitter.onComplete();
        }
    }

    @UiThread
    public static <T> void readCacheTypeAsync(File file, Type typeOfT, final LoadCallback<T> callback) {
        // Same pipeline as readCacheAsync, but parses with a Type through readCache.
        Observable
                .<T>create(emitter -> FileCacheUtil.emitCacheType(file, typeOfT, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(T t) {
                        if (callback != null) {
                            callback.onSuccess(t);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private static void emitCacheType(File file, Type typeOfT, ObservableEmitter emitter) throws Exception {
        Object data = readCache(file, typeOfT);
        if (data == null) {
            emitter.onError(new IOException(String.format("%s is no exits!", file.getName())));
        } else {
            emitter.onNext(data);
            emitter.onComplete();
        }
    }

    public static <T> void writeCacheAsync(File path, T data) {
        // Returns at once. The boolean from writeCache is discarded, so the caller learns nothing
        // about the outcome.
        ThreadUtil.execute(() -> FileCacheUtil.writeCacheInternal(path, data));
    }

    private static void writeCacheInternal(File path, Object data) {
        writeCache(path, data);
    }

    /**
     * Callback for the async readers; its methods are called on the main thread.
     */
    public interface LoadCallback<T> {
        void onSuccess(T data);

        void onFail(Throwable error);
    }
}
