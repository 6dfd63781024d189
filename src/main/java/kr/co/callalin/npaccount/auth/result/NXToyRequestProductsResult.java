package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

/** The store's products for a product lookup, one for each asked id. */
public class NXToyRequestProductsResult extends NXToyResult {
    public Result result;

    public static class Result {
        public List<NXToyBillingProduct> products;
    }
}
