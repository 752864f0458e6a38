/*
 * Describes one broadcast recipient as five strings: student id, name, number, class and batch.
 * The constructor stores them as given and the getters return them unchanged, with no formatting
 * or validation.
 */
package com.mivitra.list_View_Adapter;

public class BroadcastMessageListModel {

    public String student_id;
    public String student_name;
    public String student_number;
    public String class_name;
    public String batch_name;

    /**
     * All parameters are strings in a fixed order (id, name, number, class, batch); swapping two
     * still compiles but mislabels the entry.
     */
    public BroadcastMessageListModel(String student_id, String student_name, String student_number,
    String class_name, String batch_name){
        this.student_id = student_id;
        this.student_name = student_name;
        this.student_number = student_number;
        this.class_name = class_name;
        this.batch_name = batch_name;

    }

    public String getStudentID() {
        return student_id;
    }

    public String getStudentName() {
        return student_name;
    }

    public String getStudentNumber() {
        return student_number;
    }

    public String getClassName() {
        return class_name;
    }

    public String getBatchName() {
        return batch_name;
    }

}
