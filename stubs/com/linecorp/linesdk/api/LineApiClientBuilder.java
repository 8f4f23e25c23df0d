// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.api.LineApiClientBuilder). The client's logout removes
// the access token that auth.StandInLoginActivity keeps for the channel.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.auth.StandInLoginActivity;

public class LineApiClientBuilder {
    private final Context context;
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
                StandInLoginActivity.forgetToken(context, channelId);
            }
        };
    }
}
