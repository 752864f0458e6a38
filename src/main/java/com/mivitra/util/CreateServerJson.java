/*
 * Builds MySQL statement strings for a remote database and returns them without running any of
 * them. The per-table lookups, updates and deletes each return one statement. GetJson reads the
 * local student, fees, staff, exam and attendance registers through their db adapters and packs a
 * sequence of DROP, CREATE and multi-row INSERT statements into one JSON array string. Every
 * statement names its table by prefixing the user_code stored in shared preferences, so all
 * methods depend on that preference being set before they are called.
 */
package com.mivitra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivitra.db.AttendanceRegisterDbAdapter;
import com.mivitra.db.ExamRegisterDbAdapter;
import com.mivitra.db.FeesRegisterDbAdapter;
import com.mivitra.db.StaffDetailsDbAdapter;
import com.mivitra.db.StudentDetailsDbAdapter;

import org.json.JSONArray;

/**
 * Holds no state besides the context and its preferences; each method reads user_code again on
 * every call, so a changed preference shows up in the next statement built.
 */
public class CreateServerJson {

    /**
     * Used both to open the preferences and, in GetJson, to construct the local db adapters.
     */
    public Context activity;
    /**
     * Shared by every method as the source of user_code, the logged-in student's id and the plan
     * name.
     */
    public SharedPreferences preferences;

    /**
     * Opens the private preferences file once; all later reads go through this same instance.
     */
    public CreateServerJson(Context activity) {
        this.activity = activity;
        preferences = this.activity.getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
    }

    /**
     * Returns every category row with no status or batch filter.
     */
    public String GetMaterialCategory() {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_study_material_category` ";
        return query;
    }

    /**
     * category_batches_id holds batch ids wrapped in colons, so '%:7:%' matches ":3:7:" but not
     * ":3:17:", because the colon before the 7 is required. A category whose batch list contains
     * "NA" anywhere also matches. Only ACTIVE categories are returned in either case.
     */
    public String GetMaterialCategory(String batch_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_study_material_category` WHERE (category_batches_id LIKE '%:" + batch_id + ":%' OR category_batches_id LIKE '%NA%') AND category_status='ACTIVE' ;";
        return query;
    }

    /**
     * Unfiltered list of online exam categories.
     */
    public String GetExamsCategory() {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exam_category` ";
        return query;
    }

    /**
     * Uses the same colon-delimited batch match and "NA" fallback as the study material category
     * lookup, limited to ACTIVE categories.
     */
    public String GetExamsCategory(String batch_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exam_category`  WHERE (category_batches_id LIKE '%:" + batch_id + ":%' OR category_batches_id LIKE '%NA%') AND category_status='ACTIVE' ;";
        return query;
    }

    /**
     * Returns only id, name and status, so the material body is left out of the list;
     * GetStudyMaterialDetail fetches the full row.
     */
    public String GetActiveMaterialSubCategory(String category_id) {
        String query = "SELECT `material_id`,`material_name` ,`material_status` FROM `" + preferences.getString("user_code", "") + "_study_material` WHERE category_id='" + category_id + "' AND material_status='ACTIVE';";
        return query;
    }

    /**
     * Same columns as the active variant, but also includes rows whose material_status is not
     * ACTIVE.
     */
    public String GetMaterialSubCategory(String category_id) {
        String query = "SELECT `material_id`,`material_name` ,`material_status` FROM `" + preferences.getString("user_code", "") + "_study_material` WHERE category_id='" + category_id + "';";
        return query;
    }

    /**
     * Lists the exams of one category without the questions column; only ACTIVE exams are
     * returned.
     */
    public String GetActiveOnlineExams(String category_id) {
        String query = "SELECT `exam_id`,`exam_name`,`total_time` ,`exam_status`,negative_marking FROM `" + preferences.getString("user_code", "") + "_online_exams` WHERE category_id='" + category_id + "' AND exam_status='ACTIVE';";
        return query;
    }

    /**
     * Same five columns as the active variant, with no status filter.
     */
    public String GetOnlineExams(String category_id) {
        String query = "SELECT `exam_id`,`exam_name`,`total_time` ,`exam_status`,negative_marking FROM `" + preferences.getString("user_code", "") + "_online_exams` WHERE category_id='" + category_id + "';";
        return query;
    }

    /**
     * Matches on both exam_id and student_id, so the result set is empty when that student has no
     * stored result for the exam.
     */
    public String GetStudentOnlineExamsResults(String exam_id, String student_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exam_results` WHERE exam_id='" + exam_id + "' AND student_id='" + student_id + "';";
        return query;
    }

    /**
     * Full exam row, including the questions column.
     */
    public String GetOnlineExamsDetail(String exam_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exams` WHERE exam_id='" + exam_id + "';";
        return query;
    }

    /**
     * Returns the exam row only while the student has no row in the results table for this exam.
     * For example, once a result with exam_id 5 and this student_id exists, the NOT EXISTS clause
     * is false and the query returns no rows, even though exam 5 still exists.
     */
    public String GetOnlineExamsDetail(String exam_id, String student_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exams` WHERE exam_id='" + exam_id + "' AND NOT EXISTS (SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exam_results` WHERE exam_id='" + exam_id + "' AND student_id='" + student_id + "');";
        return query;
    }

    /**
     * All stored results of one exam, for every student.
     */
    public String GetOnlineExamsResults(String exam_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_online_exam_results` WHERE exam_id='" + exam_id + "';";
        return query;
    }

    /**
     * Overwrites the whole questions column of one exam with the given text; nothing is merged
     * with the old value.
     */
    public String UpdateExamQuestions(String exam_id, String questions) {
        String query = "UPDATE `" + preferences.getString("user_code", "") + "_online_exams` SET `questions`='" + questions + "' WHERE exam_id='" + exam_id + "';";
        return query;
    }


    /**
     * Sets four exam columns at once; questions and category_id are left as they are.
     */
    public String UpdateExamDetails(String exam_id, String exam_name, String total_time, String exam_status, String negative_marking) {
        String query = "UPDATE `" + preferences.getString("user_code", "") + "_online_exams` SET `exam_name`='" + exam_name + "', `total_time`='" + total_time + "', `exam_status`='" + exam_status + "', `negative_marking`='" + negative_marking + "' WHERE exam_id='" + exam_id + "';";
        return query;
    }

    /**
     * Removes only the exam row; rows in the results table that carry this exam_id are left in
     * place.
     */
    public String DeleteExamDetails(String exam_id) {
        String query = "DELETE FROM `" + preferences.getString("user_code", "") + "_online_exams` WHERE exam_id='" + exam_id + "';";
        return query;
    }

    /**
     * Deletes just the category row; exams whose category_id points to it are not touched by this
     * statement.
     */
    public String DeleteExamCategory(String category_id) {
        String query = "DELETE FROM `" + preferences.getString("user_code", "") + "_online_exam_category` WHERE category_id='" + category_id + "';";
        return query;
    }

    /**
     * Deletes one result by its result_id.
     */
    public String DeleteExamResult(String result_id) {
        String query = "DELETE FROM `" + preferences.getString("user_code", "") + "_online_exam_results` WHERE `result_id`='" + result_id + "';";
        return query;
    }


    /**
     * The material id is passed through MySqlEscape.escapeStringForMySQL before it is placed
     * inside the quotes.
     */
    public String GetStudyMaterialDetail(String material_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_study_material` WHERE material_id='" + new MySqlEscape().escapeStringForMySQL(material_id) + "';";
        return query;
    }


    /**
     * Replaces the stored material body of one row; the id goes through the same escape as in
     * GetStudyMaterialDetail.
     */
    public String UpdateMaterial(String material_id, String material) {
        String query = "UPDATE `" + preferences.getString("user_code", "") + "_study_material` SET `material`='" + material + "' WHERE material_id='" + new MySqlEscape().escapeStringForMySQL(material_id) + "';";
        return query;
    }

    /**
     * Deletes one homework entry by id.
     */
    public String DeleteHomework(String homework_id) {
        String query = "DELETE FROM `" + preferences.getString("user_code", "") + "_homework_register` WHERE homework_id='" + homework_id + "';";
        return query;
    }

    /**
     * homework_date is compared as an exact string, so the date must be in the same text format
     * the rows were stored with. Sorting on homework_id, which the homework table creates as an
     * AUTO_INCREMENT integer, lists the latest entries first.
     */
    public String GetHomework(String batch_id, String Date) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_homework_register` WHERE batch_id='" + batch_id + "' AND homework_date='" + Date + "' ORDER BY homework_id DESC;";
        return query;
    }

    /**
     * Selects every profile whose student_batch_id equals the given batch id.
     */
    public String GetMyStudents(String batch_id) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_student_profile` WHERE student_batch_id='" + batch_id + "';";
        return query;
    }

    /**
     * Returns every profile sharing the given mobile number, so several students registered with
     * one number come back together.
     */
    public String GetFamilyStudents(String mobile) {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_student_profile` WHERE student_mobile='" + mobile + "';";
        return query;
    }

    /**
     * The student is taken from the student_account_student_id preference rather than a parameter.
     */
    public String GetAttendanceHistory() {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_attendance_register` WHERE student_id='" + preferences.getString("student_account_student_id", "") + "';";
        return query;
    }

    /**
     * Same student lookup as the attendance history, on the fees register.
     */
    public String GetFeesHistory() {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_fees_register` WHERE student_id='" + preferences.getString("student_account_student_id", "") + "';";
        return query;
    }

    /**
     * Filters by the stored student id and orders by exam_date descending.
     */
    public String GetExamHistory() {
        String query = "SELECT * FROM `" + preferences.getString("user_code", "") + "_exam_register` WHERE student_id='" + preferences.getString("student_account_student_id", "") + "' ORDER BY +exam_date DESC;";
        return query;
    }

    /**
     * Returns the statements as a JSON array string, in the order they are meant to run: each DROP
     * before its CREATE and each CREATE before the INSERT into that table. Student, fees and exam
     * register tables are always rebuilt. Staff and the homework, online exam and study material
     * tables depend on the plan name. Attendance rows are limited to a recent date range. Each
     * adapter is opened, read through a cursor and closed before the next section starts.
     */
    public String GetJson() {
        JSONArray jsonArray = new JSONArray();
        String query = "";

        // Dropping first means the server copy is replaced by the local rows that follow, not
        // merged with them.
        String deleteStudents = "DROP TABLE `" + preferences.getString("user_code", "") + "_student_profile`";
        jsonArray.put(deleteStudents);
        String createStudent = "CREATE TABLE `" + preferences.getString("user_code", "") + "_student_profile` ( `student_id` VARCHAR(250) NOT NULL , `student_roll_number` VARCHAR(500) NOT NULL , `student_name` VARCHAR(500) NOT NULL , `student_guardian_name` VARCHAR(500) NOT NULL , `student_mobile` VARCHAR(500) NOT NULL , `student_mobile_2` VARCHAR(500) NOT NULL , `student_address` VARCHAR(500) NOT NULL , `student_gender` VARCHAR(500) NOT NULL , `student_batch_id` VARCHAR(500) NOT NULL , `student_batch_name` VARCHAR(500) NOT NULL , `student_fees_type` VARCHAR(500) NOT NULL , `student_fees` VARCHAR(500) NOT NULL , `student_fees_installments` VARCHAR(10500) NOT NULL , `student_start_date` VARCHAR(500) NOT NULL , `student_end_date` VARCHAR(500) NOT NULL , `student_dob` VARCHAR(500) NOT NULL , `student_class_subject` VARCHAR(500) NOT NULL , `student_school_college` VARCHAR(500) NOT NULL , `student_status` VARCHAR(500) NOT NULL , `student_field1` VARCHAR(500) NOT NULL , `student_field2` VARCHAR(500) NOT NULL , `student_field3` VARCHAR(500) NOT NULL , `student_added_datetime` VARCHAR(500) NOT NULL );";
        jsonArray.put(createStudent);
        // The adapter must be opened before fetchAllStudentDetails is called; it is closed after
        // the cursor further down.
        StudentDetailsDbAdapter studentDetailsDbAdapter = new StudentDetailsDbAdapter(activity);
        studentDetailsDbAdapter.open();
        Cursor students = studentDetailsDbAdapter.fetchAllStudentDetails();
        query = "";
        StringBuilder stringBuilder = new StringBuilder();
        // The column list fixes the order of the values appended per row below; adding or moving a
        // column means changing both places together.
        stringBuilder.append("INSERT INTO `" + preferences.getString("user_code", "") + "_student_profile`(`student_id`, `student_roll_number`, `student_name`, `student_guardian_name`, `student_mobile`, `student_mobile_2`, `student_address`, `student_gender`, `student_batch_id`, `student_batch_name`, `student_fees_type`, `student_fees`, `student_fees_installments`, `student_start_date`, `student_end_date`, `student_dob`, `student_class_subject`, `student_school_college`, `student_status`, `student_field1`, `student_field2`, `student_field3`, `student_added_datetime`) VALUES ");
        // Each row becomes one parenthesised tuple appended to the single INSERT statement, so all
        // students go up in one statement.
        while (students.moveToNext()) {
            stringBuilder.append("(");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_id")) + "',");
            // Free-text columns get a backslash before every single quote, so a name such as
            // O'Brien is written as 'O\'Brien' and the quote does not end the MySQL string. Id,
            // mobile, date and status columns are appended without this step.
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_roll_number")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_name")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_guardian_name")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_mobile")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_mobile_2")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_address")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_gender")) + "',");

            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_batch_id")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_batch_name")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_fees_type")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_fees")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_fees_installments")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_start_date")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_end_date")) + "',");

            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_dob")) + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_class_subject")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_school_college")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_status")) + "',");

            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_field1")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_field2")).replace("'", "\\'") + "',");
            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_field3")).replace("'", "\\'") + "',");

            stringBuilder.append("'" + students.getString(students.getColumnIndex("student_added_datetime")) + "')");
            // The statement is added to the array only when the last row is reached. Two rows give
            // "VALUES (...),(...);", while an empty cursor never reaches this branch, so no INSERT
            // is added and the table stays empty after the CREATE.
            if (students.isLast()) {
                stringBuilder.append(";");
                query = stringBuilder.toString();
                jsonArray.put(query);
            } else
                stringBuilder.append(",");
        }
        // Both cursor and adapter are closed before the next register is opened.
        students.close();
        studentDetailsDbAdapter.close();

        // The attendance table is dropped and recreated here, but its rows are inserted near the
        // end, after the exam register. They still come after this CREATE in the array.
        String deleteAttendance = "DROP TABLE `" + preferences.getString("user_code", "") + "_attendance_register`";
        jsonArray.put(deleteAttendance);
        String createAttendance = "CREATE TABLE `" + preferences.getString("user_code", "") + "_attendance_register` (`attendance_id` varchar(250) NOT NULL,`student_id` varchar(500) NOT NULL,`student_name` varchar(500) NOT NULL,`batch_id` varchar(500) NOT NULL,`batch_name` varchar(500) NOT NULL,`status` varchar(500) NOT NULL,`date` varchar(500) NOT NULL,`time` varchar(500) NOT NULL,`added_datetime` varchar(500) NOT NULL);";
        jsonArray.put(createAttendance);

        String deleteFees = "DROP TABLE `" + preferences.getString("user_code", "") + "_fees_register`";
        jsonArray.put(deleteFees);
        // fees_id is the primary key, so MySQL would reject the whole multi-row INSERT if two
        // local rows shared a fees_id.
        String createFees = "CREATE TABLE `" + preferences.getString("user_code", "") + "_fees_register` ( `fees_id` VARCHAR(500) NOT NULL , `student_id` VARCHAR(500) NOT NULL , `student_name` VARCHAR(500) NOT NULL , `batch_id` VARCHAR(500) NOT NULL , `batch_name` VARCHAR(500) NOT NULL , `fees_from_date` VARCHAR(500) NOT NULL , `fees_to_date` VARCHAR(500) NOT NULL , `fees_amount` VARCHAR(500) NOT NULL , `amount` VARCHAR(500) NOT NULL , `discount` VARCHAR(500) NOT NULL , `payment_mode` VARCHAR(500) NOT NULL , `remarks` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`fees_id`));";
        jsonArray.put(createFees);
        FeesRegisterDbAdapter feesRegisterDbAdapter = new FeesRegisterDbAdapter(activity);
        feesRegisterDbAdapter.open();
        // The rows read below come from fetchAllAttendanceDetails on the fees adapter and must
        // carry the fees register columns named in the loop.
        Cursor fees = feesRegisterDbAdapter.fetchAllAttendanceDetails();
        query = "";
        StringBuilder stringBuilder3 = new StringBuilder();
        // The column order here must match the order of the appends in the loop.
        stringBuilder3.append("INSERT INTO `" + preferences.getString("user_code", "") + "_fees_register`(`fees_id`, `student_id`, `student_name`, `batch_id`, `batch_name`, `fees_from_date`, `fees_to_date`, `fees_amount`, `amount`, `discount`, `payment_mode`, `remarks`, `added_datetime`) VALUES ");
        while (fees.moveToNext()) {
            stringBuilder3.append("(");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("fees_id")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("student_id")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("student_name")).replace("'", "\\'") + "',");

            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("batch_id")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("batch_name")).replace("'", "\\'") + "',");

            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("fees_from_date")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("fees_to_date")) + "',");

            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("fees_amount")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("amount")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("discount")) + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("payment_mode")) + "',");
            // Of the fees columns, only student_name, batch_name and remarks get their single
            // quotes escaped.
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("remarks")).replace("'", "\\'") + "',");
            stringBuilder3.append("'" + fees.getString(fees.getColumnIndex("added_datetime")) + "')");

            // Uses the same last-row test as the student insert, so an empty fees register adds no
            // INSERT.
            if (fees.isLast()) {
                stringBuilder3.append(";");
                query = stringBuilder3.toString();
                jsonArray.put(query);
            } else
                stringBuilder3.append(",");
        }
        fees.close();
        feesRegisterDbAdapter.close();

        // Read once here and reused by the second plan check further down, so both optional
        // sections follow the same value.
        String user_plan_name = preferences.getString("user_plan_name", "Trial");
        // The staff section runs whenever the stored plan name does not contain the text "Trail".
        if (!user_plan_name.contains("Trail")) {
            StaffDetailsDbAdapter staffDetailsAdapter = new StaffDetailsDbAdapter(activity);
            staffDetailsAdapter.open();
            Cursor fetchAllAccessStaff = staffDetailsAdapter.fetchAllAccessStaff();
            // The staff table is dropped and recreated only when the local cursor has rows. With
            // no staff, the server table is left as it is.
            if (fetchAllAccessStaff.getCount() > 0) {
                StringBuilder staffBuilder = new StringBuilder();
                String deleteStaff = "DROP TABLE `" + preferences.getString("user_code", "") + "_staff_profile`";
                String createStaff = "CREATE TABLE `" + preferences.getString("user_code", "") + "_staff_profile` ( `staff_id` VARCHAR(500) NOT NULL , `staff_name` VARCHAR(500) NOT NULL , `staff_guardian_name` VARCHAR(500) NOT NULL , `staff_mobile` VARCHAR(500) NOT NULL , `staff_address` VARCHAR(500) NOT NULL , `staff_gender` VARCHAR(500) NOT NULL , `staff_access` VARCHAR(500) NOT NULL , `staff_type` VARCHAR(500) NOT NULL , `staff_salary_type` VARCHAR(500) NOT NULL , `staff_salary` VARCHAR(500) NOT NULL , `staff_start_date` VARCHAR(500) NOT NULL , `staff_specialisation` VARCHAR(500) NOT NULL ,`staff_qualification` VARCHAR(500) NOT NULL ,`staff_status` VARCHAR(500) NOT NULL , `staff_added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`staff_id`));";
                jsonArray.put(deleteStaff);
                jsonArray.put(createStaff);
                staffBuilder.append("INSERT INTO `" + preferences.getString("user_code", "") + "_staff_profile`(`staff_id`, `staff_name`, `staff_guardian_name`, `staff_mobile`, `staff_address`, `staff_gender`, `staff_access`, `staff_type`, `staff_salary_type`, `staff_salary`, `staff_start_date`, `staff_specialisation`,`staff_qualification`,`staff_status`, `staff_added_datetime`) VALUES ");
                while (fetchAllAccessStaff.moveToNext()) {
                    staffBuilder.append("(");
                    // staff_id and staff_added_datetime are the only staff columns appended
                    // without escaping single quotes.
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_id")) + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_name")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_guardian_name")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_mobile")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_address")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_gender")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_access")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_type")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_salary_type")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_salary")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_start_date")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_specialisation")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_qualification")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_status")).replace("'", "\\'") + "',");
                    staffBuilder.append("'" + fetchAllAccessStaff.getString(fetchAllAccessStaff.getColumnIndex("staff_added_datetime")) + "')");
                    // Uses the same last-row test as the other registers to close the INSERT with
                    // a semicolon and add it.
                    if (fetchAllAccessStaff.isLast()) {
                        staffBuilder.append(";");
                        query = staffBuilder.toString();
                        jsonArray.put(query);
                    } else
                        staffBuilder.append(",");
                }
            }
            // Runs whether or not any rows were found, so the cursor and adapter are closed in
            // both cases.
            fetchAllAccessStaff.close();
            staffDetailsAdapter.close();
        }

        // The performance register is only dropped; no CREATE for it follows. The exam register is
        // dropped and then recreated just below.
        String deletePerformance = "DROP TABLE `" + preferences.getString("user_code", "") + "_performance_register`";
        jsonArray.put(deletePerformance);
        String deletePerformance2 = "DROP TABLE `" + preferences.getString("user_code", "") + "_exam_register`";
        jsonArray.put(deletePerformance2);

        // exam_id is the primary key, so duplicate ids among the local rows would make MySQL
        // reject the combined INSERT.
        String createExams = "CREATE TABLE `" + preferences.getString("user_code", "") + "_exam_register` ( `exam_id` VARCHAR(250) NOT NULL , `student_id` VARCHAR(500) NOT NULL , `student_name` VARCHAR(500) NOT NULL , `batch_id` VARCHAR(500) NOT NULL , `batch_name` VARCHAR(500) NOT NULL , `exam_date` VARCHAR(500) NOT NULL , `exam_topic` VARCHAR(500) NOT NULL , `exam_max_marks` VARCHAR(500) NOT NULL , `exam_marks` VARCHAR(500) NOT NULL , `exam_remarks` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`exam_id`));";
        jsonArray.put(createExams);
        ExamRegisterDbAdapter examRegisterDbAdapter = new ExamRegisterDbAdapter(activity);
        examRegisterDbAdapter.open();
        // Reads every local exam register row; this cursor's rows become the tuples of the INSERT
        // below.
        Cursor exam = examRegisterDbAdapter.fetchAllDetails();
        query = "";
        StringBuilder stringBuilder4 = new StringBuilder();
        stringBuilder4.append("INSERT INTO `" + preferences.getString("user_code", "") + "_exam_register`(`exam_id`, `student_id`, `student_name`, `batch_id`, `batch_name`, `exam_date`, `exam_topic`, `exam_max_marks`, `exam_marks`, `exam_remarks`, `added_datetime`) VALUES ");
        while (exam.moveToNext()) {
            stringBuilder4.append("(");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_id")) + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("student_id")) + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("student_name")).replace("'", "\\'") + "',");

            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("batch_id")) + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("batch_name")).replace("'", "\\'") + "',");

            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_date")) + "',");
            // exam_topic, exam_remarks and the two name columns are the only exam columns whose
            // single quotes are escaped.
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_topic")).replace("'", "\\'") + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_max_marks")) + "',");

            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_marks")) + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("exam_remarks")).replace("'", "\\'") + "',");
            stringBuilder4.append("'" + exam.getString(exam.getColumnIndex("added_datetime")) + "')");

            // An empty exam register adds no INSERT, leaving the freshly created table empty.
            if (exam.isLast()) {
                stringBuilder4.append(";");
                query = stringBuilder4.toString();
                jsonArray.put(query);
            } else
                stringBuilder4.append(",");
        }
        exam.close();
        examRegisterDbAdapter.close();

        // Only attendance of the last two months is uploaded
        AttendanceRegisterDbAdapter attendanceRegisterDbAdapter = new AttendanceRegisterDbAdapter(activity);
        attendanceRegisterDbAdapter.open();
        // Rows are chosen by showAttendanceDetailsDate between MyFunctions.getTwoMonthsDate() and
        // MyFunctions.getDate(), so older local attendance is not sent even though the server
        // table was dropped.
        Cursor attendance = attendanceRegisterDbAdapter.showAttendanceDetailsDate(MyFunctions.getTwoMonthsDate(), MyFunctions.getDate());
        query = "";
        StringBuilder stringBuilder2 = new StringBuilder();
        // This INSERT relies on the attendance CREATE already added earlier in the array.
        stringBuilder2.append("INSERT INTO `" + preferences.getString("user_code", "") + "_attendance_register`(`attendance_id`, `student_id`, `student_name`, `batch_id`, `batch_name`, `status`, `date`, `time`, `added_datetime`) VALUES ");
        while (attendance.moveToNext()) {
            stringBuilder2.append("(");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("attendance_id")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("student_id")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("student_name")).replace("'", "\\'") + "',");

            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("batch_id")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("batch_name")).replace("'", "\\'") + "',");

            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("status")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("date")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("time")) + "',");
            stringBuilder2.append("'" + attendance.getString(attendance.getColumnIndex("added_datetime")) + "')");

            // With no attendance in the range, no INSERT is added and the recreated table stays
            // empty.
            if (attendance.isLast()) {
                stringBuilder2.append(";");
                query = stringBuilder2.toString();
                jsonArray.put(query);
            } else
                stringBuilder2.append(",");
        }
        attendance.close();
        attendanceRegisterDbAdapter.close();

        // Same plan-name test as the staff section, using the value read earlier.
        if (!user_plan_name.contains("Trail")) {
            // These tables use AUTO_INCREMENT integer keys and get only a CREATE with no DROP, so
            // rows already on the server in them are not cleared by this array.
            String createHomework = "CREATE TABLE `" + preferences.getString("user_code", "") + "_homework_register` ( `homework_id` INT(250) NOT NULL AUTO_INCREMENT , `batch_id` VARCHAR(500) NOT NULL , `batch_name` VARCHAR(500) NOT NULL , `homework_date` VARCHAR(500) NOT NULL , `submission_date` VARCHAR(500) NOT NULL , `homework_subject` VARCHAR(500) NOT NULL , `homework_topic` VARCHAR(500) NOT NULL , `homework_note` VARCHAR(10000) NOT NULL , `homework_type` VARCHAR(500) NOT NULL , `homework_remarks` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`homework_id`));";
            jsonArray.put(createHomework);
            // category_batches_id is wide enough to hold the colon-delimited batch list matched by
            // GetExamsCategory.
            String createExamsCategory = "CREATE TABLE `" + preferences.getString("user_code", "") + "_online_exam_category` ( `category_id` INT(250) NOT NULL AUTO_INCREMENT , `category_name` VARCHAR(500) NOT NULL , `category_batches_id` VARCHAR(5000) NOT NULL , `category_batches_name` VARCHAR(5000) NOT NULL , `category_status` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`category_id`));";
            jsonArray.put(createExamsCategory);
            // questions holds the text written by UpdateExamQuestions; category_id is stored as
            // text and compared as a quoted string by the exam lookups.
            String createExams2 = "CREATE TABLE `" + preferences.getString("user_code", "") + "_online_exams` ( `exam_id` INT(250) NOT NULL AUTO_INCREMENT , `exam_name` VARCHAR(500) NOT NULL , `category_id` VARCHAR(50) NOT NULL , `total_time` VARCHAR(500) NOT NULL ,`negative_marking` VARCHAR(500) NOT NULL ,`questions` VARCHAR(60000) NOT NULL ,`exam_status` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`exam_id`));";
            jsonArray.put(createExams2);
            // Results are keyed by an AUTO_INCREMENT result_id, which DeleteExamResult uses.
            String createExams3 = "CREATE TABLE `" + preferences.getString("user_code", "") + "_online_exam_results` ( `result_id` INT(250) NOT NULL AUTO_INCREMENT , `exam_id` VARCHAR(500) NOT NULL , `exam_name` VARCHAR(500) NOT NULL , `student_id` VARCHAR(500) NOT NULL ,`student_name` VARCHAR(500) NOT NULL ,`batch_id` VARCHAR(500) NOT NULL , `obtained_marks` VARCHAR(500) NOT NULL ,`maximum_marks` VARCHAR(500) NOT NULL ,`taken_time` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`result_id`));";
            jsonArray.put(createExams3);


            // Same layout as the online exam category table, matched by GetMaterialCategory with a
            // batch id.
            String createMaCategory = "CREATE TABLE `" + preferences.getString("user_code", "") + "_study_material_category` ( `category_id` INT(250) NOT NULL AUTO_INCREMENT , `category_name` VARCHAR(500) NOT NULL , `category_batches_id` VARCHAR(5000) NOT NULL , `category_batches_name` VARCHAR(5000) NOT NULL , `category_status` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`category_id`));";
            jsonArray.put(createMaCategory);
            // material is the column replaced by UpdateMaterial; material_id is the AUTO_INCREMENT
            // key used by the detail lookup.
            String createMa = "CREATE TABLE `" + preferences.getString("user_code", "") + "_study_material` ( `material_id` INT(250) NOT NULL AUTO_INCREMENT , `material_name` VARCHAR(500) NOT NULL , `category_id` VARCHAR(50) NOT NULL , `material` VARCHAR(60000) NOT NULL ,`material_status` VARCHAR(500) NOT NULL , `added_datetime` VARCHAR(500) NOT NULL , PRIMARY KEY (`material_id`));";
            jsonArray.put(createMa);
        }
        // A null column value is concatenated as the text null, which shows up quoted as 'null' in
        // the SQL. This replace turns every such quoted 'null' in the JSON text into 'NA',
        // including a stored value that was literally the word null.
        return jsonArray.toString().replace("'null'", "'NA'");
    }


}
