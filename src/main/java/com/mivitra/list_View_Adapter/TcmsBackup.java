/*
 * Holds one backup entry: its Drive id, last modified date and size. Plain getters and setters
 * expose the fields, and nothing checks the values, so nulls pass through as given.
 */
package com.mivitra.list_View_Adapter;

import com.google.android.gms.drive.DriveId;

import java.util.Date;

public class TcmsBackup {
	
	public DriveId driveId;
	public Date modifiedDate;
	public long backupSize;
	
	 public TcmsBackup(DriveId driveId,Date modifiedDate,long backupSize){
	  this.driveId = driveId;
    this.modifiedDate = modifiedDate;
    this.backupSize = backupSize;
	 }

  public long getBackupSize() {
    return backupSize;
  }

  public DriveId getDriveId() {
    return driveId;
  }

  public Date getModifiedDate() {
    return modifiedDate;
  }
  
	public void setBackupSize(long backupSize) {
    this.backupSize = backupSize;
  }
	
	public void setDriveId(DriveId driveId) {
    this.driveId = driveId;
  }
	
	public void setModifiedDate(Date modifiedDate) {
    this.modifiedDate = modifiedDate;
  }
	
}
