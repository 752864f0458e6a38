CREATE TABLE batch_details (
batch_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
batch_name TEXT,
batch_time TEXT,
batch_status TEXT,
batch_teacher TEXT DEFAULT 'NA'
);

CREATE TABLE student_profile (
student_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
student_roll_number TEXT DEFAULT '',
student_name TEXT,
student_guardian_name TEXT,
student_dob TEXT DEFAULT '',
student_mobile TEXT,
student_mobile_2 TEXT DEFAULT '',
student_address TEXT,
student_gender TEXT,
student_batch_id TEXT,
student_batch_name TEXT,
student_fees_type TEXT DEFAULT 'Monthly',
student_fees TEXT,
student_fees_installments TEXT DEFAULT '',
student_class_subject TEXT,
student_school_college TEXT,
student_status TEXT,
student_field1 TEXT DEFAULT '',
student_field2 TEXT DEFAULT '',
student_field3 TEXT DEFAULT '',
student_start_date TEXT,
student_end_date TEXT DEFAULT '',
student_added_datetime DATETIME
);

CREATE TABLE attendance_register (
attendance_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
student_id TEXT,
student_name TEXT,
batch_id TEXT,
batch_name TEXT,
status TEXT,
date DATE,
time TEXT,
added_datetime DATETIME
);

CREATE TABLE fees_register (
fees_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
student_id TEXT,
student_name TEXT,
batch_id TEXT,
batch_name TEXT,
fees_from_date DATE,
fees_to_date DATE,
fees_amount TEXT,
amount TEXT,
discount TEXT,
payment_mode TEXT DEFAULT 'CASH',
remarks TEXT DEFAULT '',
added_datetime DATETIME
);

CREATE TABLE performance_register (
performance_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
student_id TEXT,
student_name TEXT,
batch_id TEXT,
batch_name TEXT,
behaviour TEXT,
intelligence TEXT,
punctuality TEXT,
task_completion TEXT,
total_rating TEXT,
date DATE,
added_datetime DATETIME
);

CREATE TABLE expense_category (
expense_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
expense_name TEXT,
expense_remarks TEXT,
expense_frequency TEXT,
expense_start_date TEXT,
expense_time TEXT,
expense_week_sun TEXT,
expense_week_mon TEXT,
expense_week_tue TEXT,
expense_week_wed TEXT,
expense_week_thus TEXT,
expense_week_fri TEXT,
expense_week_sat TEXT,
expense_add_datetime DATETIME,
expense_last_notifi TEXT
);

CREATE TABLE expense_details (
expense_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
expense_name TEXT,
expense_category_id TEXT,
expense_category_name TEXT,
expense_amount TEXT,
expense_date DATE,
expense_remarks TEXT,
expense_add_datetime DATETIME
);

CREATE TABLE expense_alerts (
expense_alert_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
expense_alert_name TEXT,
expense_alert_remarks TEXT,
expense_alert_frequency TEXT,
expense_alert_date TEXT,
expense_alert_time TEXT,
expense_alert_datetime DATETIME
);

CREATE TABLE exam_register (
exam_id INTEGER PRIMARY KEY AUTOINCREMENT,
student_id TEXT,
student_name TEXT,
batch_id TEXT,
batch_name TEXT,
exam_topic TEXT,
exam_marks TEXT,
exam_max_marks TEXT,
exam_date DATE,
exam_remarks TEXT,
added_datetime DATETIME
);

CREATE TABLE enquiry_register (
enquiry_id INTEGER PRIMARY KEY AUTOINCREMENT,
student_name TEXT,
student_mobile TEXT,
student_address TEXT,
enquiry_topic TEXT,
enquiry_reference TEXT,
enquiry_comments TEXT,
enquiry_date DATE,
enquiry_status TEXT,
added_datetime DATETIME,
enquiry_category TEXT DEFAULT 'Not Applicable',
next_followup_date TEXT DEFAULT ''
);

CREATE TABLE enquiry_conversation (
conversation_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
enquiry_id TEXT,
message TEXT,
message_type TEXT DEFAULT 'TEXT',
message_from TEXT DEFAULT 'ADMIN',
added_datetime DATETIME
);

CREATE TABLE staff_profile (
staff_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
staff_name TEXT,
staff_guardian_name TEXT,
staff_mobile TEXT,
staff_address TEXT,
staff_gender TEXT,
staff_type TEXT,
staff_salary_type TEXT DEFAULT 'Monthly',
staff_salary TEXT,
staff_start_date TEXT,
staff_specialisation TEXT,
staff_qualification TEXT,
staff_status TEXT,
staff_added_datetime DATETIME,
staff_access TEXT DEFAULT ''
);

CREATE TABLE staff_attendance_register (
attendance_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
staff_id TEXT,
staff_name TEXT,
status TEXT,
date DATE,
time TEXT,
added_datetime DATETIME
);

CREATE TABLE salary_register (
salary_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
staff_id TEXT,
staff_name TEXT,
salary_type TEXT,
salary_from_date DATE,
salary_to_date DATE,
salary_amount TEXT,
amount TEXT,
deduction TEXT,
payment_mode TEXT DEFAULT 'CASH',
remarks TEXT DEFAULT '',
added_datetime DATETIME
);

CREATE TABLE income_details (
income_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
income_name TEXT,
income_category_name TEXT,
income_amount TEXT,
income_remarks TEXT,
income_transaction_type TEXT,
income_date TEXT,
income_add_datetime DATETIME
);

CREATE TABLE to_do_task (
to_do_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
to_do_name TEXT,
to_do_remarks TEXT,
to_do_priority TEXT,
to_do_frequency TEXT,
to_do_date TEXT,
to_do_time TEXT,
to_do_type TEXT,
to_do_status TEXT,
to_do_datetime DATETIME
);

CREATE TABLE installment_preset (
installment_preset_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
installment_preset_name TEXT,
installments TEXT,
installment_preset_status TEXT,
installment_preset_datetime DATETIME
);

CREATE TABLE homework_register (
homework_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
student_id TEXT,
student_name TEXT,
batch_id TEXT,
batch_name TEXT,
status TEXT,
date DATE,
time TEXT,
added_datetime DATETIME
);
