// Stand-in for Google Play Games v1 (com.google.android.gms.games.PlayersClient). The current player's id is
// computed from the signed-in account id and the app's package; an account without an id is not signed in to
// games and fails with status 4 (sign-in required).
package com.google.android.gms.games;

import static standin.Hashes.sha256;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;

public class PlayersClient {
    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getId() == null) {
            return Tasks.forException(new ApiException(4, "sign-in required"));
        }
        byte[] hash = sha256("player|" + account.getId() + "|" + context.getPackageName());
        final String playerId = "g" + String.format("%020d", new BigInteger(1, hash).mod(BigInteger.TEN.pow(20)));
        return Tasks.forResult(new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }

            @Override
            public String toString() {
                return "Player{" + playerId + "}";
            }
        });
    }
}
