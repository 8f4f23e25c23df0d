// Stand-in for the MSA device-id library (com.bun.miitmdid): the ids handed to a listener on a
// supported device. This stand-in never has one, since it reports every device as not supported.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
