/*
 * Runs NetworkRequester against an in-process HttpServer whose status, body, body shortfall and
 * release gate each test sets. Every listener callback is recorded either as the result object or
 * as "code msg". The tests check how empty, non-JSON, bodyless or cut-short replies map to
 * negative codes, and that a JSON body outranks an error status. They also check that the time
 * reply may be DES-encrypted hex, how order data fills the special parameter, and that cancelled
 * requests get no callback.
 */
package com.galsavan.android.fusion.network;

import com.galsavan.android.common.network.NetworkListener;
import com.galsavan.android.fusion.network.crypto.CipherKeys;
import com.galsavan.android.fusion.network.model.OrderInfo;
import com.galsavan.android.fusion.network.model.TimeInfo;
import com.galsavan.android.fusion.network.model.ZoneInfo;
import com.galsavan.android.fusion.network.request.ConfigureRequest;
import com.galsavan.android.fusion.network.request.PayRequest;
import com.galsavan.android.fusion.open.network.SequenceNumber;
import com.sun.net.httpserver.HttpServer;

import android.os.Bundle;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.*;

/** The reply rules under NetworkRequester's callbacks, against a server answering what each case needs. */
@RunWith(AppRunner.class)
public class NetworkRequesterTest {

    private final AppHarness h = new AppHarness();
    private HttpServer http;
    private volatile int status = 200;
    private volatile String body;
    private volatile int missing;                 // bytes announced but never sent
    /**
     * A zero count lets replies go out at once; cancelledRequestsGiveNoCallback swaps in a
     * one-count latch to hold replies until it is released.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serve() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets several held requests wait on the gate at the same time instead of
        // queuing behind one.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                gate.await();
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                // An empty body is announced as length -1, meaning no body; otherwise the
                // announced length exceeds the bytes written by missing, so the client sees the
                // connection end early.
                ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length + missing);
                ex.getResponseBody().write(b);
            } catch (Exception e) {          // the client went away
            } finally {
                ex.close();
            }
        });
        http.start();
        NetworkRequester.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/f/");
    }

    @After
    public void stop() {
        http.stop(0);
    }

    @Test
    public void repliesBecomeErrorCodes() {
        Consumer<NetworkListener> configure = l -> configure(1, l);
        // Errors read as "code msg": -1 for no body, the HTTP status for an empty error reply, -2
        // for a body that isn't JSON, -3 for JSON lacking msg, and otherwise the server's own code
        // and msg.
        assertEquals("-1 ", answer(200, "", configure));
        assertTrue(answer(503, "", configure).toString().startsWith("503 "));
        assertEquals("-2 ", answer(200, "<html>busy</html>", configure));
        assertEquals("-3 ", answer(200, "{\"code\":1}", configure));          // no msg
        assertEquals("1002 expired", answer(200, "{\"code\":1002,\"msg\":\"expired\"}", configure));
        String zone = "{\"code\":1,\"msg\":\"\",\"data\":{\"zoneid\":\"7\"}}";
        assertEquals("7", ((ZoneInfo) answer(500, zone, configure)).getZoneId());   // a body wins over the status
        missing = 10;                                                                 // the connection drops mid-body
        // With 10 announced bytes never sent, the read fails and the request ends in -1 even
        // though the bytes that did arrive form complete JSON.
        assertTrue(answer(200, zone, configure).toString().startsWith("-1 "));
    }

    @Test
    public void serverTimeMayComeDesEncrypted() throws Exception {
        Consumer<NetworkListener> time = l -> NetworkRequester.requestServiceTime(h.app(), 2, l);
        // The time reply is accepted as hex of DES/CBC ciphertext made with the CipherKeys values;
        // decrypted text that isn't a JSON object gives -2.
        assertEquals(1700000123L, ((TimeInfo) answer(200, des("{\"time\":1700000123}"), time)).getTime());
        assertEquals("-2 ", answer(200, des("[1]"), time));
        // A plain JSON reply without time data is reported as -1 "error", not with the server's
        // code and msg.
        assertEquals("-1 error", answer(200, "{\"code\":1,\"msg\":\"\"}", time));
    }

    @Test
    public void orderWithoutSpecialParameters() throws Exception {
        Consumer<NetworkListener> order = l -> NetworkRequester.requestCreateOrder(h.app(), 3, new PayRequest(), l);
        OrderInfo o = (OrderInfo) answer(200, "{\"code\":1,\"msg\":\"\",\"data\":{\"orderid\":\"F1\",\"cporderid\":\"C1\"}}", order);
        // Fields absent from the reply come back as empty strings, so the joined text ends in four
        // spaces.
        assertEquals("F1 C1    ", o.getOrderId() + " " + o.getCpOrderId() + " " + o.getUKey() + " " + o.getSpecialPara()
                + " " + o.getSign() + " " + o.getExt());
        o = (OrderInfo) answer(200, "{\"code\":1,\"msg\":\"\",\"data\":{\"orderid\":\"F2\",\"cporderid\":\"C2\",\"pay_notify_url\":\"http://n/\"}}", order);
        // pay_notify_url in the reply is carried into the special parameter JSON under
        // fixed_pay_notify_url.
        assertEquals("http://n/", new JSONObject(o.getSpecialPara()).getString("fixed_pay_notify_url"));
    }

    @Test
    public void cancelledRequestsGiveNoCallback() {
        body = "{\"code\":1,\"msg\":\"\",\"data\":{}}";
        List<List<Object>> got = new ArrayList<>();
        // Request type per index. cancelRequest(4) must silence both type-4 requests, at indices 0
        // and 2; cancelRequestAll must silence indices 4 and 5, which are still held.
        int[] types = {4, 6, 4, 1, 6, 258};
        for (int i = 0; i < types.length; i++) {
            // At i 0 and 4 a fresh closed gate holds every reply sent after it, so each
            // cancellation happens while its requests are in flight.
            if (i % 4 == 0) gate = new CountDownLatch(1);        // the server holds the replies
            got.add(new CopyOnWriteArrayList<>());
            int seq = SequenceNumber.getInstance().getSequenceNumber();
            SequenceNumber.getInstance().addSequenceNumber(seq, types[i]);
            configure(seq, listener(got.get(i)));
            if (i == 3) {
                SequenceNumber.getInstance().cancelRequest(4);
                gate.countDown();
                // Waits until the two uncancelled held requests, at indices 1 and 3, have called
                // back.
                assertTrue(h.idleUntil(() -> got.get(1).size() + got.get(3).size() == 2, 20000));
            }
        }
        SequenceNumber.getInstance().cancelRequestAll();
        gate.countDown();
        // A fresh request after cancelRequestAll still gets its reply; waiting for it also gives
        // the cancelled ones time to reply before the sizes are checked.
        assertTrue(answer(200, body, l -> configure(99, l)) instanceof ZoneInfo);
        assertEquals("[0, 1, 0, 1, 0, 0]", got.stream().map(List::size).collect(Collectors.toList()).toString());
    }

    @SuppressWarnings("unchecked")
    private void configure(int seq, NetworkListener listener) {
        NetworkRequester.sendRequest(h.app(), seq, new ConfigureRequest("1", "k", "1", "1018", ""), listener);
    }

    /** Sends one request answered with code and text; returns the result, or "code msg" for an error. */
    private Object answer(int code, String text, Consumer<NetworkListener> send) {
        status = code;
        body = text;
        List<Object> out = new CopyOnWriteArrayList<>();
        send.accept(listener(out));
        assertTrue(h.idleUntil(() -> !out.isEmpty(), 20000));
        return out.get(0);
    }

    @SuppressWarnings("rawtypes")
    private static NetworkListener listener(List<Object> out) {
        return new NetworkListener<Object>() {
            public void onFinish(int seq, Object result, Bundle extras) { out.add(result); }
            public void onError(int seq, int code, String msg, Bundle extras) { out.add(code + " " + msg); }
        };
    }

    /**
     * Encrypts text with DES/CBC/PKCS5Padding using the key and IV from CipherKeys and returns
     * lowercase hex, the form the time test serves.
     */
    private static String des(String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherKeys.KEY, "DES"), new IvParameterSpec(CipherKeys.IV));
        StringBuilder hex = new StringBuilder();
        for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
