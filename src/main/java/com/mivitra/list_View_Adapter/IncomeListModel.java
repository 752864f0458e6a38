/*
 * Holds one income record as six strings, with the amount and date kept as text exactly as
 * supplied. IncomeListViewAdapter displays each field and filters on the name.
 */
package com.mivitra.list_View_Adapter;

public class IncomeListModel {

    public String income_id, income_name, income_remarks, income_amount, income_category, date;

    /**
     * Arguments are stored unchanged in declaration order, with no validation.
     */
    public IncomeListModel(String income_id, String income_name, String income_remarks, String income_amount, String income_category, String date) {
        this.income_id = income_id;
        this.income_name = income_name;
        this.income_remarks = income_remarks;
        this.income_amount = income_amount;
        this.income_category = income_category;
        this.date = date;
    }

    public String getIncomeID() {
        return income_id;
    }

    public String getIncomeName() {
        return income_name;
    }

    public String getIncomeRemarks() {
        return income_remarks;
    }

    public String getIncomeAmount() {
        return income_amount;
    }

    public String getCategory() {
        return income_category;
    }

    public String getDate() {
        return date;
    }


}
