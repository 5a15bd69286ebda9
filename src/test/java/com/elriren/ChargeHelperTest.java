/*
 * Runs one set of charge tests for each game through a subclass, which passes in its helper's
 * static entry points as functions plus its SKU, request format and pay path. Before each test the
 * native library loads, a local HTTP server starts on a free port, and initHelp gets a Robolectric
 * Activity. The server answers "paid" to every request and queues what it was sent. Tests pass
 * filled-in requests to startCharge, end flows through the billing stub's test calls, and read
 * that queue.
 */
package com.elriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * What both games' helpers do, run as the game runs them: the native library loaded,
 * initHelp with an Activity, then the static calls; the game's pay server stands on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChargeHelperTest {

    /** A product that neither game sells. */
    private static final String UNKNOWN_SKU = "com.example.unknown";

    /**
     * sendGet takes a URL and a JSON body; log takes a tag and a message.
     */
    private final Consumer<Activity> initHelp;
    private final UnaryOperator<String> startCharge;
    private final BooleanSupplier isReady;
    private final BiConsumer<String, String> sendGet;
    private final BiConsumer<String, String> log;
    /** One of the game's SKUs. */
    private final String sku;
    /** The game's charge request, of a product and a pay server, its id "42". */
    private final String requestFormat;
    /** Where the pay server gets the receipt. */
    private final String payPath;

    protected ChargeHelperTest(Consumer<Activity> initHelp, UnaryOperator<String> startCharge, BooleanSupplier isReady,
            BiConsumer<String, String> sendGet, BiConsumer<String, String> log,
            String sku, String requestFormat, String payPath) {
        this.initHelp = initHelp;
        this.startCharge = startCharge;
        this.isReady = isReady;
        this.sendGet = sendGet;
        this.log = log;
        this.sku = sku;
        this.requestFormat = requestFormat;
        this.payPath = payPath;
    }

    private String serverUrl;
    private HttpServer server;
    /**
     * Each entry holds the path, the body and the method, in that order, and is queued after the
     * reply is written. Tests poll it with a timeout, so a request that never came shows up as
     * null.
     */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    @Before
    public void startGame() throws Exception {
        System.loadLibrary("game");
        // Port 0 lets the system pick a free port, which is read back into serverUrl after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "paid".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            received.add(new String[] {exchange.getRequestURI().getPath(), body, exchange.getRequestMethod()});
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // initHelp runs last, once the library and server are up. setup() takes the Activity
        // through create, start and resume.
        initHelp.accept(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String charge(String product) {
        return startCharge.apply(String.format(requestFormat, product, serverUrl));
    }

    private void awaitReceipt() throws InterruptedException {
        // If no post arrives within 10 seconds, poll gives null and request[0] throws, which fails
        // the test.
        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertEquals(payPath, request[0]);
        JSONObject sent = JSON.parseObject(request[1]);
        assertEquals("42", sent.getString("payId"));
        // signJson carries the receipt as a JSON string inside the body, so it is parsed a second
        // time. sign is only checked to be non-empty.
        JSONObject receipt = JSON.parseObject(sent.getString("signJson"));
        assertEquals(sku, receipt.getString("productId"));
        assertFalse(sent.getString("sign").isEmpty());
    }

    @Test
    public void chargeAnswersByProductAndPostsTheReceiptWhenPaid() throws Exception {
        // The helper must answer "10001" for a product it does not sell and stay ready. It answers
        // "0" when it launches a flow and becomes busy, and "10000" while that flow is open.
        assertEquals("10001", charge(UNKNOWN_SKU));
        assertTrue(isReady.getAsBoolean());
        assertEquals("0", charge(sku));
        assertFalse(isReady.getAsBoolean());
        assertEquals("10000", charge(sku));

        // The stub calls the helper's listener at once, on this thread. The post may come later,
        // so awaitReceipt waits for it.
        BillingClient.completePurchaseFlow(BillingClient.BillingResponse.OK);
        awaitReceipt();
        assertTrue(isReady.getAsBoolean());
    }

    @Test
    public void cancelledOrFailedFlowFreesTheHelperWithoutPost() throws Exception {
        assertEquals("0", charge(sku));
        BillingClient.completePurchaseFlow(BillingClient.BillingResponse.USER_CANCELED);
        assertTrue(isReady.getAsBoolean());
        assertEquals("0", charge(sku));
        BillingClient.completePurchaseFlow(BillingClient.BillingResponse.ERROR);
        assertTrue(isReady.getAsBoolean());
        // An empty queue after one second shows that neither ended flow posted a receipt.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void ownedProductIsConsumedAndPostedWithoutNewPurchase() throws Exception {
        // The stub now answers the launch with ITEM_ALREADY_OWNED. Even so, the helper must answer
        // "0" and post the owned purchase without any flow being completed.
        BillingClient.addOwnedPurchase(sku);
        assertEquals("0", charge(sku));
        awaitReceipt();
        assertTrue(isReady.getAsBoolean());
    }

    @Test
    public void sendGetSendsAGetOnItsOwnThreadAndPrintsTheReply() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // sendGet is expected to print the reply to System.out. Output is captured with autoflush
        // and restored in finally, even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            sendGet.accept(serverUrl + "/query", "{\"a\":1}");
            String[] request = received.poll(10, TimeUnit.SECONDS);
            assertEquals("/query", request[0]);
            assertEquals("GET", request[2]);
            // Waits up to 100 × 100 ms, ten seconds in all, for the reply to be printed.
            for (int i = 0; i < 100 && !printed.toString().contains("paid"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(stdout);
        }
        // trim drops the line end. Anything else printed while capturing breaks the match.
        assertEquals("paid", printed.toString().trim());
    }

    @Test
    public void logWritesWhenTheNativeDebugModeIsOn() {
        log.accept("charge_test", "hello");
        // ShadowLog records android.util.Log calls by tag. The first record under this tag must
        // carry the message.
        assertEquals("hello", ShadowLog.getLogsForTag("charge_test").get(0).msg);
    }
}
