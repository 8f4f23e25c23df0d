package com.tortatix.pwrdsdk_lib.ui;

/**
 * The same token error screen, opened when a token the game passed to loginByGame was refused
 * (GameTokenLoginObserver).
 */
public class FragmentTokenErrorGame extends FragmentTokenErrorUI {
}
