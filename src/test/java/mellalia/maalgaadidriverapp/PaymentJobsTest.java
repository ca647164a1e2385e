/*
 * Drives the wallet recharge in HomeActivity and the onboarding fee in PaymentPayNowActivity end
 * to end through the test server's payment routes in PaymentApi. The app posts its payment form
 * into a WebView; the PostingWebView shadow records the post, playGateway replays it over HTTP and
 * follows each auto-submitting form page, and the last page goes back to the app either through
 * the evaluateJavascript callback (handPageToApp) or through the HTMLOUT interface on its own
 * thread (handPageToBridge). Tests then wait for the resulting fragment and check balance, wallet
 * entries, stored transactions and onboarding flags on app and server. With no route swapped the
 * gateway aborts; payEverything and server.handle turn that into paid, failed or unavailable
 * answers.
 */
package mellalia.maalgaadidriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import mellalia.maalgaadidriverapp.activities.HomeActivity;
import mellalia.maalgaadidriverapp.database.DBHelper;
import mellalia.maalgaadidriverapp.paymentCCAvenue.AddAmountScreen;
import mellalia.maalgaadidriverapp.paymentCCAvenue.PaymentWebviewScreen;
import mellalia.maalgaadidriverapp.paymentCCAvenue.TransactionFailedFragment;
import mellalia.maalgaadidriverapp.paymentCCAvenue.TransactionStatusScreen;
import mellalia.maalgaadionboarding.activities.AllDetails;
import mellalia.maalgaadionboarding.payment.PaymentPayNowActivity;
import standin.Driver;
import standin.OnboardingApi;
import standin.PaymentApi;
import standin.Reply;

/** A wallet recharge and the onboarding fee through the gateway stand-in. */
@Config(shadows = PaymentJobsTest.PostingWebView.class)
public class PaymentJobsTest extends AppTestCase {

    /** Robolectric's WebView, also keeping the form the app posts (it loads nothing itself). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * URL and body of the app's last postUrl; null until the app posts, which playGateway
         * waits for.
         */
        String postedUrl;
        byte[] postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedForm = postData;
        }
    }


    /**
     * The assertions read this driver from the server as id 101, with a balance of 1250 and three
     * wallet entries before any payment.
     */
    private static final String DRIVER = "9876500001";
    /**
     * Owner mobile written into LoginPrefs for the fee flow and used to look the owner up on the
     * server.
     */
    private static final String OWNER = "9826000002";
    /**
     * Set by openAddMoney so a test can recreate the home screen mid-payment.
     */
    private ActivityController<HomeActivity> homeScreen;

    @Test
    public void walletRechargeIsAbortedAndNothingCredited() throws Exception {
        HomeActivity home = openAddMoney();
        TextView button = home.findViewById(R.id.add_amount_btn);
        // The button stays disabled for an empty amount or 0; 99 enables it, but clicking brings a
        // dialog and the amount screen stays.
        assertFalse("no amount, no button", button.isEnabled());
        EditText amount = home.findViewById(R.id.amountET);
        amount.setText("0");
        assertFalse("nothing to pay, no button", button.isEnabled());
        amount.setText("99");
        button.performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                .toString().contains("कम से कम 100"));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(shown(home) instanceof AddAmountScreen);

        amount.setText("500");
        button.performClick();
        // 500 passes the check, so the form goes to the gateway, which with no route swapped
        // aborts.
        Document result = playGateway(home);
        handPageToApp(home, result);
        idleUntil("the failure screen", () -> shown(home) instanceof TransactionFailedFragment);
        TextView date = home.findViewById(R.id.transaction_failed_date_txt_id);
        // The date fills in only after the server's status reply, so this wait means the order's
        // status has been fetched.
        idleUntil("the server's record", () -> date.getText().length() > 0);

        assertEquals("₹500 Add money to wallet failed", text(home, R.id.transaction_failed_amount_txt_id));
        String orderId = orderNo(result);
        assertEquals("Order Id - " + orderId, text(home, R.id.transaction_failed_transaction_id_txt_id));
        assertEquals("Transaction Aborted: The payment was not completed", text(home, R.id.transaction_failed_message));
        // No balance line: the aborted status brought none.
        assertEquals("no balance was read: none is shown", "", text(home, R.id.transaction_failed_amount_txt_id1));
        Driver driver = server.data().driverById(101);
        // Balance 1250 and three wallet entries, as before the payment: an aborted order adds
        // neither credit nor entry.
        assertEquals(1250.0, driver.currentBalance, 0);
        assertEquals(3, driver.wallet.size());
        assertEquals(PaymentApi.ABORTED, PaymentApi.on(server).topUps.get(orderId).orderStatus);
        // The locally saved pending transaction is removed once the server's status is handled.
        assertNull("the stored transaction is gone", new DBHelper(home).getPaymentTransactionData());

        home.findViewById(R.id.transaction_failed_next_id_txt).performClick();
        idleUntil("the amount screen again", () -> shown(home) instanceof AddAmountScreen);
        // Next returns to the amount screen showing the unchanged balance, trailing space included
        // as the app writes it.
        assertEquals("Wallet Balance ₹1250 ", text(home, R.id.wallet_balance));
    }

    @Test
    public void paidRechargeIsCredited() throws Exception {
        // The gateway now answers every order PAID.
        payEverything();
        HomeActivity home = openAddMoney();
        ((EditText) home.findViewById(R.id.amountET)).setText("500");
        home.findViewById(R.id.add_amount_btn).performClick();
        handPageToApp(home, playGateway(home));
        idleUntil("the success screen", () -> shown(home) instanceof TransactionStatusScreen);
        // 1250 + 500 = 1750 is awaited on the screen, since the new balance appears only after the
        // server's reply.
        idleUntil("the new balance", () -> text(home, R.id.wallet_balance_tv).equals("Wallet Balance ₹1750 "));

        assertEquals("₹500", text(home, R.id.amount_tv));
        Driver driver = server.data().driverById(101);
        assertEquals(1750.0, driver.currentBalance, 0);
        // The credit is the fourth wallet entry, index 3, after the three already there.
        assertEquals(500.0, driver.wallet.get(3).credit, 0);
        assertNull(new DBHelper(home).getPaymentTransactionData());
    }

    /** The phone turned while the paid recharge's status was on its way, then that request failed. */
    @Test
    public void aStatusRequestFailingAfterTheScreenTurnedIsDropped() throws Exception {
        payEverything();
        // The top-up status route answers an HTML page instead of JSON, so the status request
        // fails.
        server.handle(PaymentApi.TOP_UP_PATH, request -> Reply.html("<html><body>Busy</body></html>"));
        HomeActivity home = openAddMoney();
        ((EditText) home.findViewById(R.id.amountET)).setText("500");
        home.findViewById(R.id.add_amount_btn).performClick();
        Document result = playGateway(home);
        final Dialog loader;
        // Recreate runs while this block holds the lock, so the failed status reply lands after
        // the screen turned.
        synchronized (server.data()) { // the status is on its way, not yet answered
            handPageToApp(home, result);
            idleUntil("the status screen", () -> shown(home) instanceof TransactionStatusScreen);
            // The loader shown during the status request; it must close after the reply even
            // though its activity was recreated.
            loader = ShadowDialog.getLatestDialog();
            homeScreen.recreate();
        }
        idleUntil("the answer", () -> !loader.isShowing());
        // The failed reply is dropped, and the stored transaction stays for a later status
        // request.
        assertNotNull("kept to ask again", new DBHelper(home).getPaymentTransactionData());
    }

    @Test
    public void aResultTheServerMissedDoesNotStandInForTheNextPayment() throws Exception {
        // The status route answers 503, so the first payment's result never reaches the server.
        server.handle(PaymentApi.TOP_UP_PATH, request -> Reply.error("Service unavailable").withStatus(503));
        HomeActivity home = openAddMoney();
        ((EditText) home.findViewById(R.id.amountET)).setText("500");
        home.findViewById(R.id.add_amount_btn).performClick();
        handPageToApp(home, playGateway(home));
        // Waits for that single status request and for its loader to close.
        idleUntil("the lost report", () -> server.requests(PaymentApi.TOP_UP_PATH).size() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        // Puts PaymentApi's routes back, so the second status request gets a real answer.
        PaymentApi.on(server).register(server);

        home.findViewById(R.id.transaction_failed_next_id_txt).performClick();
        idleUntil("the amount screen again", () -> shown(home) instanceof AddAmountScreen);
        ((EditText) home.findViewById(R.id.amountET)).setText("700");
        home.findViewById(R.id.add_amount_btn).performClick();
        Document second = playGateway(home);
        handPageToApp(home, second);
        idleUntil("the second report", () -> server.requests(PaymentApi.TOP_UP_PATH).size() == 2);

        assertEquals("₹700 Add money to wallet failed", text(home, R.id.transaction_failed_amount_txt_id));
        String orderId = orderNo(second);
        assertEquals("Order Id - " + orderId, text(home, R.id.transaction_failed_transaction_id_txt_id));
        // The second status request carries the second order's id: the result the server missed is
        // not reused for it.
        assertEquals(orderId, server.requests(PaymentApi.TOP_UP_PATH).get(1).param("order_id"));
    }

    @Test
    public void onboardingFeeIsAbortedAndStaysUnpaid() throws Exception {
        PaymentPayNowActivity pay = openFeePayment();
        // The fee shown comes from the onBoardingCharges value, 1500, that openFeePayment writes.
        assertTrue(text(pay, R.id.amount_tv).contains("1500"));
        pay.findViewById(R.id.paynow_onboarding).performClick();
        handPageToBridge(pay, playGateway(pay));
        idleUntil("the failure screen", () -> shownIn(pay, R.id.frame_contener)
                instanceof mellalia.maalgaadionboarding.payment.TransactionFailedFragment);
        // The stored service transaction is cleared once the server's answer has been handled.
        idleUntil("the server's record", () -> new DBHelper(pay).getServicePaymentTransactionData() == null);

        assertEquals("Transaction Aborted: The payment was not completed", text(pay, R.id.transaction_failed_message));
        // Exactly one status request went to the fee route.
        assertEquals(1, server.requests(PaymentApi.FEE_PATH).size());
        assertFalse(OnboardingApi.of(server.data()).owner(OWNER).feePaid);
        // The onboarding fee flag in LoginPrefs stays false.
        assertFalse(prefs().getBoolean("on_boarding_charges_status", false));
        // The overview started again still shows its pay button.
        assertEquals("still to pay", View.VISIBLE, backToDetails(pay).findViewById(R.id.mg_details_payment_btn).getVisibility());
    }

    @Test
    public void paidOnboardingFeeIsMarkedPaid() throws Exception {
        payEverything();
        PaymentPayNowActivity pay = openFeePayment();
        pay.findViewById(R.id.paynow_onboarding).performClick();
        handPageToBridge(pay, playGateway(pay));
        // The fee flag turning true in preferences is the sign the flow finished.
        idleUntil("the fee marked paid", () -> prefs().getBoolean("on_boarding_charges_status", false));

        assertTrue(shownIn(pay, R.id.frame_contener) instanceof mellalia.maalgaadionboarding.payment.TransactionStatusScreen);
        OnboardingApi.Owner owner = OnboardingApi.of(server.data()).owner(OWNER);
        assertTrue(owner.feePaid);
        // The server records the amount as the string "1500".
        assertEquals("1500", owner.amountPaid);
        assertEquals("paid", View.GONE, backToDetails(pay).findViewById(R.id.mg_details_payment_btn).getVisibility());
    }

    @Test
    public void paymentsTheServerFailsEndOnAScreenThatSaysSo() throws Exception {
        // A 503 HTML page, used later for the RSA key route.
        Reply unavailable = Reply.html("<html><head><title>503 Service Unavailable</title></head>"
                + "<body><h1>Service Unavailable</h1></body></html>").withStatus(503);
        // The cancel page answers plain HTML with no result in it; both the recharge and the fee
        // that follow must still end on their failure screens.
        server.handle(PaymentApi.CANCEL_PAGE, request -> Reply.html("<html><body><h1>Try again later</h1></body></html>"));
        HomeActivity home = openAddMoney();
        ((EditText) home.findViewById(R.id.amountET)).setText("500");
        home.findViewById(R.id.add_amount_btn).performClick();
        handPageToApp(home, playGateway(home));
        idleUntil("the failure screen", () -> shown(home) instanceof TransactionFailedFragment);
        assertEquals(1250.0, server.data().driverById(101).currentBalance, 0);

        PaymentPayNowActivity pay = openFeePayment();
        pay.findViewById(R.id.paynow_onboarding).performClick();
        handPageToBridge(pay, playGateway(pay));
        idleUntil("the failure screen", () -> shownIn(pay, R.id.frame_contener)
                instanceof mellalia.maalgaadionboarding.payment.TransactionFailedFragment);
        assertFalse(OnboardingApi.of(server.data()).owner(OWNER).feePaid);

        // With the key request failing, the payment never reaches the WebView: a toast is shown
        // and the fee screen comes back.
        server.handle(PaymentApi.RSA_PATH, request -> unavailable);
        PaymentPayNowActivity again = openFeePayment();
        again.findViewById(R.id.paynow_onboarding).performClick();
        idleUntil("the key's failure told", () -> "Toast: Unable to start payment. Please try again."
                .equals(ShadowToast.getTextOfLatestToast()));
        idleUntil("the fee screen again", () -> shownIn(again, R.id.frame_contener)
                instanceof mellalia.maalgaadionboarding.activities.Payment_onBoarding);
    }

    // ---- the jobs' starts ----

    /** A logged-in driver's drawer: account summary, its wallet shown, then "Add money". */
    private HomeActivity openAddMoney() throws Exception {
        // Kept in homeScreen for tests that recreate the activity.
        homeScreen = Robolectric.buildActivity(HomeActivity.class, logInDriver(DRIVER)).setup();
        HomeActivity home = homeScreen.get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account_summary, 0);
        idleUntil("the wallet", () -> home.findViewById(R.id.textView_current_balance) != null
                && text(home, R.id.textView_current_balance).endsWith(" 1250"));
        home.findViewById(R.id.add_balance).performClick();
        idleUntil("the amount screen", () -> shown(home) instanceof AddAmountScreen);
        return home;
    }

    /** The owner's onboarding overview (the state fetchDocs leaves), its pay button, the fee screen. */
    private PaymentPayNowActivity openFeePayment() throws Exception {
        // Writes the LoginPrefs keys the overview reads, with the fee unpaid; commit stores them
        // before the activity starts.
        prefs().edit().putString("ownerNameKey", "Mahesh Patidar").putString("ownerMobileKey", OWNER)
                .putString("ownerAddressKey", "14, Scheme 78, Indore").putString("onBoardingCharges", "1500")
                .putBoolean("on_boarding_charges_status", false).commit();
        AllDetails details = Robolectric.buildActivity(AllDetails.class).setup().get();
        details.findViewById(R.id.mg_details_payment_btn).performClick();
        // Robolectric does not start activities, so the intent AllDetails queued is taken and
        // built by hand.
        return Robolectric.buildActivity(PaymentPayNowActivity.class, nextStarted(PaymentPayNowActivity.class))
                .setup().get();
    }

    /** Back from the fee's screens: the overview the app starts again. */
    private static AllDetails backToDetails(PaymentPayNowActivity pay) throws Exception {
        // The back press makes the pay screen start AllDetails, which is then built from that
        // queued intent.
        pay.onBackPressed();
        return Robolectric.buildActivity(AllDetails.class, nextStarted(AllDetails.class)).setup().get();
    }

    /** Test-only: the gateway route replaced by one that answers every payment paid. */
    private void payEverything() {
        // openOrder reads the order from the gateway request; sendBack answers it PAID and returns
        // to the order's redirect_url.
        final PaymentApi payments = PaymentApi.on(server);
        server.handle(PaymentApi.GATEWAY_PATH, request -> {
            Map<String, String> order = payments.openOrder(request);
            return payments.sendBack(order, PaymentApi.PAID, "", order.get("redirect_url"));
        });
    }

    // ---- playing the WebView ----

    /**
     * Loads the form the app posted into its WebView, hands each finished page to the app's
     * WebViewClient and submits a page's self-posting form, as a browser would; answers the last page.
     */
    private static Document playGateway(Activity activity) throws Exception {
        // Waits until the WebView exists and the app has posted; the URL must equal the configured
        // gateway property.
        idleUntil("the payment form", () -> webView(activity) != null && shadow(activity).postedUrl != null);
        PostingWebView web = shadow(activity);
        assertEquals(System.getProperty("maalgaadi.payment.gateway.url"), web.postedUrl);
        String url = web.postedUrl;
        byte[] form = web.postedForm;
        // Each round posts the form, parses the reply against its final URL, tells the app's
        // WebViewClient the page finished, and stops at the first page without an onload form.
        while (true) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
            // Every page on the way must answer 200.
            assertEquals(200, c.getResponseCode());
            Document page = Jsoup.parse(read(c.getInputStream()), c.getURL().toString());
            // No pretty printing, so the html() later handed to the app keeps the page's text as
            // served.
            page.outputSettings().prettyPrint(false);
            // The client gets the page's final URL, after any redirect, as a browser would report
            // it.
            web.getWebViewClient().onPageFinished(webView(activity), c.getURL().toString());
            // A body with onload is treated as self-submitting and its first form becomes the next
            // request; any other page is the result.
            Element next = page.body().hasAttr("onload") ? page.selectFirst("form") : null;
            if (next == null) {
                return page;
            }
            StringBuilder fields = new StringBuilder();
            // Only named inputs are sent, URL-encoded and joined with &: inputs a=1 and b=x y give
            // a=1&b=x+y.
            for (Element input : next.select("input[name]")) {
                fields.append(fields.length() == 0 ? "" : "&").append(input.attr("name")).append('=')
                        .append(URLEncoder.encode(input.val(), "UTF-8"));
            }
            // absUrl resolves the action against the page's URL, so a relative action works.
            url = next.absUrl("action");
            form = fields.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The driver app reads the result page by evaluateJavascript: the value of its script. */
    private static void handPageToApp(Activity activity, Document page) throws Exception {
        PostingWebView web = shadow(activity);
        // The app must have asked for the page's innerHTML; the callback then gets it JSON-quoted,
        // as evaluateJavascript hands back a string value.
        assertTrue(web.getLastEvaluatedJavascript().contains("document.getElementsByTagName('html')[0].innerHTML"));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(
                JSONObject.quote("<head>" + page.selectFirst("html").html() + "</head>"));
    }

    /** Onboarding reads it through its JavaScript interface HTMLOUT, called on the WebView's bridge thread. */
    private static void handPageToBridge(Activity activity, Document page) throws Exception {
        PostingWebView web = shadow(activity);
        // The app must have loaded the javascript: URL that passes innerHTML to
        // HTMLOUT.processHTML.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML"));
        Object bridge = web.getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getMethod("processHTML", String.class);
        // setAccessible lets the reflective call through even if the bridge class is not public.
        processHtml.setAccessible(true);
        Exception[] failure = new Exception[1];
        // processHTML runs on a separate thread named JavaBridge, as WebView calls interface
        // methods off the main thread; join waits for it, and any failure is rethrown on the test
        // thread, wrapped in InvocationTargetException when processHTML itself threw.
        Thread thread = new Thread(() -> {
            try {
                processHtml.invoke(bridge, "<head>" + page.selectFirst("html").html() + "</head>");
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    // ---- small readers ----

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static PostingWebView shadow(Activity activity) {
        // Returns the PostingWebView installed by this class's @Config.
        return Shadow.extract(webView(activity));
    }

    private static Fragment shown(AppCompatActivity activity) {
        // The home screen's fragments sit in fragment_container; the onboarding screens use
        // frame_contener through shownIn.
        return shownIn(activity, R.id.fragment_container);
    }

    private static Fragment shownIn(AppCompatActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The order a result page is about. */
    private static String orderNo(Document resultPage) throws Exception {
        // The result page carries JSON inside a pre element, with orderNo under data.
        return new JSONObject(resultPage.selectFirst("pre").text()).getJSONObject("data").getString("orderNo");
    }

    private static SharedPreferences prefs() {
        // The preference file the onboarding screens read; openFeePayment writes into it.
        return app().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies until read returns -1, then decodes the whole body as UTF-8.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
