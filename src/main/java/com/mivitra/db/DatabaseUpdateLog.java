/*
 * Holds, grouped by schema version, the SQL statements that DatabaseHelper.onUpgrade runs to bring
 * an older database up to the current version. Each nested class holds the ALTER, CREATE and
 * INSERT strings that its version adds. onUpgrade executes a class's strings only when the stored
 * version is below that class's number, in the order it lists them. Most changes add columns with
 * defaults or create new tables, and the version 10 class also copies existing fee rows into a new
 * income table.
 */
package com.mivitra.db;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns adds its _ID and _COUNT column-name constants; the nested classes are
 * implicitly public and static, as member classes of an interface are.
 */
public interface DatabaseUpdateLog extends BaseColumns {


    class Version4 {
        /**
         * SQLite fills the new column of every existing row with the DEFAULT, so existing batches
         * read 'NA' rather than null.
         */
        public static final String DATABASE_ALTER_BATCH_1 = "ALTER TABLE batch_details ADD COLUMN batch_teacher TEXT DEFAULT 'NA';";
    }

    class Version5 {
        /**
         * The empty-string default lets existing students read '' for the date of birth instead of
         * null.
         */
        public static final String DATABASE_ALTER_STUDENT_PROFILE_1 = "ALTER TABLE student_profile ADD COLUMN student_dob TEXT DEFAULT '';";
        /**
         * SQLite reads type names case-insensitively, so Text gives TEXT affinity. DATE and
         * DATETIME are not SQLite types and give NUMERIC affinity, under which a date string that
         * does not parse as a number is kept as text.
         */
        public static final String DATABASE_CREATE_EXAM_REGSTER_1 = "CREATE TABLE exam_register(exam_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_id Text," +
                "student_name Text," +
                "batch_id Text," +
                "batch_name Text," +
                "exam_topic Text," +
                "exam_marks Text," +
                "exam_max_marks Text," +
                "exam_date DATE," +
                "exam_remarks Text," +
                "added_datetime DATETIME" +
                ");";
    }

    class Version6 {
        /**
         * Uses the same column conventions as exam_register; Version12 later adds two columns to
         * this table.
         */
        public static final String DATABASE_CREATE_ENQUERY_REGSTER_1 = "CREATE TABLE enquiry_register(enquiry_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "student_name Text," +
                "student_mobile Text," +
                "student_address Text," +
                "enquiry_topic Text," +
                "enquiry_reference Text," +
                "enquiry_comments Text," +
                "enquiry_date DATE," +
                "enquiry_status Text," +
                "added_datetime DATETIME" +
                ");";
    }

    class Version7 {
        /**
         * Existing students default to the Monthly fee type.
         */
        public static final String DATABASE_ALTER_STUDENT_PROFILE_1 = "ALTER TABLE student_profile ADD COLUMN student_fees_type TEXT DEFAULT 'Monthly';";
        public static final String DATABASE_ALTER_STUDENT_PROFILE_2 = "ALTER TABLE student_profile ADD COLUMN student_end_date TEXT DEFAULT '';";
    }

    class Version8 {
        public static final String DATABASE_ALTER_STUDENT_PROFILE_1 = "ALTER TABLE student_profile ADD COLUMN student_mobile_2 TEXT DEFAULT '';";
        /**
         * Existing fee rows become CASH payments. The Version10 income copy reads this column, so
         * this block has to run before it.
         */
        public static final String DATABASE_ALTER_FEES_REGISTER_1 = "ALTER TABLE fees_register ADD COLUMN payment_mode TEXT DEFAULT 'CASH';";
        public static final String DATABASE_ALTER_FEES_REGISTER_2 = "ALTER TABLE fees_register ADD COLUMN remarks TEXT DEFAULT '';";
    }

    class Version9 {
        public static final String DATABASE_CREATE_STAFF_PROFILE_1 = "CREATE TABLE \"staff_profile\" (" +
                "\"staff_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "\"staff_name\"  TEXT, " +
                "\"staff_guardian_name\"  TEXT, " +
                "\"staff_mobile\"  TEXT, " +
                "\"staff_address\"    TEXT, " +
                "\"staff_gender\"    TEXT, " +
                "\"staff_type\"    TEXT, " +
                "\"staff_salary_type\"    TEXT DEFAULT 'Monthly', " +
                "\"staff_salary\"    TEXT, " +
                "\"staff_start_date\"    TEXT, " +
                "\"staff_specialisation\"    TEXT, " +
                "\"staff_qualification\"    TEXT, " +
                "\"staff_status\"    TEXT, " +
                "\"staff_added_datetime\"    DATETIME " +
                ");";

        /**
         * The embedded \n characters are only whitespace to SQLite; staff_id links to
         * staff_profile by value alone, with no REFERENCES clause.
         */
        public static final String DATABASE_CREATE_STAFF_ATTENDANCE_PROFILE_1 = "CREATE TABLE \"staff_attendance_register\" (\n" +
                "\"attendance_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"staff_id\"  TEXT,\n" +
                "\"staff_name\"  TEXT,\n" +
                "\"status\"    TEXT,\n" +
                "\"date\"    DATE,\n" +
                "\"time\"    TEXT,\n" +
                "\"added_datetime\"    DATETIME\n" +
                ");";

        /**
         * payment_mode and remarks get the same defaults that Version8 gives fees_register.
         */
        public static final String DATABASE_CREATE_SALARY_REGISTER_1 = "CREATE TABLE \"salary_register\" (\n" +
                "\"salary_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"staff_id\"  TEXT,\n" +
                "\"staff_name\"  TEXT,\n" +
                "\"salary_type\"    TEXT,\n" +
                "\"salary_from_date\"    DATE,\n" +
                "\"salary_to_date\"    DATE,\n" +
                "\"salary_amount\"    TEXT,\n" +
                "\"amount\"    TEXT,\n" +
                "\"deduction\"    TEXT,\n" +
                "\"payment_mode\"    TEXT DEFAULT 'CASH',\n" +
                "\"remarks\"    TEXT DEFAULT '',\n" +
                "\"added_datetime\"    DATETIME\n" +
                ");";
    }

    class Version10 {
        /**
         * onUpgrade runs this create before the insert below fills the table.
         */
        public static final String DATABASE_CREATE_INCOME_DETAILS_1 = "CREATE TABLE \"income_details\" (\n" +
                "\"income_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"income_name\"  TEXT,\n" +
                "\"income_category_name\"  TEXT,\n" +
                "\"income_amount\"  TEXT,\n" +
                "\"income_remarks\"  TEXT,\n" +
                "\"income_transaction_type\"  TEXT,\n" +
                "\"income_date\"    TEXT,\n" +
                "\"income_add_datetime\"    DATETIME\n" +
                ");";

        /**
         * Stand-alone task table with no link to other tables; date and time are kept as separate
         * TEXT columns.
         */
        public static final String DATABASE_CREATE_TO_DO_TASK_1 = "CREATE TABLE \"to_do_task\" (\n" +
                "\"to_do_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"to_do_name\"  TEXT,\n" +
                "\"to_do_remarks\"  TEXT,\n" +
                "\"to_do_priority\"  TEXT,\n" +
                "\"to_do_frequency\"  TEXT,\n" +
                "\"to_do_date\"    TEXT,\n" +
                "\"to_do_time\"    TEXT,\n" +
                "\"to_do_type\"    TEXT,\n" +
                "\"to_do_status\"    TEXT,\n" +
                "\"to_do_datetime\"    DATETIME\n" +
                ");";


        /**
         * Copies each fees_register row once into income_details. student_name becomes the income
         * name, FEES the category, amount minus discount the amount, PAID the remarks and
         * payment_mode the transaction type, and income_date keeps only the date part of
         * added_datetime. A fee of 500 with a discount of 50 gives 450, stored as the text '450'
         * under the TEXT affinity of income_amount. Only rows present at upgrade time are copied.
         */
        public static final String DATABASE_INSERT_DATA_INCOME_DETAILS_1 = "INSERT INTO income_details " +
                "(income_name,income_category_name,income_amount,income_remarks,income_transaction_type,income_date,income_add_datetime) " +
                "SELECT " +
                "student_name, " +
                "'FEES', " +
                "amount-discount, " +
                "'PAID', " +
                "payment_mode, " +
                "date(added_datetime) , " +
                "added_datetime " +
                "FROM fees_register";
    }

    class Version11 {
        /**
         * Each of the four columns gets its own ALTER because SQLite's ALTER TABLE adds one column
         * per statement.
         */
        public static final String DATABASE_ALTER_STUDENT_PROFILE_1 = "ALTER TABLE student_profile ADD COLUMN student_roll_number TEXT DEFAULT '';";
        public static final String DATABASE_ALTER_STUDENT_PROFILE_2 = "ALTER TABLE student_profile ADD COLUMN student_field1 TEXT DEFAULT '';";
        public static final String DATABASE_ALTER_STUDENT_PROFILE_3 = "ALTER TABLE student_profile ADD COLUMN student_field2 TEXT DEFAULT '';";
        public static final String DATABASE_ALTER_STUDENT_PROFILE_4 = "ALTER TABLE student_profile ADD COLUMN student_field3 TEXT DEFAULT '';";
    }

    class Version12 {
        /**
         * Existing enquiries get the category 'Not Applicable' and an empty follow-up date.
         */
        public static final String DATABASE_ALTER_ENQUIRY_1 = "ALTER TABLE enquiry_register ADD COLUMN enquiry_category TEXT DEFAULT 'Not Applicable';";
        public static final String DATABASE_ALTER_ENQUIRY_2 = "ALTER TABLE enquiry_register ADD COLUMN next_followup_date TEXT DEFAULT '';";
        /**
         * Messages point to enquiry_register through enquiry_id stored as TEXT, and new messages
         * default to type TEXT from ADMIN; EnquiryConversationRegisterDbAdapter reads and writes
         * this table.
         */
        public static final String DATABASE_CREATE_ENQUIRY_CONVERSATION = "CREATE TABLE \"enquiry_conversation\" (\n" +
                "\"conversation_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"enquiry_id\"  TEXT,\n" +
                "\"message\"    TEXT,\n" +
                "\"message_type\"    TEXT DEFAULT 'TEXT',\n" +
                "\"message_from\"    TEXT DEFAULT 'ADMIN',\n" +
                "\"added_datetime\"    DATETIME\n" +
                ");";
    }

    class Version13 {
        /**
         * Existing students start with an empty installments value.
         */
        public static final String DATABASE_ALTER_STUDENT_PROFILE_1 = "ALTER TABLE student_profile ADD COLUMN student_fees_installments TEXT DEFAULT '';";
    }

    class Version14 {
        /**
         * Stores preset installment plans, with the installments themselves held in one TEXT
         * column.
         */
        public static final String DATABASE_CREATE_INSTALLMENT_PRESET_1 = "CREATE TABLE \"installment_preset\" (\n" +
                "\"installment_preset_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"installment_preset_name\"  TEXT,\n" +
                "\"installments\"  TEXT,\n" +
                "\"installment_preset_status\"    TEXT,\n" +
                "\"installment_preset_datetime\"    DATETIME\n" +
                ");";

        /**
         * Uses the same row layout as staff_attendance_register, keyed by student and batch
         * instead of staff.
         */
        public static final String DATABASE_CREATE_HOMEWORK_REGISTER_1 = "CREATE TABLE \"homework_register\" (\n" +
                "\"homework_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "\"student_id\"  TEXT,\n" +
                "\"student_name\"  TEXT,\n" +
                "\"batch_id\"  TEXT,\n" +
                "\"batch_name\"    TEXT,\n" +
                "\"status\"    TEXT,\n" +
                "\"date\"    DATE,\n" +
                "\"time\"    TEXT,\n" +
                "\"added_datetime\"    DATETIME\n" +
                ");";
    }

    class Version15 {
        /**
         * Alters staff_profile, so it depends on the version 9 table; existing staff get an empty
         * access value.
         */
        public static final String DATABASE_ALTER_STAFF_1 = "ALTER TABLE staff_profile ADD COLUMN staff_access TEXT DEFAULT '';";
    }
}
