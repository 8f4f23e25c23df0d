// Stand-in for Google Play Games v1 (com.google.android.gms.games.Player): the signed-in player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
