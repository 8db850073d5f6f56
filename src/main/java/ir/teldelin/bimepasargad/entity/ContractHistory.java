/*
 * Holds one installment row: its amount, due and real dates, order number, state text, and bill
 * and payment identifiers. It is a mutable bean with no checks, and each setter stores the
 * reference it is given, so a caller that later changes a Date also changes this row.
 */
package ir.teldelin.bimepasargad.entity;

import java.util.Date;

public class ContractHistory {

    /**
     * An int, so an amount above 2,147,483,647 cannot be held; the installment list shows
     * 1,234,567 as "1,234,567 ریال".
     */
    private int amount;
    private Date dueDate;
    /**
     * The installment's number within its contract; the history list is expected to show 1 to 5
     * for a five-row contract.
     */
    private int order;
    private Date realDate;
    private String state;
    private String billId;
    private String paymentId;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Date getRealDate() {
        return realDate;
    }

    public void setRealDate(Date realDate) {
        this.realDate = realDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
