package mellalia.maalgaadidriverapp.services;

import mellalia.maalgaadidriverapp.paymentCCAvenue.Model.PaymentTransactionDataModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Driver API calls made through Retrofit (MaalGaadi.getRetrofitInstance()): the results of the
 * payment gateway, sent as JSON bodies.
 */
public interface RetrofitApiCall {

    /**
     * Result of a wallet top-up. The server answers {success, message, data{created_at,
     * mg_balance}}.
     */
    @POST("api/v1/driverMobile/sendTransactionStatus")
    Call<JsonObject> sendTransactionStatus(@Body PaymentTransactionDataModel transaction);

    /**
     * Result of a pay-now transaction.
     */
    @POST("api/v1/driverMobile/sendPaynowTransactionStatus")
    Call<JsonObject> sendPaynowTransactionStatus(@Body PaymentTransactionDataModel transaction);
}
