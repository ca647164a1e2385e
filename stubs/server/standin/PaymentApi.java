package standin;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static standin.Data.now;
import static standin.Data.number;

/**
 * Stand-in server endpoints for payments (part of {@link StandInServer}, which stands in for the
 * company's dashboard server), and a stand-in for the CCAvenue payment gateway, a billing service
 * that can't be had here.
 *
 * <p>The company's side, doing the real work: {@code getRSA} issues an RSA key pair per order and
 * answers its public key (Base64 X.509; the app encrypts amount and currency with it); the two
 * result pages the gateway sends the driver back to decrypt the gateway's {@code encResp} and show
 * {@code {"success", "message", "data":{"encResp", "orderNo", "crossSellUrl"}}} in a {@code <pre>},
 * as the app's PaymentWebviewScreen reads it; the driver API's {@code sendTransactionStatus} and
 * onboarding's {@code sendPaynowTransactionStatus} record a result, believing only the gateway's
 * encrypted answer: a wallet is credited, or an onboarding fee marked paid, only for a paid order.
 *
 * <p>The gateway stand-in ({@link #GATEWAY_PATH}, the address setting
 * {@code maalgaadi.payment.gateway.url}) takes the app's form, decrypts {@code enc_val} with the
 * order's private key, and answers every payment unpaid (order status Aborted): a page that posts
 * {@code encResp} (the result, AES-encrypted with the merchant's working key) and {@code orderNo}
 * to the form's {@code cancel_url}.
 */
public final class PaymentApi {

    public static final String RSA_PATH = "api/v1/ccavenue/getRSA";
    /** The gateway's transaction page; no result page's name may appear in it. */
    public static final String GATEWAY_PATH = "ccavenue/transaction/initTrans";
    public static final String SUCCESS_PAGE = "api/v1/payment/successPaymentResponseFromCCAPI";
    public static final String CANCEL_PAGE = "api/v1/payment/cancelPaymentResponseFromCCAPI";
    public static final String TOP_UP_PATH = DriverAccountApi.PREFIX + "sendTransactionStatus";
    public static final String FEE_PATH = "api/v1/onBoarding/sendPaynowTransactionStatus";

    public static final String PAID = "Success";
    public static final String ABORTED = "Aborted";

    /** A result the server recorded for an order. */
    public static final class Recorded {
        public String orderId;
        /** The driver (top-up) or the owner's mobile (onboarding fee). */
        public String payer;
        public double amount;
        public String orderStatus;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String createdAt;
    }

    private static final Map<Data, WeakReference<PaymentApi>> BY_DATA =
            Collections.synchronizedMap(new WeakHashMap<Data, WeakReference<PaymentApi>>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Data data;
    /** The merchant's working key, shared with the gateway: encResp is encrypted with it. */
    private final byte[] workingKey = new byte[16];
    private final Map<String, KeyPair> keysByOrder = new LinkedHashMap<>();
    public final Map<String, Recorded> topUps = new LinkedHashMap<>();
    public final Map<String, Recorded> fees = new LinkedHashMap<>();

    public PaymentApi(Data data) {
        this.data = data;
        RANDOM.nextBytes(workingKey);
        BY_DATA.put(data, new WeakReference<>(this));
    }

    /** The payment area of a running server. */
    public static PaymentApi on(StandInServer server) {
        WeakReference<PaymentApi> api = BY_DATA.get(server.data());
        return api == null ? null : api.get();
    }

    public void register(StandInServer server) {
        server.handle(RSA_PATH, this::getRsa);
        server.handle(GATEWAY_PATH, this::gateway);
        server.handle(SUCCESS_PAGE, this::resultPage);
        server.handle(CANCEL_PAGE, this::resultPage);
        server.handle(TOP_UP_PATH, this::sendTransactionStatus);
        server.handle(FEE_PATH, this::sendPaynowTransactionStatus);
    }

    /**
     * order_id: a fresh 2048-bit key pair for the order; answers the public key as plain Base64
     * X.509, or a text with "ERROR" (what the app takes as no key).
     */
    private Reply getRsa(Request request) throws Exception {
        String orderId = request.param("order_id", "");
        if (orderId.isEmpty()) {
            return Reply.text("ERROR: order_id is required").withStatus(400);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        keysByOrder.put(orderId, pair);
        return Reply.text(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
    }

    /** The gateway stand-in: every payment is answered unpaid. */
    private Reply gateway(Request request) throws Exception {
        Map<String, String> order = openOrder(request);
        return sendBack(order, ABORTED, "The payment was not completed", order.get("cancel_url"));
    }

    /**
     * The gateway's reading of the app's form: access_code, order_id, the return URLs, and
     * amount and currency from enc_val, decrypted with the order's private key. Throws on a form
     * the gateway would refuse.
     */
    public Map<String, String> openOrder(Request request) throws Exception {
        String orderId = request.require("order_id");
        request.require("access_code");
        KeyPair pair = keysByOrder.get(orderId);
        if (pair == null) {
            throw new IllegalArgumentException("No key was issued for order " + orderId);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String plain = new String(rsa.doFinal(Base64.getMimeDecoder().decode(request.require("enc_val"))),
                StandardCharsets.UTF_8);
        Map<String, String> order = new LinkedHashMap<>();
        for (String pair2 : plain.split("&")) {
            int eq = pair2.indexOf('=');
            if (eq > 0) {
                order.put(pair2.substring(0, eq), pair2.substring(eq + 1));
            }
        }
        Double.parseDouble(order.get("amount"));
        order.put("order_id", orderId);
        order.put("redirect_url", request.require("redirect_url"));
        order.put("cancel_url", request.require("cancel_url"));
        return order;
    }

    /**
     * The gateway's answer for an order: a page posting encResp (order_id, tracking_id,
     * order_status, status_message, amount, currency; encrypted with the working key) and orderNo
     * to {@code url}.
     */
    public Reply sendBack(Map<String, String> order, String orderStatus, String statusMessage, String url)
            throws Exception {
        String result = "order_id=" + order.get("order_id")
                + "&tracking_id=" + (100000000L + RANDOM.nextInt(900000000))
                + "&order_status=" + orderStatus
                + "&status_message=" + statusMessage
                + "&amount=" + order.get("amount")
                + "&currency=" + order.get("currency");
        return Reply.html("<html><head><title>Processing</title></head>"
                + "<body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + escape(url).replace("\"", "&quot;") + "\">"
                + "<input type=\"hidden\" name=\"encResp\" value=\"" + encrypt(result) + "\">"
                + "<input type=\"hidden\" name=\"orderNo\" value=\"" + escape(order.get("order_id")).replace("\"", "&quot;") + "\">"
                + "</form></body></html>");
    }

    /** encResp, orderNo: the outcome as the app reads it, in a {@code <pre>}. */
    private Reply resultPage(Request request) {
        String encResp = request.param("encResp", "");
        Map<String, String> result = decrypt(encResp);
        boolean paid = result != null && PAID.equals(result.get("order_status"));
        String message = result == null ? "Invalid response from the payment gateway"
                : paid ? "Your transaction has been successfully processed."
                : "Transaction " + result.get("order_status") + ": " + result.get("status_message");
        String json = Reply.GSON.toJson(Reply.obj("success", paid, "message", message,
                "data", Reply.obj("encResp", encResp, "orderNo", request.param("orderNo", ""), "crossSellUrl", "")));
        return Reply.html("<html><head></head><body><pre>" + escape(json) + "</pre></body></html>");
    }

    /**
     * The driver app's record of a top-up (JSON body): customer_id, order_id, encResp, amount,
     * status, message. Believes the gateway's encResp only; a paid order credits the driver's
     * wallet with the gateway's amount, once. Answers {@code {success, message, data{created_at,
     * mg_balance}}}; success false when there is nothing to record.
     */
    private Reply sendTransactionStatus(Request request) {
        Driver driver = data.driverById(request.whole("customer_id", -1));
        if (driver == null) {
            return Reply.json(Reply.obj("success", false, "message", "Driver not found"));
        }
        Recorded r = record(topUps, request, String.valueOf(driver.id));
        if (r == null) {
            return Reply.json(Reply.obj("success", false, "message", "Invalid response from the payment gateway"));
        }
        if (r.createdAt == null) {
            r.createdAt = now();
            if (PAID.equals(r.orderStatus)) {
                driver.addWalletEntry("", r.amount, 0, "वॉलेट रिचार्ज", 3);
            }
        }
        return Reply.json(Reply.obj("success", true,
                "message", PAID.equals(r.orderStatus) ? "Wallet recharged" : "Transaction " + r.orderStatus + ", nothing added",
                "data", Reply.obj("created_at", r.createdAt, "mg_balance", amount(driver.currentBalance))));
    }

    /**
     * Onboarding's record of the fee (form): owner_number, order_id, encResp, amount, status,
     * message. A paid order of at least the owner's fee marks the fee paid (OnboardingApi's
     * owner). Answers {@code {"success":{message, on_boarding_charges_status, on_boarding_amount}}}
     * or the error envelope.
     */
    private Reply sendPaynowTransactionStatus(Request request) {
        OnboardingApi onboarding = OnboardingApi.of(data);
        OnboardingApi.Owner owner = onboarding.owner(request.require("owner_number"));
        if (owner == null) {
            return Reply.error("Owner not found");
        }
        Recorded r = record(fees, request, owner.mobile);
        if (r == null) {
            return Reply.error("Invalid response from the payment gateway");
        }
        String message = "Transaction " + r.orderStatus;
        if (r.createdAt == null) {
            r.createdAt = now();
            if (PAID.equals(r.orderStatus) && r.amount >= number(owner.onboardingCharges)) {
                onboarding.setFeePaid(owner.mobile, true, amount(r.amount));
            }
        }
        if (PAID.equals(r.orderStatus)) {
            message = owner.feePaid ? "Onboarding fee paid" : "The amount paid is less than the fee";
        }
        return Reply.success(Reply.obj("message", message,
                "on_boarding_charges_status", owner.feePaid, "on_boarding_amount", owner.amountPaid));
    }

    /**
     * The record of the request's order (made from its encResp when new; the same one when the
     * order was recorded before), or null when encResp is not the gateway's answer for that order
     * and payer.
     */
    private Recorded record(Map<String, Recorded> records, Request request, String payer) {
        String orderId = request.param("order_id", "");
        Map<String, String> result = decrypt(request.param("encResp", ""));
        if (result == null || !orderId.equals(result.get("order_id"))) {
            return null;
        }
        Recorded r = records.get(orderId);
        if (r != null) {
            return r.payer.equals(payer) ? r : null;
        }
        r = new Recorded();
        r.orderId = orderId;
        r.payer = payer;
        r.amount = Double.parseDouble(result.get("amount"));
        r.orderStatus = result.get("order_status");
        records.put(orderId, r);
        return r;
    }

    private String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(workingKey, "AES"), new IvParameterSpec(iv));
        byte[] sealed = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte[] part : new byte[][]{iv, sealed}) {
            for (byte b : part) {
                hex.append(String.format("%02x", b));
            }
        }
        return hex.toString();
    }

    /** The fields of a gateway answer, or null when it isn't one. */
    private Map<String, String> decrypt(String hex) {
        try {
            byte[] raw = new byte[hex.length() / 2];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(workingKey, "AES"), new IvParameterSpec(raw, 0, 16));
            String text = new String(aes.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    /** A whole amount without decimals ("1750"), else with them. */
    private static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Text as HTML shows it (quotes too inside an attribute). */
    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
