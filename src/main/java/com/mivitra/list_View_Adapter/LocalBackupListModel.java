/*
 * Holds one local backup entry as three strings, an id, a name and a date, all stored as given and
 * returned unchanged by the getters.
 */
package com.mivitra.list_View_Adapter;

public class LocalBackupListModel {

    public String backup_id, backup_name, backup_date;

    public LocalBackupListModel (String backup_id, String backup_name, String backup_date){
        this.backup_id = backup_id;
        this.backup_name = backup_name;
        this.backup_date = backup_date;
    }

    public String getBackupID(){
        return this.backup_id;
    }

    public String getBackupName(){
        return this.backup_name;
    }

    public String getBackupDate(){
        return this.backup_date;
    }
}
