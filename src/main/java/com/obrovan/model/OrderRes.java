package com.obrovan.model;

import androidx.annotation.Keep;

/**
 * Reply of /api/order: the state of the user's most recent order (1 = paid).
 */
@Keep
public final class OrderRes {
    public String orderId;
    public String productId;
    public int status;
}
