// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.LineIdToken): the OpenID claims the stand-in fills.
package com.linecorp.linesdk;

public class LineIdToken {
    private final String email;

    public LineIdToken(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
