/*
 * Holds three strings for one row of the expense category list, set once by the constructor and
 * returned unchanged by the getters; the adapter shows them as id, name and frequency.
 */
package com.mivitra.list_View_Adapter;

public class ExpenseCategoryListModel
{
    public String medicine_id,medicine_name,medicine_strength;

    public ExpenseCategoryListModel(String medicine_id, String medicine_name, String medicine_strength)
    {
        this.medicine_id = medicine_id;
        this.medicine_name = medicine_name;
        this.medicine_strength = medicine_strength;
    }

    public String getMedicineID()
    {
        return this.medicine_id;
    }

    public String getMedicineName()
    {
        return this.medicine_name;
    }

    public String getMedicineStrength()
    {
        return this.medicine_strength;
    }
}
