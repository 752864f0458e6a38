/*
 * Holds one student's row data as plain strings. Implementing Serializable lets instances go
 * through Java serialization, for example as an Intent extra or inside a Bundle.
 */
package com.mivitra.list_View_Adapter;

import java.io.Serializable;

public class StudentList2Model implements Serializable{

    // All variables
    public String student_name;
    public String student_status;
    public String date;
    public String student_id;
    public String class_name;
    public String batch_name;
    public String student_number;
    public String school_name;

    // Constructor
    public StudentList2Model(String student_id, String student_name, String student_number, String student_class,
                             String batch, String date, String status, String school) {
        // All eight arguments are Strings, so the compiler cannot flag a swapped order. Callers
        // must pass id, name, number, class, batch, date, status and school in that sequence.
        this.student_id = student_id;
        this.student_name = student_name;
        this.student_number = student_number;
        this.class_name = student_class;
        this.batch_name = batch;
        this.student_status = status;
        this.date = date;
        this.school_name = school;
    }

    // Getters for the variables
    public String getStudentName(){
        return student_name;
    }
    public String getStudentNumber(){ return student_number; }
    public String getStudentID(){ return student_id; }
    public String getBatchName(){
        return batch_name;
    }
    public String getClassName(){
        return class_name;
    }
    /**
     * Returns the status string exactly as given; nothing here limits it to a fixed set of values.
     */
    public String getStudentStatus(){
        return student_status;
    }
    public String getDate(){
        return date;
    }
    public String getSchoolName(){
        return school_name;
    }
}
