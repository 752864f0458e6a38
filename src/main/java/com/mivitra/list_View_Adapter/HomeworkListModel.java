/*
 * Holds one homework entry as seven strings. HomeworkListViewAdapter uses the type value to decide
 * how to read the note: as plain text for "TEXT", a file link for "FILE", a video link for
 * "YOUTUBE" and a web address for "URL". The dates stay as text.
 */
package com.mivitra.list_View_Adapter;

public class HomeworkListModel {

    public String homework_id, homework_subject_name, homework_topic_name, homework_note, homework_type, homework_date, homework_submission_date;
    /**
     * Arguments are stored unchanged and in declaration order. Nothing is validated, so any type
     * string is accepted.
     */
    public HomeworkListModel(String homework_id, String homework_subject_name, String homework_topic_name, String homework_note, String homework_type, String homework_date, String homework_submission_date) {

        this.homework_id = homework_id;
        this.homework_subject_name = homework_subject_name;
        this.homework_topic_name = homework_topic_name;
        this.homework_note = homework_note;
        this.homework_type = homework_type;
        this.homework_date = homework_date;
        this.homework_submission_date = homework_submission_date;
    }

    public String getHomeworkID() {
        return homework_id;
    }

    public String getHomeworkSubject() {
        return homework_subject_name;
    }

    public String getHomeworkTopic() {
        return homework_topic_name;
    }

    public String getHomeworkNote() {
        return homework_note;
    }

    public String getHomeworkType() {
        return homework_type;
    }

    public String getHomeworkDate() {
        return homework_date;
    }

    public String getHomeworkSubmissionDate() {
        return homework_submission_date;
    }



}
