package com.wm.shh.zx;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Plays a game built with another gateway_pay_type (the shipped value is 0): while {@link #payType}
 * is set, that one integer resource reads as it, for every reader (the SDK's ConfigUtils, the
 * gateway's ConfigReader); every other resource reads as built. Use with
 * {@code @Config(shadows = GatewayPayTypeShadow.class)}.
 */
@Implements(Resources.class)
public class GatewayPayTypeShadow extends ShadowResources {

    /** The value to read; -1 reads the shipped one. */
    static volatile int payType = -1;

    @RealObject
    private Resources real;

    @Implementation
    protected int getInteger(int id) {
        if (payType >= 0 && "gateway_pay_type".equals(real.getResourceEntryName(id))) {
            return payType;
        }
        return reflector(Built.class, real).getInteger(id);
    }

    @ForType(Resources.class)
    interface Built {
        @Direct
        int getInteger(int id);
    }
}
