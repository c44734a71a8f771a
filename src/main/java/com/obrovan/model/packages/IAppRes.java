package com.obrovan.model.packages;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply of GET /api/iap: the plans on sale.
 */
@Keep
public final class IAppRes {
    public List<Package> packages;
}
