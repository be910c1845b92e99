/*
 * Stand-in for the MSA device identifier SDK's listener (see MdidSdkHelper).
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
