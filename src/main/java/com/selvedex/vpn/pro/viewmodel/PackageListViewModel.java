package com.selvedex.vpn.pro.viewmodel;

import androidx.lifecycle.ViewModel;

import com.obrovan.model.packages.Package;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import unnamed.IapPrice;

/**
 * 套餐列表 ViewModel
 */
public final class PackageListViewModel extends ViewModel {

    // 套餐列表状态，初始值为 null
    public final MutableStateFlow<List<Package>> packagesFlow = StateFlowKt.MutableStateFlow(null);

    /**
     * Fills out with the published plans, each with its store price where the store lists it, and
     * publishes out in their place.
     */
    public final void buildPackages(Map<String, List<IapPrice>> iapKeyPrices, ArrayList<Package> out) {
        List<Package> packages = packagesFlow.getValue();
        if (packages == null) {
            return;
        }
        for (Package pack : packages) {
            List<IapPrice> prices = iapKeyPrices.get(pack.getProductId());
            if (prices != null && !prices.isEmpty()) {
                pack.setPrice(prices.get(0).formattedPrice);
            }
            out.add(pack);
        }
        packagesFlow.setValue(out);
    }
}
