/*
 * Holds one exam row as four strings set once by the constructor and read back through getters;
 * the exam list adapter filters on the name and displays all four.
 */
package com.mivitra.list_View_Adapter;

public class AllExamsListModel {

    public AllExamsListModel(String exams_id, String exams_name, String exams_marks, String exams_date){
        this.exams_id = exams_id;
        this.exams_name = exams_name;
        this.exams_marks = exams_marks;
        this.exams_date = exams_date;

    }

    public String exams_id;
    public String exams_name;
    public String exams_marks;
    public String exams_date;


    public String getExamID() {
         return exams_id;
    }

    public String getExamName() {
        return exams_name;
    }

     public String getExamMarks() {
        return exams_marks;
    }

     /**
      * Returned unformatted; the adapter turns it into display text with
      * MyFunctions.formatDateApp.
      */
     public String getExamDate() {
        return exams_date;
    }
}
