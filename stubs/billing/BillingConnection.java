/*
 * Play Billing stand-in (own code, not Google's library): the store connection of the plans
 * screen. The store's catalogue is the plans the backend stand-in sells (/backend/data.json, same
 * product ids); startConnection lists those of the asked product ids with their prices. Every
 * purchase is answered unpaid (USER_CANCELED); only a test's own call to answerPaid(true) makes it
 * answer paid, with a purchase token. Answers arrive on the main thread.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.IapPrice;

public final class BillingConnection {
    /** Play Billing's response code for a purchase the user did not complete. */
    public static final int USER_CANCELED = 1;

    public interface Listener {
        void onPricesUpdated(Map<String, List<IapPrice>> iapKeyPrices);

        void onProductPurchased(String productId, String purchaseToken);

        void onPurchaseFailed(String productId, int responseCode);
    }

    private static volatile boolean paid;

    /** Test hook: makes every later purchase answer paid (true) or unpaid (false). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> productIds;
    private Listener listener;

    public BillingConnection(Context context, List<String> productIds) {
        this.productIds = productIds;
    }

    /** Connects and lists the asked products that the store sells, with their prices. */
    public void startConnection(Listener listener) {
        this.listener = listener;
        Map<String, List<IapPrice>> prices = new HashMap<>();
        for (JsonElement e : catalogue().getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            String id = plan.get("productId").getAsString();
            if (productIds.contains(id)) {
                String amount = plan.get("price").getAsString().replaceAll("[^0-9.]", "");
                prices.put(id, List.of(new IapPrice(id, amount)));
            }
        }
        main.post(() -> {
            if (this.listener != null) {
                this.listener.onPricesUpdated(prices);
            }
        });
    }

    /** Opens the store's purchase sheet for the product; the answer comes to the listener. */
    public void purchase(Activity activity, String productId) {
        boolean answerPaid = paid;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (answerPaid) {
                listener.onProductPurchased(productId, "stub-" + UUID.randomUUID());
            } else {
                listener.onPurchaseFailed(productId, USER_CANCELED);
            }
        });
    }

    /** Drops the listener: nothing is answered after this. */
    public void endConnection() {
        listener = null;
    }

    private static JsonObject catalogue() {
        try (InputStream in = BillingConnection.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/data.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /backend/data.json", e);
        }
    }
}
