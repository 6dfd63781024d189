/*
 * Checks the Order state machine and edge rules of Billing. run feeds one transaction to a new
 * Order, waits for its callback, and reads from the ToyLog tag the states it went through. From
 * that the tests check the first state chosen for each Transaction.State and product type, and
 * that a break point cancels straight to the complete state. They also check that restore drops
 * stamps missing an id, token or product, and that a refused connection still answers with errors.
 */
package com.callalin.platform.store.billing;

import static com.callalin.platform.store.billing.BillingTest.await;
import static org.junit.Assert.assertEquals;

import com.callalin.platform.store.billing.Transaction.State;
import com.callalin.platform.store.vendor.VendorHolder;
import com.callalin.stubs.server.BillingStub;
import com.callalin.stubs.server.PlatformServer;
import com.callalin.stubs.store.StubVendor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** The rules the billing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        VendorHolder.set(new StubVendor());
    }

    /** The states an order ran, in order, from its log. */
    private static List<String> run(Transaction transaction) {
        // Cleared so that only this run's lines are searched.
        ShadowLog.clear();
        Order order = new Order(transaction);
        AtomicReference<Transaction> done = new AtomicReference<>();
        order.process(done::set);
        await(done);
        // Lines carry the order's serial number, so lines from any other order are skipped.
        String prefix = "[Billing#" + order.getLoggerSerialNumber() + "] ";
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ToyLog")) {
            // A line such as "[Billing#3] OrderVendorCheckState will process." yields
            // OrderVendorCheckState.
            if (item.msg.startsWith(prefix) && item.msg.endsWith(" will process."))
                states.add(item.msg.substring(prefix.length(), item.msg.length() - " will process.".length()));
        }
        return states;
    }

    @Test
    public void orderStartsFromTheTransactionState() throws Exception {
        // Expected first state per transaction state; any state not listed starts at
        // OrderFailState.
        Map<State, String> first = new EnumMap<>(State.class);
        first.put(State.Initialized, "OrderVendorCheckState");
        first.put(State.PromotionInitialized, "OrderPromotionVendorCheckState");
        first.put(State.RecoverInitialized, "OrderPromotionVendorCheckState");
        first.put(State.VendorPurchased, "OrderPurchaseState");
        first.put(State.Purchased, "OrderVendorPreConsumeState");
        first.put(State.PaymentCompleted, "OrderRefreshTokenState");
        first.put(State.Verified, "OrderFinishState");
        for (State state : State.values()) {
            Transaction transaction = new Transaction(state).setProductType(Transaction.Type.Inapp);
            // The state's name is the failure message, so a failure tells which state it was.
            assertEquals(state.name(), first.getOrDefault(state, "OrderFailState"), run(transaction).get(0));
        }
        // A subscription in the same state goes to linking instead of purchasing.
        Transaction subscription = new Transaction(State.VendorPurchased).setProductType(Transaction.Type.Subscription);
        assertEquals("OrderSubscriptionLinkState", run(subscription).get(0));
    }

    @Test
    public void breakPointErrorCancelsToCompleteState() throws Exception {
        BreakPoint.set("OrderPurchaseState", Error.createError(Constants.ErrorCode.BillingBreakPointActivated));
        Transaction transaction = new Transaction(State.VendorPurchased).setProductType(Transaction.Type.Inapp);
        // The break point stops the order before OrderPurchaseState logs, and the order goes
        // straight to OrderCompleteState, ending Canceled with the break point's error.
        assertEquals(List.of("OrderCompleteState"), run(transaction));
        assertEquals(State.Canceled, transaction.getState());
        assertEquals(100110, transaction.getError().getCode());
    }

    @Test
    public void restoreDropsStampsWithoutIdTokenOrProduct() throws Exception {
        String user = "user-" + UUID.randomUUID();
        // Each of the first three stamps lacks one of id, token or product; only s4 has all three.
        BillingStub.addUndelivered(user, null, "t1-" + user, "gem");
        BillingStub.addUndelivered(user, "s2-" + user, null, "gem");
        BillingStub.addUndelivered(user, "s3-" + user, "t3-" + user, null);
        BillingStub.addUndelivered(user, "s4-" + user, "t4-" + user, "gem");
        AtomicReference<List<Transaction>> restored = new AtomicReference<>();
        // No activity and no product filter, so only the missing fields decide what is dropped.
        Billing.restore(null, new RestoreInfo(user, null, null, null), false, null, restored::set);
        List<Transaction> list = await(restored);
        assertEquals(1, list.size());
        assertEquals("s4-" + user, list.get(0).getStampId());
    }

    @Test
    public void refusedConnectionGivesAnErrorResult() throws Exception {
        int closedPort;
        // Port 0 binds a free port, and closing the socket leaves a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        // Every connection goes through a proxy at a port nothing listens on, so it is refused.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closedPort)));
        try {
            AtomicReference<Error> error = new AtomicReference<>();
            Billing.checkPurchasableItem("user", "KR", "gem", (item, e) -> error.set(e));
            // Both calls still answer through their callbacks: the check with an Error, and finish
            // with a Failed transaction carrying NetworkError.
            assertEquals(9001, await(error).getCode());

            AtomicReference<Transaction> finished = new AtomicReference<>();
            Billing.finish("token", finished::set);
            assertEquals(State.Failed, await(finished).getState());
            assertEquals(Constants.ErrorCode.NetworkError.getValue(), finished.get().getError().getCode());
        } finally {
            // Restored so that the refusing proxy does not reach later tests.
            ProxySelector.setDefault(direct);
        }
    }
}
