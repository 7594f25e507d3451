/*
 * Holds one payment type name as a mutable string with a plain getter and setter.
 */
package com.raldavex.sutitravel.travelnew;

public class PaymentTypes {

    private String paytype;

    public PaymentTypes(String paytype) {
        this.paytype = paytype;

    }

    public String getpaytype() {
        return paytype;
    }

    public void setpaytype(String paytype) {
        this.paytype = paytype;
    }

}
