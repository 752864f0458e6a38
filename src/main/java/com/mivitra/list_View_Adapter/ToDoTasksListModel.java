/*
 * Carries one to-do task as eight strings set in constructor order. getTaskDate and getTaskTime
 * return `due_date` and `due_time`. The fields are public with no setters, so callers can also
 * write them directly.
 */
package com.mivitra.list_View_Adapter;

public class ToDoTasksListModel {

	public String task_id,task_name,task_remarks,due_date,due_time,repeat,type,priority;
	
	public ToDoTasksListModel(
			String task_id, String task_name,String task_remarks, String due_date,String due_time, String repeat, String type, 
			String priority){
		this.task_id = task_id;
		this.task_name = task_name;
		this.task_remarks = task_remarks;
		this.due_date = due_date;
		this.due_time = due_time;
		this.repeat = repeat;
		this.type = type;
		this.priority = priority;
	}
	
	public String getPriority() {
		return priority;
	}
	public String getRepeat() {
		return repeat;
	}
	public String getTaskDate() {
		return due_date;
	}
	public String getTaskID() {
		return task_id;
	}
	public String getTaskName() {
		return task_name;
	}
	public String getTaskRemarks() {
		return task_remarks;
	}
	public String getTaskTime() {
		return due_time;
	}
	public String getType() {
		return type;
	}

	
}
