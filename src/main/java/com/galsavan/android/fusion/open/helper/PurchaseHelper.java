/*
 * Holds only the delegate interface that FusionPluginPayHelper gives to its PaymentManager, which
 * it implements by forwarding to its subclass.
 */
package com.galsavan.android.fusion.open.helper;

import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.open.parameters.PaymentParameters;

@KeepIt
public class PurchaseHelper {

    /**
     * Supplies the text the order is signed with.
     */
    @KeepIt
    public interface IPurchaseHelperDelegate {
        String getSignContent(PaymentParameters parameters);
    }
}
