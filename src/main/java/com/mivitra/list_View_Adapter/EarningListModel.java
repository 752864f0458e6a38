/*
 * Holds one fee payment as strings (fee id, student, batch, amount, month and date) that the
 * constructor sets and the getters return unchanged. Amounts stay text, so nothing here totals or
 * validates them.
 */
package com.mivitra.list_View_Adapter;

public class EarningListModel {

        /**
         * The fees_month argument is stored in fess_month and returned by getFeesMonths; fess_date
         * is stored as passed and returned by getFeesDate.
         */
        public EarningListModel(String fees_id,  String student_name, String batch_name,
                                String fees_amount, String fees_month, String fess_date){
            this.fees_id = fees_id;
            this.student_name = student_name;
            this.batch_name = batch_name;
            this.fees_amount = fees_amount;
            this.fess_month = fees_month;
            this.fess_date = fess_date;
        }

public String fees_id;
public String student_name;
public String batch_name;
public String fees_amount;
public String fess_month;
public String fess_date;


public String getFeesID() {
        return fees_id;
        }

public String getStudentName() {
        return student_name;
        }

public String getBatchName() {
        return batch_name;
        }

public String getFeesAmount() {
        return fees_amount;
        }

public String getFeesMonths() {
        return fess_month;
        }

public String getFeesDate() {
        return fess_date;
        }
}
