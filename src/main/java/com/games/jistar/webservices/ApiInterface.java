/*
 * Declares the server endpoints as Retrofit calls, each a POST to a path under api/ resolved
 * against ApiClient's base_url. Every method but FonePaisa sends one caller-built string as the
 * raw body and returns the reply body unparsed as a string, relying on the scalars converter
 * ApiClient installs. The gateway screens shown place orders through the ...Req endpoints.
 * NewGatewayScreensTest checks which deposit endpoint records each paid order.
 */
package com.games.jistar.webservices;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Paths are sent exactly as written here, case included, so changing a path string targets a
     * different endpoint while renaming a method does not.
     */
    @POST("api/alertData")
    Call<String> alertData(@Body String body);

    @POST("api/cashfreeToken")
    Call<String> cashfreeToken(@Body String body);

    @POST("api/ChangePin")
    Call<String> ChangePin(@Body String body);

    @POST("api/CreatePasscode")
    Call<String> CreatePasscode(@Body String body);

    @POST("api/DepositRequest")
    Call<String> DepositRequest(@Body String body);

    @POST("api/deviceidverifiy")
    Call<String> deviceidverifiy(@Body String body);

    @POST("api/fonepaisaDepositRequest")
    Call<String> fonepaisaDepositRequest(@Body String body);

    @POST("api/get365TransactionId")
    Call<String> get365TransactionId(@Body String body);

    @POST("api/getCustomerMpsa")
    Call<String> getCustomerMpsa(@Body String body);

    @POST("api/getDepositRequestMPSA")
    Call<String> getDepositRequestMPSA(@Body String body);

    @POST("api/getFonepaisaTransactionId")
    Call<String> getFonepaisaTransactionId(@Body String body);

    @POST("api/getHTransactionId")
    Call<String> getHTransactionId(@Body String body);

    @POST("api/getInstamojoTransactionId")
    Call<String> getInstamojoTransactionId(@Body String body);

    @POST("api/getmaldoTransactionId")
    Call<String> getmaldoTransactionId(@Body String body);

    @POST("api/getMpsaTransactionId")
    Call<String> getMpsaTransactionId(@Body String body);

    @POST("api/getNotionPayTransactionId")
    Call<String> getNotionPayTransactionId(@Body String body);

    @POST("api/getOsPayTransactionId")
    Call<String> getOsPayTransactionId(@Body String body);

    @POST("api/getPayConnectTransactionId")
    Call<String> getPayConnectTransactionId(@Body String body);

    @POST("api/getPayFairTransactionId")
    Call<String> getPayFairTransactionId(@Body String body);

    @POST("api/getPayFairUPITransactionId")
    Call<String> getPayFairUPITransactionId(@Body String body);

    @POST("api/getPayFiveUPITransactionId")
    Call<String> getPayFiveUPITransactionId(@Body String body);

    @POST("api/getRushpayTransactionId")
    Call<String> getRushpayTransactionId(@Body String body);

    @POST("api/getUBTransactionId")
    Call<String> getUBTransactionId(@Body String body);

    @POST("api/getVaderTransactionId")
    Call<String> getVaderTransactionId(@Body String body);

    @POST("api/getWorldTransactionId")
    Call<String> getWorldTransactionId(@Body String body);

    @POST("api/InnopayData")
    Call<String> InnopayData(@Body String body);

    @POST("api/InnopayRequest")
    Call<String> InnopayRequest(@Body String body);

    @POST("api/InnopayUPI")
    Call<String> InnopayUPI(@Body String body);

    @POST("api/InnopayUPILoop")
    Call<String> InnopayUPILoop(@Body String body);

    /**
     * NewGatewayScreensTest expects this endpoint to record the deposit, with request_by
     * "instamojo", once an order polled through MainActivity's getInstamojoTransactionId is paid.
     */
    @POST("api/instamojoDepositRequest")
    Call<String> instamojoDepositRequest(@Body String body);

    @POST("api/Login")
    Call<String> Login(@Body String body);

    /**
     * The deposit endpoint NewGatewayScreensTest expects after a paid MaldoPayActivity order.
     */
    @POST("api/maldopayDepositRequest")
    Call<String> maldopayDepositRequest(@Body String body);

    /**
     * NewGatewayScreensTest posts here directly to create an order, and the reply carries its id
     * under data.order_id.
     */
    @POST("api/maldopayReq")
    Call<String> maldopayReq(@Body String body);

    @POST("api/notificationUpdate")
    Call<String> notificationUpdate(@Body String body);

    /**
     * The deposit endpoint expected after a paid NotionPayActivity order.
     */
    @POST("api/notionDepositRequest")
    Call<String> notionDepositRequest(@Body String body);

    /**
     * The order request placed by NotionPayActivity.orderCall; in the tests the resulting order
     * carries gateway "notion".
     */
    @POST("api/notionpayReq")
    Call<String> notionpayReq(@Body String body);

    /**
     * The deposit endpoint expected after a paid OsPayActivity order.
     */
    @POST("api/ospayDepositRequest")
    Call<String> ospayDepositRequest(@Body String body);

    @POST("api/ospayReq")
    Call<String> ospayReq(@Body String body);

    @POST("api/pay365DepositRequest")
    Call<String> pay365DepositRequest(@Body String body);

    @POST("api/pay365Req")
    Call<String> pay365Req(@Body String body);

    @POST("api/payconnectRe")
    Call<String> payconnectRe(@Body String body);

    @POST("api/payconnectReq")
    Call<String> payconnectReq(@Body String body);

    @POST("api/payfair")
    Call<String> payfair(@Body String body);

    @POST("api/payfairDepositRequest")
    Call<String> payfairDepositRequest(@Body String body);

    @POST("api/payfairUPI")
    Call<String> payfairUPI(@Body String body);

    @POST("api/payfairUPIDepositRequest")
    Call<String> payfairUPIDepositRequest(@Body String body);

    /**
     * The order request of PayFivePGActivity; the tests expect its paid orders to be recorded
     * through payfiveUPIDepositRequest.
     */
    @POST("api/payfiveReq")
    Call<String> payfiveReq(@Body String body);

    @POST("api/payfiveUPIDepositRequest")
    Call<String> payfiveUPIDepositRequest(@Body String body);

    /**
     * The order request of PayHPGActivity; the tests expect its paid orders to be recorded through
     * payHUPIDepositRequest.
     */
    @POST("api/payhReq")
    Call<String> payhReq(@Body String body);

    @POST("api/payHUPIDepositRequest")
    Call<String> payHUPIDepositRequest(@Body String body);

    @POST("api/PaymentGatewayList")
    Call<String> PaymentGatewayList(@Body String body);

    @POST("api/paytmDepositRequest")
    Call<String> paytmDepositRequest(@Body String body);

    @POST("api/paytmInitTransaction")
    Call<String> paytmInitTransaction(@Body String body);

    @POST("api/ProfileView")
    Call<String> ProfileView(@Body String body);

    @POST("api/ReviewList")
    Call<String> ReviewList(@Body String body);

    @POST("api/rushpayDepositRequest")
    Call<String> rushpayDepositRequest(@Body String body);

    @POST("api/RushpayReq")
    Call<String> RushpayReq(@Body String body);

    @POST("api/SendOTPWithdraw")
    Call<String> SendOTPWithdraw(@Body String body);

    @POST("api/ubConnectRE")
    Call<String> ubConnectRE(@Body String body);

    @POST("api/UBconnectReq")
    Call<String> UBconnectReq(@Body String body);

    @POST("api/vaderDepositRequest")
    Call<String> vaderDepositRequest(@Body String body);

    @POST("api/vaderpay")
    Call<String> vaderpay(@Body String body);

    @POST("api/VerifyPin")
    Call<String> VerifyPin(@Body String body);

    /**
     * The deposit endpoint expected after a paid WorldPayActivity order; for an account whose
     * deposits are refused, the tests expect no deposit at all.
     */
    @POST("api/worldDepositRequest")
    Call<String> worldDepositRequest(@Body String body);

    /**
     * The order request of WorldPayActivity.orderCall.
     */
    @POST("api/worldpayReq")
    Call<String> worldpayReq(@Body String body);

    /**
     * This is the only form-encoded call. The caller passes the Content-Type header value on each
     * call, and the seven fields go out as name=value pairs in the body. Retrofit leaves out any
     * field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/FonePaisa")
    Call<String> FonePaisa(@Header("Content-Type") String contentType,
                           @Field("timestamp") String timestamp,
                           @Field("amount") String amount,
                           @Field("name") String name,
                           @Field("email") String email,
                           @Field("mobile") String mobile,
                           @Field("city") String city,
                           @Field("state") String state);
}
