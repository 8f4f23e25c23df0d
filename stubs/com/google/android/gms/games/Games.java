// Stand-in for Google Play Games v1 (com.google.android.gms.games.Games): entry point for the games clients.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(context, account);
    }
}
