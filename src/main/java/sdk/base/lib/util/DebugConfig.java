package sdk.base.lib.util;

/**
 * The game's log switch; it is Logger's one debug switch.
 */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static void setLogEnabled(boolean enabled) {
        Logger.setLogEnabled(enabled);
    }
}
