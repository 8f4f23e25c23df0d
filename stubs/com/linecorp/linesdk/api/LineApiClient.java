// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.api.LineApiClient).
package com.linecorp.linesdk.api;

public interface LineApiClient {
    /** Forgets the channel's access token. */
    void logout();
}
