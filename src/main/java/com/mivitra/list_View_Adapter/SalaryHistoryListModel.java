/*
 * Holds one salary payment record as eight strings for SalaryHistoryListViewAdapter, which hides
 * an empty date and shows "PENDING" status in red.
 */
package com.mivitra.list_View_Adapter;

public class SalaryHistoryListModel {
    public String salary_id, amount, discount, paid_amount, date,paid_text,date_from,date_to;

    /**
     * Parameters come as ID, period start, period end, status text, amount, discount, paid amount,
     * date. That is not the order the fields are declared in, so callers must pass them in this
     * sequence.
     */
    public SalaryHistoryListModel(String salary_id, String date_from,String date_to,String paid_text,String amount, String discount, String paid_amount, String date) {
        this.salary_id = salary_id;
        this.date_from=date_from;
        this.date_to=date_to;
        this.paid_text=paid_text;
        this.amount = amount;
        this.discount = discount;
        this.paid_amount = paid_amount;
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getDateFrom() {
        return date_from;
    }

    public String getDateTo() {
        return date_to;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPaidAmount() {
        return paid_amount;
    }

    public String getPaidText()
    {
        return paid_text;
    }

    public String getSalaryID() {
        return salary_id;
    }
}
