/*
 * Holds one cloud backup entry as id, file name, date-time text and size text, which the cloud
 * backup adapter shows without further formatting.
 */
package com.mivitra.list_View_Adapter;

public class CloudBackupListModel {

    public String backup_id;
    public String file_name;
    public String file_date_time;
    public String file_size;


    public CloudBackupListModel(String backup_id, String file_name, String file_date_time, String file_size){
        this.backup_id = backup_id;
        this.file_name = file_name;
        this.file_date_time = file_date_time;
        this.file_size = file_size;

    }

    public String getBackupID() {
        return backup_id;
    }

    public String getFileName() {
        return file_name;
    }

    /**
     * Returns file_date_time, the text shown in the row's date field.
     */
    public String getDateTimeTime() {
        return file_date_time;
    }

    public String getSize() {
        return file_size;
    }


}
