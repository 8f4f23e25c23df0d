package com.brimemex.framework.base.device;

/**
 * Told once when the device-id (MIIT) lookup ends, whether with ids, unsupported or timed out.
 * msg is MiitHelper's description (listener type, error code, index and the stored ids).
 */
public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String msg);
}
