/*
 * Holds one batch's attendance summary for a list row: id, name, time, status and the present,
 * absent and leave figures. All seven are kept as strings, so the figures are displayed as given
 * and are never added up or compared here.
 */
package com.mivitra.list_View_Adapter;

public class BatchAttendanceListModel {

    public BatchAttendanceListModel(String batch_id, String batch_name, String batch_time,
                                String batch_status, String batch_present, String batch_absent,
                                String batch_leave){
        this.batch_id = batch_id;
        this.batch_name = batch_name;
        this.batch_time = batch_time;
        this.batch_status = batch_status;
        this.batch_present = batch_present;
        this.batch_absent = batch_absent;
        this.batch_leave = batch_leave;

    }

    public String batch_id;
    public String batch_name;
    public String batch_time;
    public String batch_status;
    /**
     * The counts are stored already as text, so the adapter can pass them straight to setText. An
     * int would be read as a resource id instead.
     */
    public String batch_present;
    public String batch_absent;
    public String batch_leave;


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

    public String getBatchPresent() {
        return batch_present;
    }

    public String getBatchAbsent() {
        return batch_absent;
    }

    public String getBatchLeave() {
        return batch_leave;
    }
}
