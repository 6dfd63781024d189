package kr.co.callalin.npaccount.billing;

import android.content.Context;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Error;
import com.callalin.platform.store.billing.Product;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

/**
 * The SDK's billing front over the store's Billing. Product lookups run one at a time, in the
 * order asked.
 */
public class NXPBilling {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean running;

    public static NXPBilling getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Looks the products up through Billing.requestProducts once the lookups asked before have
     * ended. The listener hears an NXToyRequestProductsResult on the main thread.
     */
    public void requestProductsInSerialTask(Context context, List<String> productIds, NXToyRequestListener listener) {
        enqueue(() -> Billing.requestProducts(productIds, (products, error) -> complete(listener, products, error)));
    }

    private void complete(NXToyRequestListener listener, List<Product> products, Error error) {
        NXToyRequestProductsResult result = new NXToyRequestProductsResult();
        if (error != null) {
            result.errorCode = error.getCode();
            result.errorText = error.getMessage();
        }
        result.result = new NXToyRequestProductsResult.Result();
        result.result.products = new ArrayList<>();
        for (Product product : products) {
            NXToyBillingProduct billingProduct = new NXToyBillingProduct();
            billingProduct.productId = product.getProductId();
            billingProduct.priceAmountMicros = product.getPriceAmountMicros();
            billingProduct.priceCurrencyCode = product.getPriceCurrencyCode();
            result.result.products.add(billingProduct);
        }
        NXActivityUtil.getMainHandler().post(() -> listener.onComplete(result));
        synchronized (this) {
            running = false;
            runNext();
        }
    }

    private synchronized void enqueue(Runnable task) {
        tasks.add(task);
        if (!running) runNext();
    }

    /** Called holding the lock; a vendor that answers at once runs the next lookup from here. */
    private void runNext() {
        Runnable task = tasks.poll();
        running = task != null;
        if (task != null) task.run();
    }

    private static final class Holder {
        private static final NXPBilling INSTANCE = new NXPBilling();
    }
}
