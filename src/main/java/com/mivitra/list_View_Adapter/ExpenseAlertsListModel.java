/*
 * Holds one expense alert as four strings: id, name, date and remarks. They are set by the
 * constructor and read through getters.
 */
package com.mivitra.list_View_Adapter;

public class ExpenseAlertsListModel {

    /**
     * The constructor's parameters lack the expense_ prefix, so it assigns these fields without
     * needing this.
     */
    public String expense_alerts_id, expense_alerts_name, expense_alerts_date, expense_alerts_remarks;

    //Constructor
    public ExpenseAlertsListModel(String alerts_id, String alerts_name, String alerts_date, String alerts_remarks){

        expense_alerts_id= alerts_id;
        expense_alerts_name =alerts_name;
        expense_alerts_date =alerts_date;
        expense_alerts_remarks= alerts_remarks;

    }

    public String getAlertID(){
        return expense_alerts_id;
    }

    public String getAlertName(){
        return expense_alerts_name;
    }

    public String getAlertDate(){
        return expense_alerts_date;
    }

    public String getAlertRemarks(){
        return  expense_alerts_remarks;
    }
}
