/*
 * Carries six strings for one expense row, fixed at construction and returned by plain getters for
 * ExpenseListViewAdapter to display and search by name.
 */
package com.mivitra.list_View_Adapter;

public class ExpenseListModel
{
    public String expense_id,expense_name,expense_remarks,expense_category,expense_amount,date;

    /**
     * Amount comes fourth and category fifth here, the reverse of the field list, so a call
     * written in field order would swap those two values.
     */
    public ExpenseListModel(String expense_id, String expense_name, String expense_remarks, String expense_amount, String expense_category, String date)
    {
        this.expense_id = expense_id;
        this.expense_name = expense_name;
        this.expense_remarks = expense_remarks;
        this.expense_amount = expense_amount;
        this.expense_category = expense_category;
        this.date = date;
    }

    public String getCategory()
    {
        return this.expense_category;
    }

    public String getDate()
    {
        return this.date;
    }

    public String getExpenseAmount()
    {
        return this.expense_amount;
    }

    public String getExpenseID()
    {
        return this.expense_id;
    }

    public String getExpenseName()
    {
        return this.expense_name;
    }

    public String getExpenseRemarks()
    {
        return this.expense_remarks;
    }
}
