/*
 * Response adding an orderId string to the inherited msg and retcode.
 */
package edu.evbetra.student.module.main.entity;

public class PaymentResult extends BaseResponse {
    public String orderId;
}
