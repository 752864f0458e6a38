/*
 * Holds one exam result as six strings: id, topic, maximum marks, marks obtained, remarks and
 * date. Marks are kept as text, so nothing here parses them or checks them against the maximum.
 * The exam adapter filters on the topic.
 */
package com.mivitra.list_View_Adapter;

public class ExamListModel {

    /**
     * The fields are public as well as having getters. The constructor takes them in the same
     * order they are declared.
     */
    public String exams_id, exams_topic_name, exams_max_marks, exams_marks, exams_remarks, exams_date;

    //Constructor
    public ExamListModel(String exams_id, String exams_topic_name, String exams_max_marks,
                         String exams_marks, String exams_remarks, String exams_date){

        this.exams_id= exams_id;
        this.exams_topic_name=exams_topic_name;
        this.exams_max_marks =exams_max_marks;
        this.exams_marks =exams_marks;
        this.exams_remarks= exams_remarks;
        this.exams_date =exams_date;
    }

    public String getExamID(){
        return exams_id;
    }

    public String getExamTopic(){
        return exams_topic_name;
    }

    public String getExamMaxMarks(){
        return exams_max_marks;
    }

    public String getExamMarks(){
        return exams_marks;
    }

    public String getExamRemarks(){
        return exams_remarks;
    }

    public String getExamDate(){
        return exams_date;
    }
}
