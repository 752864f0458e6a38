/*
 * Holds one plan row as five strings. PlansListViewAdapter parses plans_amount and
 * plans_old_amount as numbers to show a discount.
 */
package com.mivitra.list_View_Adapter;

public class PlansListModel {
    /**
     * plans_old_amount is the base price and plans_amount the current one. Both must be text that
     * Double.parseDouble accepts.
     */
    public String plans_id,plans_name,plans_time,plans_amount,plans_old_amount;

    public PlansListModel(String plans_id, String plans_name, String plans_time, String plans_amount, String plans_old_amount) {
        this.plans_id = plans_id;
        this.plans_name = plans_name;
        this.plans_time = plans_time;
        this.plans_amount = plans_amount;
        this.plans_old_amount = plans_old_amount;
    }

    public String getPlansAmount() {
        return plans_amount;
    }

    public String getPlansID() {
        return plans_id;
    }

    public String getPlansName() {
        return plans_name;
    }

    public String getPlansOldAmount() {
        return plans_old_amount;
    }

    public String getPlansTime() {
        return plans_time;
    }
}
