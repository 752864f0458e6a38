/*
 * Holds one batch's id, name, time and status as strings for the batch list adapter, which filters
 * on the name and shows all four fields.
 */
package com.mivitra.list_View_Adapter;

public class BatchListModel {

    /**
     * The four strings are stored as given, with no parsing or null checks.
     */
    public BatchListModel(String batch_id, String batch_name, String batch_time,
                                String batch_status){
        this.batch_id = batch_id;
        this.batch_name = batch_name;
        this.batch_time = batch_time;
        this.batch_status = batch_status;

    }

    public String batch_id;
    public String batch_name;
    public String batch_time;
    public String batch_status;


    public String getBatchID() {
        return batch_id;
    }

    public String getBatchName() {
        return batch_name;
    }

    public String getBatchTime() {
        return batch_time;
    }

    public String getBatchStatus() {
        return batch_status;
    }

}
