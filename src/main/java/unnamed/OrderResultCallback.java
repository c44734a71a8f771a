package unnamed;

import android.content.Intent;

import com.obrovan.model.OrderRes;
import com.obrovan.net.ErrorModel;
import com.obrovan.net.GOutputNetCallback;
import com.obrovan.utils.CommonExtensionsKt;
import com.selvedex.vpn.pro.services.OrderCheckService;
import com.tencent.mmkv.MMKV;

/**
 * The order check's answer: a paid order (status 1) marks the payment done for the home screen
 * (is_payment_attempted "2", PAYMENT_JUST_SUCCESS), tells it by broadcast and ends the polling;
 * anything else waits for the next poll.
 */
public final class OrderResultCallback implements GOutputNetCallback<OrderRes> {
    private final OrderCheckService service;

    public OrderResultCallback(OrderCheckService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(OrderRes data, String msg) {
        // A null body or any status but 1 changes nothing and leaves the service polling.
        if (data == null || data.status != 1) {
            return;
        }
        // Both flags are written before the broadcast, so a receiver reading them already sees the
        // payment.
        MMKV mainStorage = CommonExtensionsKt.getBaseApplication().getMainStorage();
        mainStorage.encode("is_payment_attempted", "2");
        mainStorage.encode("PAYMENT_JUST_SUCCESS", true);
        // setPackage keeps the broadcast inside this app.
        service.sendBroadcast(new Intent("com.selvedex.vpn.PAYMENT_SUCCESS").setPackage(service.getPackageName()));
        // Polling ends only after the result is stored and announced.
        service.stopSelf();
    }

    @Override
    public void onFailed(ErrorModel errorModel) {
    }
}
