/*
 * Holds one fee-reminder row as eight strings, with the pending months, the month count and the
 * pending amount kept as text rather than numbers. Because it is Serializable, the whole object
 * can be placed in a Bundle or an Intent extra.
 */
package com.mivitra.list_View_Adapter;

import java.io.Serializable;

public class FeesReminderListModel implements Serializable {

    public String student_id, student_name, student_mobile, fees_months, fees_months_count, class_name, batch_name, pending_fees;

    /**
     * Parameters are assigned in declaration order. The fields are public, so the values the
     * getters return can also be changed directly.
     */
    public FeesReminderListModel(String student_id, String student_name, String student_mobile, String fees_months, String fees_months_count, String class_name, String batch_name, String pending_fees) {
        this.student_id = student_id;
        this.student_name = student_name;
        this.student_mobile = student_mobile;
        this.fees_months = fees_months;
        this.fees_months_count = fees_months_count;
        this.class_name = class_name;
        this.batch_name = batch_name;
        this.pending_fees = pending_fees;
    }

    public String getStudentID() {
        return student_id;
    }

    public String getStudentName() {
        return student_name;
    }

    public String getStudentMobile() {
        return student_mobile;
    }

    public String getFeesMonths() {
        return fees_months;
    }

    public String getFeesMonthsCount() {
        return fees_months_count;
    }

    public String getClassName() {
        return class_name;
    }

    public String getBatchName() {
        return batch_name;
    }

    public String getPendingFees() {
        return pending_fees;
    }


}
