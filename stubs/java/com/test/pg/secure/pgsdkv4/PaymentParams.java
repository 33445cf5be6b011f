// Stand-in for com.test.pg.secure.pgsdkv4.PaymentParams of a payment-gateway SDK that no registry
// here serves: holds the payment's parameters.
package com.test.pg.secure.pgsdkv4;

public class PaymentParams {
    private String apiKey;
    private String orderId;
    private String mode;
    private String amount;
    private String currency;
    private String description;
    private String name;
    private String email;
    private String phone;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String returnUrl;
    private String paymentHostname;
    private String addressLine1;
    private String addressLine2;
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;
    private String enableAutoRefund;
    private String offerCode;

    public void setAPiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setPaymentHostname(String paymentHostname) {
        this.paymentHostname = paymentHostname;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public void setEnableAutoRefund(String enableAutoRefund) {
        this.enableAutoRefund = enableAutoRefund;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }
}
