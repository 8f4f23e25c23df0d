// Stand-in for the VK Android SDK 2.x (com.vk.api.sdk.auth.VKScope): the access rights a login asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL,
    WALL
}
