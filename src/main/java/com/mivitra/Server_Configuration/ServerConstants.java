/*
 * Holds the endpoint URLs the app posts to: three base directories plus PHP script paths joined
 * onto them, so moving a server means editing only a base constant. Because the interface extends
 * BaseColumns, anything that implements it also inherits the _ID and _COUNT column names.
 */
package com.mivitra.Server_Configuration;

import android.provider.BaseColumns;

public interface ServerConstants extends BaseColumns {
	public static final String SERVER_ADDRESS = "https://tcms-api.example/API/TCMS_NEW/";

	public static final String STUDENT_API = "https://tcms-api.example/API/TCMS_NEW/STUDENT/";

	public static final String SERVER_BACKUP = "https://tcms-api.example/API/BACKUP/";

	public static final String UPLOAD_DATABASE = SERVER_ADDRESS
			+ "create_database.php";

	public static final String SERVER_STUDENT_DATA = "https://tcms-api.example/API/ACADEMY_DATA/";

	public static final String UPLOAD_BACKUP = SERVER_ADDRESS
			+ "upload_backup.php";

	public static final String TRANSACTION_STATUS = SERVER_ADDRESS
			+ "transaction_status.php";

	public static final String USERS_DATA = SERVER_ADDRESS + "users_data.php";

	public static final String SLIDER_UPDATE = SERVER_ADDRESS
			+ "slider_update.php";

	public static final String MOTIVATIONAL_POST = SERVER_ADDRESS
			+ "motivational_post.php";
	public static final String GENERATE_CHECKSUM = SERVER_ADDRESS
			+ "generateChecksum.php";
	public static final String PLAN_DATA = SERVER_ADDRESS + "tcms_plans.php";
	/**
	 * Unlike the other scripts, this one is built on the student API base rather than
	 * SERVER_ADDRESS. FamilyStudentList sends both its family-list request and its student login
	 * here.
	 */
	public static final String STUDENT_DATA = STUDENT_API
			+ "student_data_go.php";
	public static final String SMS_VERIFICATION = SERVER_ADDRESS
			+ "sms_verification.php";

}
