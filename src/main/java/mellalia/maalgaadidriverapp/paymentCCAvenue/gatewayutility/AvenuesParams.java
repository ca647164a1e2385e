/*
 * Collects the request field names for the payment gateway form, along with the values this app
 * sends for them. The CURRENT_ constants hold the currency, access code, and the redirect, cancel
 * and RSA-key URLs, which are built from AppConstants bases when the class loads. The separator
 * constants join name-value pairs into one request string.
 */
package mellalia.maalgaadidriverapp.paymentCCAvenue.gatewayutility;

import mellalia.maalgaadidriverapp.utils.AppConstants;

public class AvenuesParams {
    public static final String ACCESS_CODE = "access_code";

    public static final String ORDER_ID = "order_id";

    public static final String MERCHANT_ID = "merchant_id";

    public static final String REDIRECT_URL = "redirect_url";

    public static final String CANCEL_URL = "cancel_url";

    public static final String BILLING_NAME = "billing_name";

    public static final String BILLING_ADDRESS = "billing_address";

    public static final String BILLING_STATE = "billing_state";

    public static final String BILLING_TEL = "billing_tel";

    public static final String BILLING_EMAIL = "billing_email";

    public static final String DELIVERY_NAME = "delivery_name";

    public static final String DELIVERY_ADDRESS = "delivery_address";

    public static final String AMOUNT = "amount";

    public static final String CURRENCY = "currency";

    public static final String COMMAND = "command";

    public static final String RSA_KEY_URL = "rsa_key_url";

    public static final String LANGUAGE = "language";

    public static final String BILLING_COUNTRY = "billing_country";

    public static final String BILLING_CITY = "billing_city";

    public static final String BILLING_ZIP = "billing_zip";

    public static final String CURRENT_MERCHANT_ID = "YOUR_MERCHANT_ID";

    public static final String CURRENT_CURRENCY = "INR";

    /**
     * Used to build a key=value&key=value string, for example amount=100&currency=INR.
     */
    public static final String PARAMETER_SEP = "&";

    public static final String PARAMETER_EQUALS = "=";

    public static final String TRANS_URL = AppConstants.PAYMENT_GATEWAY_URL;

    public static final String CURRENT_ACCESS_CODE = AppConstants.PAYMENT_GATEWAY_ACCESS_CODE;

    /**
     * The path is appended with no separator, so BASE_URL_PAYMENT must end with one; the same
     * holds for CCAVENUE in CURRENT_RSA_KEY_URL.
     */
    public static final String CURRENT_REDIRECT_URL = AppConstants.BASE_URL_PAYMENT + "successPaymentResponseFromCCAPI";

    public static final String CURRENT_CANCEL_URL = AppConstants.BASE_URL_PAYMENT + "cancelPaymentResponseFromCCAPI";

    public static final String CURRENT_RSA_KEY_URL = AppConstants.CCAVENUE + "getRSA";

    /**
     * ENC_VAL names the encrypted request field. ENC_RESP names the encrypted reply field and
     * matches the encResp JSON key in PaymentTransactionDataModel.
     */
    public static final String ENC_VAL = "enc_val";

    public static final String ENC_RESP = "encResp";

    /**
     * These two keys name the result fields for the transaction status and its message text.
     */
    public static final String TRANSACTION_STATUS = "transaction_status";

    public static final String TRANSACTION_MESSAGE = "message";
}
