// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInOptions): which parts of the
// account a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** Account id and profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, true, false, null);
    /** Games sign-in only; id, profile and email must be asked for. */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, false, false, null);

    final boolean games;
    final boolean id;
    final boolean profile;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean games, boolean id, boolean profile, boolean email, String serverClientId) {
        this.games = games;
        this.id = id;
        this.profile = profile;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean games;
        private boolean id;
        private boolean profile;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            games = base.games;
            id = base.id;
            profile = base.profile;
            email = base.email;
            serverClientId = base.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        /** An id token is issued for this web client id; it also implies the account id. */
        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("serverClientId must not be empty");
            }
            this.serverClientId = serverClientId;
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, id, profile, email, serverClientId);
        }
    }
}
