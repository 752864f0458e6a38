/*
 * Gathers the app's shared string and int constants into nested groups: key names, status and
 * category values, fee and salary plan labels, directory paths and attendance marks. No code runs
 * here. Every member is a compile-time constant, so its value is copied into each class that
 * references it, and changing a value means rebuilding those classes. Several groups build keys or
 * paths by prefixing a shared string. Some groups repeat the same literals, such as ACTIVE,
 * INACTIVE and DELETED, as separate constants.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns makes the inherited _ID and _COUNT column-name constants visible through
 * this interface. Fields declared directly in an interface are implicitly public, static and
 * final, and the nested classes are implicitly public and static.
 */
public interface PreferencesConstants extends BaseColumns {

    /**
     * Holds the same text as PreferencesCustomSms.APP_MAIN_PREF, but the two are separate
     * literals, so renaming one leaves the other unchanged.
     */
    String APP_MAIN_PREF = "TuitionClassManagementSystem";

    /**
     * Two key strings whose text, "mobile_number" and "otp_code", matches no key in
     * SessionManager.
     */
    class Verification {
        public static final String MOBILE_NUMBER = "mobile_number";
        public static final String OTP_CODE = "otp_code";
    }

    /**
     * Holds string names plus two int ids, 100 and 101, which must stay distinct wherever they are
     * used to tell the two cases apart.
     */
    class PushNotificationConfig {

        public static final String PUSH_NOTIFICATION = "pushNotification";
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String TOPIC_GLOBAL = "global";

        public static final int NOTIFICATION_ID = 100;
        public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    }

    /**
     * Key strings for the main account plus a few default values. Most key texts echo their
     * constant names, but not all: USER_EMAIL is "use_mail" and AUTH_SALT is "user_id". Search
     * stored data by the string, not by the constant name.
     */
    class SessionManager {

        public static final String ACCOUNT_SESSION = "my_account_session";
        public static final String USER_NAME = "user_name";
        public static final String USER_MOBILE = "user_mobile";
        public static final String USER_PASSWORD = "user_password";
        public static final String USER_CODE = "user_code";
        public static final String USER_ACADEMY_NAME = "user_academy_name";
        public static final String USER_ACADEMY_ADDRESS = "user_academy_address";
        public static final String USER_EMAIL = "use_mail";
        public static final String GLIDE_USER_IMAGE_ID = "glide_user_image_id";
        public static final String AUTH_SALT = "user_id";
        public static final String USER_PLAN_NAME = "user_plan_name";
        public static final String USER_PLAN_START_DATE = "user_plan_start_date";
        public static final String USER_PLAN_END_DATE = "user_plan_end_date";
        public static final String ACCOUNT_SESSION_ALERT_1 = "my_account_sessionalert_1";
        public static final String VERSION_CODE = "version_code";
        public static final String VERSION_NAME = "version_name";
        public static final String VERSION_REMARKS = "version_remarks";
        public static final String POST_CACHE = "motivational_post_cache";
        public static final String QUERY_DATA = "query_data";
        public static final String QUERY_FILE_SIZE = "query_file_size";
        public static final String ZIP_FILE_SIZE = "zip_file_size";
        public static final String FCM_REG_ID = "my_fcm_reg_id";
        public static final String DATE_FORMAT = "date_format";
        public static final String COUNTRY_NAME = "country_name";
        public static final String COUNTRY_CODE = "country_code";
        public static final String COUNTRY_CALLING_CODE = "country_calling_code";
        public static final String COUNTRY_CURRENCY = "country_currency";
        public static final String USER_SMS_CHARGES = "user_sms_charges";
        public static final String WHATSAPP = "whatsapp";

        public static final String BACKUP_FOLDER = "backup_folder";
        public static final String BACKUP_FOLDER_DRIVE = "backup_folder_drive";
        public static final String BACKUP_FOLDER_CACHE = "backup_folder_cache_1";
        public static final String BACKUP_DRIVE_DATE = "backup_google_drive_date";

        /**
         * This is a value, not a key. Read as Java date-pattern letters, it gives a four-digit
         * year, two-digit month and two-digit day joined by hyphens. Uppercase MM is month, while
         * lowercase mm would mean minutes.
         */
        public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd";
        public static final String WHATSAPP_DEFAULT = "com.whatsapp";

        public static final String DUAL_SIM = "dual_sim_selection";
        public static final String USER_SMS_BALANCE = "user_sms_balance";
        /**
         * Its key text is "original_user_sms_balance", a separate key from USER_SMS_BALANCE's
         * "user_sms_balance".
         */
        public static final String ORIFINAL_USER_SMS_BALANCE = "original_user_sms_balance";
        public static final String USER_SLIDER_CODE = "user_slider_code";
        /**
         * The only int in this group; every other member of SessionManager is a String.
         */
        public static final int DEAFULT_SIM = 0;

        public static final String USER_LOGIN_COUNTER = "user_login_counter";
        public static final String USER_LOGIN_COUNTER_CHECK = "user_login_counter_check";

        public static final String USER_SENDER_ID = "user_sender_id";
        public static final String SMS_WAY = "sms_way";
        /**
         * These four key texts carry no sms_ prefix ("api_key", "sender_key", "secret_key",
         * "use_type"), unlike SMS_WAY's "sms_way".
         */
        public static final String SMS_API_KEY = "api_key";
        public static final String SMS_SENDER_KEY = "sender_key";
        public static final String SMS_SECRET_KEY = "secret_key";
        public static final String SMS_USE_TYPE = "use_type";
    }

    /**
     * Teacher keys are built by prefixing TEACHER_KEY, e.g. TEACHER_FEES becomes
     * "teacher_account_teacher_fees". Editing TEACHER_KEY renames every derived key at once.
     */
    class TeacherSessionManager {

        /**
         * Written out in full rather than built from TEACHER_KEY, although it begins with the same
         * text. Like GLIDE_TEACHER_IMAGE_ID, it does not follow changes to the prefix.
         */
        public static final String ACCOUNT_SESSION = "teacher_account_teacher_account_session";
        public static final String GLIDE_TEACHER_IMAGE_ID = "glide_teacher_image_id";
        public static final String TEACHER_KEY = "teacher_account_";
        public static final String TEACHER_HOME_WORK = TEACHER_KEY + "teacher_home_work";
        public static final String TEACHER_STUDY_MATERIAL = TEACHER_KEY + "teacher_study_material";
        public static final String TEACHER_ONLINE_EXAM = TEACHER_KEY + "teacher_online_exam";
        public static final String TEACHER_ATTENDANCE = TEACHER_KEY + "teacher_attendance";
        public static final String TEACHER_FEES = TEACHER_KEY + "teacher_fees";
        public static final String TEACHER_EXAM = TEACHER_KEY + "teacher_exam";

        public static final String TEACHER_ID = TEACHER_KEY + "teacher_id";
        public static final String TEACHER_BATCH_NAME = TEACHER_KEY + "teacher_batch_name";
        public static final String TEACHER_BATCH_ID = TEACHER_KEY + "teacher_batch_id";
        public static final String TEACHER_NAME = TEACHER_KEY + "teacher_name";
        public static final String TEACHER_SALARY = TEACHER_KEY + "teacher_salary";
        public static final String TEACHER_SALARY_TYPE = TEACHER_KEY + "teacher_salary_type";
        public static final String TEACHER_QUALIFICATION = TEACHER_KEY + "teacher_qualification";
        public static final String TEACHER_SPECIFICATION = TEACHER_KEY + "teacher_specification";
        public static final String TEACHER_TYPE = TEACHER_KEY + "teacher_type";
        public static final String TEACHER_START_DATE = TEACHER_KEY + "teacher_start_date";
        public static final String TEACHER_MOBILE = TEACHER_KEY + "teacher_mobile";
        public static final String TEACHER_GENDER = TEACHER_KEY + "teacher_gender";
        public static final String TEACHER_GUARDIAN_NAME = TEACHER_KEY + "teacher_guardian_name";
        public static final String TEACHER_ADDRESS = TEACHER_KEY + "teacher_address";
        public static final String TEACHER_ACCESS = TEACHER_KEY + "teacher_access";
        public static final String TEACHER_STATUS = TEACHER_KEY + "teacher_status";
        public static final String TEACHER_ADDED_DATETIME = TEACHER_KEY + "teacher_added_datetime";
    }

    /**
     * Follows the same pattern as TeacherSessionManager, with STUDENT_KEY as the prefix, e.g.
     * STUDENT_DOB becomes "student_account_student_dob". ACCOUNT_SESSION and
     * GLIDE_STUDENT_IMAGE_ID are plain literals.
     */
    class StudentSessionManager {

        public static final String ACCOUNT_SESSION = "student_account_student_account_session";
        public static final String GLIDE_STUDENT_IMAGE_ID = "glide_student_image_id";
        public static final String STUDENT_KEY = "student_account_";
        public static final String STUDENT_ID = STUDENT_KEY + "student_id";
        public static final String STUDENT_BATCH_NAME = STUDENT_KEY + "student_batch_name";
        public static final String STUDENT_BATCH_ID = STUDENT_KEY + "student_batch_id";
        public static final String STUDENT_NAME = STUDENT_KEY + "student_name";
        public static final String STUDENT_FEES = STUDENT_KEY + "student_fees";
        public static final String STUDENT_ROLL_NUMBER = STUDENT_KEY + "student_roll_number";
        public static final String STUDENT_FEES_TYPE = STUDENT_KEY + "student_fees_type";
        /**
         * The constant name is singular, but the key text ends in "student_fees_installments".
         */
        public static final String STUDENT_FEES_INSTALLMENT = STUDENT_KEY + "student_fees_installments";
        public static final String STUDENT_START_DATE = STUDENT_KEY + "student_start_date";
        public static final String STUDENT_END_DATE = STUDENT_KEY + "student_end_date";
        public static final String STUDENT_DOB = STUDENT_KEY + "student_dob";
        public static final String STUDENT_SCHOOL_COLLEGE = STUDENT_KEY + "student_school_college";
        public static final String STUDENT_CLASS_SUBJECT = STUDENT_KEY + "student_class_subject";
        public static final String STUDENT_GUARDIAN_NAME = STUDENT_KEY + "student_guardian_name";
        public static final String STUDENT_MOBILE = STUDENT_KEY + "student_mobile";
        public static final String STUDENT_MOBILE_2 = STUDENT_KEY + "student_mobile_2";
        public static final String STUDENT_GENDER = STUDENT_KEY + "student_gender";
        public static final String STUDENT_ADDRESS = STUDENT_KEY + "student_address";
        public static final String STUDENT_STATUS = STUDENT_KEY + "student_status";
        public static final String STUDENT_ADDED_DATETIME = STUDENT_KEY + "student_added_datetime";

        /**
         * Three generic keys, "student_account_student_field1" through
         * "student_account_student_field3".
         */
        public static final String STUDENT_FIELD1 = STUDENT_KEY + "student_field1";
        public static final String STUDENT_FIELD2 = STUDENT_KEY + "student_field2";
        public static final String STUDENT_FIELD3 = STUDENT_KEY + "student_field3";

    }

    /**
     * Status, payment and fee-plan values stored as text. ACTIVE, INACTIVE and DELETED repeat the
     * literals in Staff and BatchDetail, so String.equals treats values from any of the three
     * classes as the same.
     */
    class Student {
        public static final String STUDENT_ID = "STUDENT_ID";
        public static final String ACTIVE = "ACTIVE";
        public static final String INACTIVE = "INACTIVE";
        public static final String DELETED = "DELETED";

        public static final String PAID = "PAID";
        public static final String PENDING = "PENDING";
        public static final String ADMISSION_FEES_TAKE = "admission_fees_take";
        public static final String ADMISSION_FEES = "admission_fees";

        /**
         * Fee-plan labels contain spaces and mixed case, e.g. "Half Yearly" and "Attendance
         * Basis". An exact string match must keep both.
         */
        public static final String ATTENDANCE_BASIS = "Attendance Basis";
        public static final String COURSE_BASIS = "Course Basis";
        public static final String MONTHLY = "Monthly";
        public static final String BIMONTHLY = "Bimonthly";
        public static final String QUARTERLY = "Quarterly";
        public static final String HALF_YEARLY = "Half Yearly";
        public static final String YEARLY = "Yearly";

        public static final String LAST_DUES = "LAST DUES";

    }

    /**
     * Mirrors Student's status, payment and LAST_DUES values. Its plan labels are only "Daily
     * Wages" and "Monthly", and MONTHLY has the same text as Student.MONTHLY.
     */
    class Staff {
        public static final String STAFF_ID = "STAFF_ID";
        public static final String ACTIVE = "ACTIVE";
        public static final String INACTIVE = "INACTIVE";
        public static final String DELETED = "DELETED";

        public static final String PAID = "PAID";
        public static final String PENDING = "PENDING";

        public static final String DAILY_WAGES = "Daily Wages";
        public static final String MONTHLY = "Monthly";

        public static final String LAST_DUES = "LAST DUES";

    }

    /**
     * Relative directory paths, each starting with "/" and built by appending "/Name" to a parent.
     * For example, EARNING_REPORTS is "/TCMS/Reports/Earning Reports" and STUDENTS_ATTACHMENTS is
     * "/TCMS/Students Pics/Attachments". Several folder names contain spaces.
     */
    class FileManager {

        public static final String MAIN_DIR = "/TCMS";
        public static final String ACADEMY = MAIN_DIR + "/Academy";
        public static final String STUDENTS_PIS = MAIN_DIR + "/Students Pics";
        public static final String STUDENTS_ATTACHMENTS = STUDENTS_PIS + "/Attachments";
        public static final String STAFF_PICS = MAIN_DIR + "/Staff Pics";
        public static final String ENQUIRY_ATTACHMENTS = MAIN_DIR + "/Enquiry_Attach";
        public static final String REPORTS = MAIN_DIR + "/Reports";
        public static final String EARNING_REPORTS = REPORTS + "/Earning Reports";

        public static final String EXPENSE_REPORTS = REPORTS + "/Expense Reports";
        public static final String BACKUP = MAIN_DIR + "/Backup";
        public static final String LOCAL_BACKUP = BACKUP + "/LocalBackup";
        /**
         * Sits directly under MAIN_DIR as "/TCMS/DriveBackup", not under BACKUP as LOCAL_BACKUP
         * does ("/TCMS/Backup/LocalBackup").
         */
        public static final String DRIVE_BACKUP = MAIN_DIR + "/DriveBackup";

    }

    /**
     * Eight row keys, "id_card_row1" through "id_card_row8", numbered from 1 rather than 0.
     */
    class StudentIDCard {

        public static final String CARD_ROW1 = "id_card_row1";
        public static final String CARD_ROW2 = "id_card_row2";
        public static final String CARD_ROW3 = "id_card_row3";
        public static final String CARD_ROW4 = "id_card_row4";
        public static final String CARD_ROW5 = "id_card_row5";
        public static final String CARD_ROW6 = "id_card_row6";
        public static final String CARD_ROW7 = "id_card_row7";
        public static final String CARD_ROW8 = "id_card_row8";

    }

    /**
     * Attendance marks written in title case. NOT_SET is also reused by TakeHomework.
     */
    class TakeAttendance {

        public static final String PRESENT = "Present";
        public static final String ABSENT = "Absent";
        public static final String LEAVE = "Leave";
        public static final String HOLIDAY = "Holiday";
        public static final String NOT_SET = "Not Set";
    }

    class TakeHomework {

        public static final String DONE = "DONE";
        public static final String NOT_DONE = "NOT DONE";
        /**
         * Refers to TakeAttendance.NOT_SET, so both read "Not Set" and change together when that
         * literal is edited.
         */
        public static final String NOT_SET = TakeAttendance.NOT_SET;
    }

    class BatchDetail {

        public static final String ACTIVE = "ACTIVE";
        public static final String INACTIVE = "INACTIVE";
        public static final String DELETED = "DELETED";
    }

    class Enquiry {
        public static final String OPEN = "OPEN";
        public static final String CLOSED = "CLOSED";
    }

    class Income {

        public static final String PAID = "PAID";

        public static final String FEES = "FEES";
        public static final String ID_CARD = "ID CARD";
        public static final String FINE = "FINE";

        public static final String ADMISSION_CHARGES = "ADMISSION CHARGES";
        public static final String OTHER = "OTHER CHARGES";
    }

    /**
     * Statuses here are title case ("Pending"), while Student.PENDING and Staff.PENDING are
     * "PENDING". String.equals is case-sensitive, so these values never match each other.
     */
    class ToDo {

        public static final String OTHER = "OTHER";

        public static final String DEFAULT = "Default";
        public static final String PENDING = "Pending";
        public static final String COMPLETED = "Completed";

        public static final String PERSONAL = "Personal";
        public static final String FEES_COLLECTION = "Fee Collection";
        public static final String TAKE_EXAMS = "Take Exam";
        public static final String WISH_LIST = "Wish List";
    }

}
