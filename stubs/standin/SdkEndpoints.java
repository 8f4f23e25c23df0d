/*
 * Part of the stand-in for the SDK's own servers (see StandInServer): the endpoints the SDK calls.
 */
package standin;

final class SdkEndpoints {

    private SdkEndpoints() {
    }

    static void install(StandInServer server) {
    }
}
