package com.callalin.example;

import android.app.Application;

import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.stubs.server.ArenaStub;
import com.callalin.stubs.server.EventKeysStub;
import com.callalin.stubs.server.PlatformServer;
import com.callalin.stubs.store.StubVendor;

import org.json.JSONArray;
import org.json.JSONObject;

/** A game's Application: it hands the SDK its store vendor and starts the SDK once. */
public class ExampleApplication extends Application {
    public static final String ARENA_ID = "player@example.com";
    public static final String ARENA_PASSWORD = "secret-1";
    public static final String PRODUCT_ID = "gem_pack_10";

    @Override
    public void onCreate() {
        super.onCreate();
        VendorHolder.set(prepareStandIns());
        NXPApplicationLifeCycleManager.getInstance().start(this);
    }

    /** Here the platform server and the store are stand-ins, set up with what the example uses. */
    private StubVendor prepareStandIns() {
        try {
            PlatformServer.start(this);
            ArenaStub.addAccount(ARENA_ID, ARENA_PASSWORD, ArenaStub.State.ACTIVE);
            EventKeysStub.setEventKeys("1001",
                    new JSONArray().put(new JSONObject().put("title", "LevelUp").put("nxLogKey", "level_up").put("fAKey", "level_up")),
                    new JSONObject().put("useNxLog", true).put("useFA", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StubVendor vendor = new StubVendor();
        vendor.setProduct(PRODUCT_ID, "1.99");
        return vendor;
    }
}
