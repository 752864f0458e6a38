/*
 * Holds one staff member's row data as plain strings, which StaffListViewAdapter reads back
 * through the getters for display and for name search.
 */
package com.mivitra.list_View_Adapter;

public class StaffListModel {

    // All variables
    public String staff_name;
    public String staff_status;
    public String staff_id;
    public String class_name;
    public String batch_name;
    public String staff_number;
    public String salary;
    public String date;

    // Constructor
    public StaffListModel(String staff_id, String staff_name, String staff_number, String student_class,
                          String batch, String date, String status, String salary) {
        // All eight arguments are Strings, so the compiler cannot catch a swapped order. The
        // parameter order (id, name, number, class, batch, date, status, salary) also differs from
        // the field order above.
        this.staff_id = staff_id;
        this.staff_name = staff_name;
        this.staff_number = staff_number;
        this.class_name = student_class;
        this.batch_name = batch;
        this.staff_status = status;
        this.date = date;
        this.salary = salary;
    }

    // Getters for the variables
    public String getStudentName(){
        // Returns the staff name, which the adapter's filter matches search text against.
        return staff_name;
    }
    public String getStudentNumber(){ return staff_number; }
    public String getStudentID(){ return staff_id; }
    public String getBatchName(){
        return batch_name;
    }
    public String getClassName(){
        return class_name;
    }
    public String getStudentStatus(){
        return staff_status;
    }
    public String getDate(){
        return date;
    }
    public String getSalary(){
        return salary;
    }
}
