// Stand-in for the Facebook Android SDK (com.facebook.share.Sharer): the type a finished share reports.
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
