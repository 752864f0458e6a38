/*
 * Stores eight strings for one fee record, all set by the constructor and returned unchanged by
 * getters. Amount, discount and paid amount are kept as separate texts with no calculation between
 * them.
 */
package com.mivitra.list_View_Adapter;

public class FeesHistoryListModel
{
    public String fees_id,date_from,date_to,amount,discount,paid_amount,date,paid_text;

    /**
     * paid_text is the fourth argument, between date_to and amount, which differs from the field
     * declaration order, so arguments must follow this signature and not the field list.
     */
    public FeesHistoryListModel(String fees_id, String date_from, String date_to, String paid_text, String amount, String discount, String paid_amount, String date)
    {
        this.fees_id = fees_id;
        this.date_from = date_from;
        this.date_to = date_to;
        this.paid_text = paid_text;
        this.amount = amount;
        this.discount = discount;
        this.paid_amount = paid_amount;
        this.date = date;
    }

    public String getAmount()
    {
        return this.amount;
    }

    public String getDate()
    {
        return this.date;
    }

    public String getDateFrom()
    {
        return this.date_from;
    }

    public String getDateTo()
    {
        return this.date_to;
    }

    public String getDiscount()
    {
        return this.discount;
    }

    public String getFeesID()
    {
        return this.fees_id;
    }

    public String getPaidAmount()
    {
        return this.paid_amount;
    }

    public String getPaidText()
    {
        return this.paid_text;
    }
}
