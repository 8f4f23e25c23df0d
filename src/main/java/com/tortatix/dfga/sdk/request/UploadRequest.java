package com.tortatix.dfga.sdk.request;

import com.tortatix.dfga.sdk.dispatch.UploadDispatcher;
import com.tortatix.dfga.sdk.service.ServiceType;

public class UploadRequest<T> implements Comparable {

    /**
     * The service type of this request.
     */
    private ServiceType eventType = ServiceType.CLIENT_AND_MONITOR;

    /**
     * The request sequence number.
     */
    private Integer sequence;

    /**
     * The request dispatch queue of this request.
     */
    private UploadDispatcher requestQueue;

    /**
     * The flag which used to indicate that the request is canceled
     */
    private boolean canceled = false;

    private Object tag;

    public UploadRequest(ServiceType eventType) {
        this.eventType = eventType;
    }

    /**
     * NORMAL unless a subclass overrides it, so ordering normally falls back to sequence.
     */
    public RequestPriority getPriority() {
        return RequestPriority.NORMAL;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * reason is not used. Does nothing if the request was never enqueued.
     */
    public void finish(String reason) {
        if (requestQueue != null) {
            requestQueue.removeActive(this);
        }
    }

    /**
     * Associates this request with the given queue. The request queue will be notified
     * when this request has finished.
     */
    public void setRequestQueue(UploadDispatcher requestQueue) {
        this.requestQueue = requestQueue;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ServiceType getEventType() {
        return eventType;
    }

    @Override
    public int compareTo(Object o) {
        // Unchecked cast, so comparing with a non-UploadRequest throws ClassCastException.
        return compareWith((UploadRequest<T>) o);
    }

    /**
     * Example: HIGH (2) against NORMAL (1) gives 1 - 2 = -1, so HIGH comes first. With equal
     * priorities, sequences 3 and 5 give -2, so the earlier one comes first.
     */
    public int compareWith(UploadRequest<T> other) {
        RequestPriority left = this.getPriority();
        RequestPriority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        return "UploadRequest{" +
                "mEventType=" + eventType +
                ", mSequence=" + sequence +
                ", mRequestQueue=" + requestQueue +
                ", mCanceled=" + canceled +
                ", mTag=" + tag +
                '}';
    }
}
