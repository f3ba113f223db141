// Stand-in for the MSA OAID SDK's com.bun.miitmdid.supplier.IdSupplier (the ids it hands out).
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
