/*
 * Defines bracketed placeholder tokens and, for each kind of message, a heading, a hint listing
 * its tokens, a default template and two key strings. Every nested class has the same five
 * members. DEFAULT_SMS is written with the tokens declared at the top. SMS_ENABLE's text is always
 * SMS_KEY's text followed by "_enable", though each is spelled out as its own literal rather than
 * derived, so both must be edited together to keep that pairing.
 */
package com.mivitra.tuitionclassmanagementsystem;

import android.provider.BaseColumns;

/**
 * As in PreferencesConstants, extending BaseColumns makes _ID and _COUNT visible, and each field
 * here is implicitly public, static and final.
 */
public interface PreferencesCustomSms extends BaseColumns {

    /**
     * Same text as PreferencesConstants.APP_MAIN_PREF, kept as a separate literal.
     */
    String APP_MAIN_PREF = "TuitionClassManagementSystem";

    // Placeholders replaced in the SMS templates
    String STUDENT_NAME = "[STUDENT_NAME]";
    String STAFF_NAME = "[STAFF_NAME]";
    String BATCH_NAME = "[BATCH_NAME]";
    String ACADEMY_NAME = "[ACADEMY_NAME]";
    String DATE = "[DATE]";
    /**
     * The constant is named ATTENDANCE_STATUS, but its token text is "[STATUS]", which is the form
     * the hints and templates below use.
     */
    String ATTENDANCE_STATUS = "[STATUS]";
    String FEES_AMOUNT = "[FEES_AMOUNT]";
    String FEES_MONTHS = "[FEES_MONTHS]";
    String SALARY_AMOUNT = "[SALARY_AMOUNT]";
    String EXAM_TOPIC = "[EXAM_TOPIC]";
    String MARKS = "[MARKS]";
    String MAX_MARKS = "[MAX_MARKS]";
    String REMARKS = "[REMARKS]";
    String ENQUIRY_TOPIC = "[ENQUIRY_TOPIC]";

    class RegistrationSms {
        public static final String HEADING = "Student Registration SMS";
        /**
         * Each HINT uses "\n" to put one token per line, the token first and then what it stands
         * for.
         */
        public static final String HINT = "[STUDENT_NAME] for student name\n[ACADEMY_NAME] for academy name\n[DATE] for registration date";
        /**
         * Uses three tokens whose text matches the constants above exactly: [STUDENT_NAME],
         * [ACADEMY_NAME] and [DATE]. A token spelled differently would stay in the message as
         * literal text.
         */
        public static final String DEFAULT_SMS = "[STUDENT_NAME] is registered successfully with [ACADEMY_NAME] on date [DATE]";
        public static final String SMS_KEY = "registration_sms";
        public static final String SMS_ENABLE = "registration_sms_enable";
    }

    class StaffAttendanceSms {
        public static final String HEADING = "Staff Attendance SMS";
        public static final String HINT = "[STAFF_NAME] for student name\n[ACADEMY_NAME] for academy name\n[STATUS] for present/absent\n[DATE] for attendance date";
        public static final String DEFAULT_SMS = "Staff : [STAFF_NAME] is [STATUS] on [ACADEMY_NAME] Date : [DATE]";
        public static final String SMS_KEY = "staff_attendance_sms";
        public static final String SMS_ENABLE = "staff_attendance_sms_enable";
    }

    class AttendanceSms {
        public static final String HEADING = "Attendance SMS";
        public static final String HINT = "[STUDENT_NAME] for student name\n[BATCH_NAME] for batch name\n[ACADEMY_NAME] for academy name\n[STATUS] for present/absent\n[DATE] for attendance date";
        public static final String DEFAULT_SMS = "Student : [STUDENT_NAME]([BATCH_NAME]) is [STATUS] on [ACADEMY_NAME] Date : [DATE]";
        public static final String SMS_KEY = "attendance_sms";
        public static final String SMS_ENABLE = "attendance_sms_enable";
    }

    class FeeReminderSms {
        public static final String HEADING = "Fee Reminder SMS";
        public static final String HINT = "[STUDENT_NAME] for student name\n[BATCH_NAME] for batch name\n[ACADEMY_NAME] for academy name\n[FEES_AMOUNT] for amount\n[FEES_MONTHS] for months";
        /**
         * The template places "Rs." before [FEES_AMOUNT], so the substituted amount follows that
         * currency prefix. [FEES_MONTHS] sits before "month(s)", e.g. "2 month(s)" once replaced.
         */
        public static final String DEFAULT_SMS = "Gentle Fee Reminder. A fee of Rs. [FEES_AMOUNT] of [FEES_MONTHS] month(s) is pending for [STUDENT_NAME] ([BATCH_NAME]). Kindly clear your dues by time. Thanks and Regards [ACADEMY_NAME]";
        public static final String SMS_KEY = "fee_reminder_sms";
        public static final String SMS_ENABLE = "fee_reminder_sms_enable";
    }

    class FeeReceiptSms {
        public static final String HEADING = "Fee Receipt SMS";
        public static final String HINT = "[STUDENT_NAME] for student name\n[BATCH_NAME] for batch name\n[ACADEMY_NAME] for academy name\n[FEES_AMOUNT] for amount\n[DATE] for payment date";
        public static final String DEFAULT_SMS = "Fees Rs. [FEES_AMOUNT] received from [STUDENT_NAME]([BATCH_NAME]) on date : [DATE]. Thanks and Regards [ACADEMY_NAME]";
        public static final String SMS_KEY = "fee_receipt_sms";
        public static final String SMS_ENABLE = "fee_receipt_sms_enable";
    }

    class SalarySms {
        public static final String HEADING = "Salary SMS";
        public static final String HINT = "[STAFF_NAME] for Staff Name\n[ACADEMY_NAME] for academy name\n[SALARY_AMOUNT] for amount\n[DATE] for payment date";
        public static final String DEFAULT_SMS = "Salary Rs. [SALARY_AMOUNT] credit to [STAFF_NAME] on date : [DATE]. Thanks and Regards [ACADEMY_NAME]";
        public static final String SMS_KEY = "salary_sms";
        public static final String SMS_ENABLE = "salary_sms_enable";
    }

    class ExamDataSms {
        public static final String HEADING = "Exam Marks SMS";
        /**
         * The hint lists eight tokens, including [REMARKS], while the DEFAULT_SMS below uses seven
         * of them.
         */
        public static final String HINT = "[STUDENT_NAME] for student name\n[BATCH_NAME] for batch name\n[ACADEMY_NAME] for academy name\n[EXAM_TOPIC] for exam topic\n[MARKS] for obtained marks\n[MAX_MARKS] for maximum marks\n[REMARKS] for remarks\n[DATE] for exam date";
        /**
         * Spreads the tokens over four lines. "[MARKS]/[MAX_MARKS]" renders as obtained over
         * maximum, e.g. "45/50" once both are replaced.
         */
        public static final String DEFAULT_SMS = "[ACADEMY_NAME]\nStudent Name : [STUDENT_NAME]([BATCH_NAME])\nTopic : [EXAM_TOPIC]\nResult : [MARKS]/[MAX_MARKS] on [DATE]";
        public static final String SMS_KEY = "exam_data_sms";
        public static final String SMS_ENABLE = "exam_data_sms_enable";
    }

    class EnquiryAddSms {
        public static final String HEADING = "Enquiry Registered SMS";
        public static final String HINT = "[STUDENT_NAME] for student name\n[ACADEMY_NAME] for academy name\n[ENQUIRY_TOPIC] for enquiry topic\n[DATE] for enquiry date";
        public static final String DEFAULT_SMS = "Welcome [STUDENT_NAME] to [ACADEMY_NAME]\nYou came to our academy enquiry for [ENQUIRY_TOPIC] on [DATE]";
        public static final String SMS_KEY = "enquiry_add_sms";
        public static final String SMS_ENABLE = "enquiry_add_sms_enable";
    }

    class BirthDaySms {
        public static final String HEADING = "Birthday Wishes SMS";
        public static final String HINT = "[STUDENT_NAME] for student name\n[ACADEMY_NAME] for academy name";
        /**
         * Uses only the two tokens named in its hint. "You’ve" contains a typographic apostrophe
         * (U+2019), not the ASCII one.
         */
        public static final String DEFAULT_SMS = "Dear [STUDENT_NAME] on your special day\nI want you to know\nYou’ve made me proud in every way\nAnd you will where ever you go\nHappy Birthday\nFrom : [ACADEMY_NAME]";
        public static final String SMS_KEY = "birthday_sms";
        public static final String SMS_ENABLE = "birthday_sms_enable";
    }

    class BroadcastSMS {
        public static final String HEADING = "Broadcast SMS";
        /**
         * Offers three tokens: student, batch and academy name.
         */
        public static final String HINT = "[STUDENT_NAME] for student name\n[BATCH_NAME] for batch name\n[ACADEMY_NAME] for academy name";
        public static final String DEFAULT_SMS = "";
        public static final String SMS_KEY = "broadcast_sms";
        public static final String SMS_ENABLE = "broadcast_sms_enable";
    }
}
