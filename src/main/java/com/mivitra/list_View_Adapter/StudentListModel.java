/*
 * Holds one student's id, name, mobile number, class, batch and date as strings.
 * StudentListViewAdapter reads these to fill a row and to match search text against name, batch,
 * number and class.
 */
package com.mivitra.list_View_Adapter;

public class StudentListModel {

    public String student_id,student_name,student_number,class_name,batch_name,date;
    /**
     * Stores each value exactly as passed, with no checks.
     */
    public  StudentListModel(String _student_id,String _student_name,String _student_number,String _class_name,String _batch_name,String _date)
    {
        this.student_id=_student_id;
        this.student_name=_student_name;
        this.student_number=_student_number;
        this.class_name=_class_name;
        this.batch_name=_batch_name;
        this.date=_date;

    }

    public String getStudentID()
    {
        return student_id;
    }

    public String getStudentName()
    {
        return student_name;
    }

    public String getStudentNumber()
    {
        return student_number;
    }
    public String getClassName()
    {
        return class_name;
    }

    public String getBatchName()
    {
        return batch_name;
    }

    public String getDate()
    {
        return date;
    }
}
