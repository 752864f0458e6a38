/*
 * Holds one student's exam result as plain strings, which StudentExamsListViewAdapter reads for
 * display and search.
 */
package com.mivitra.list_View_Adapter;

public class StudentExamsListModel {

    // All variables
    public String student_id;
    public String student_name;
    public String exam_topic;
    public String exam_id;
    public String obtained_marks;
    public String max_marks;
    public String remarks;
    public String date;

    // Constructor
    public StudentExamsListModel(String student_id, String student_name, String remarks, String max_marks,
                                 String obtained_marks, String date, String exam_topic, String exam_id) {
        // All eight arguments are Strings, so a swapped order compiles without complaint. The
        // order (id, name, remarks, max marks, obtained marks, date, topic, exam id) also differs
        // from the field order.
        this.student_id = student_id;
        this.student_name = student_name;
        this.remarks = remarks;
        this.max_marks = max_marks;
        this.obtained_marks = obtained_marks;
        this.exam_id = exam_id;
        this.exam_topic = exam_topic;
        this.date = date;
    }

    // Getters for the variables
    public String getStudentName(){
        return student_name;
    }
    public String getStudentID(){ return student_id; }
    public String getExamID(){
        return exam_id;
    }
    public String getExamTopic(){
        return exam_topic;
    }
    public String getStudentRemarks(){
        return remarks;
    }
    /**
     * Marks are kept as text, so the adapter's search matches them as substrings, not as numbers.
     */
    public String getObtainedMarks(){
        return obtained_marks;
    }
    public String getMaxMarks(){
        return max_marks;
    }
    public String getDate(){
        return date;
    }
}
