// Stand-in for the MSA OAID SDK's com.bun.miitmdid.supplier.client.Connection (only named as a type
// by the existing IdSupplierHelper).
package com.bun.miitmdid.supplier.client;

public class Connection {
}
