/*
 * Holds one online exam row as five strings, which OnlineExamsListViewAdapter shows and filters by
 * exam name.
 */
package com.mivitra.list_View_Adapter;

public class OnlineExamListModel {
    /**
     * The adapter compares exam_status with "INACTIVE" to tint the row's image. Values are kept
     * exactly as passed in.
     */
    public String exam_id, exam_name,exam_time, exam_status,exam_attempt;

    public OnlineExamListModel(String exam_id, String exam_name,String exam_time, String exam_status,String exam_attempt) {
        this.exam_id = exam_id;
        this.exam_name = exam_name;
        this.exam_time = exam_time;
        this.exam_status = exam_status;
        this.exam_attempt = exam_attempt;
    }

    public String getExamAttempt()
    {
        return exam_attempt;
    }
    public String getExamID() {
        return exam_id;
    }

    public String getExamName() {
        return exam_name;
    }

    public String getExamStatus() {
        return exam_status;
    }

    public String getExamTime() {
        return exam_time;
    }
}
