/*
 * Groups four strings for one family row, namely parent, address, mobile and admission, which
 * FamilyListViewAdapter shows and searches.
 */
package com.mivitra.list_View_Adapter;

public class FamilyListModel
{
    /**
     * family_admission is shown in the total-admission column but is not one of the fields the
     * family search checks.
     */
    public String family_parent,family_address,family_mobile,family_admission;

    public FamilyListModel(String family_parent, String family_address, String family_mobile, String family_admission)
    {
        this.family_parent = family_parent;
        this.family_address = family_address;
        this.family_mobile = family_mobile;
        this.family_admission = family_admission;
    }

    public String getAddress()
    {
        return this.family_address;
    }

    public String getAdmission()
    {
        return this.family_admission;
    }

    public String getMobile()
    {
        return this.family_mobile;
    }

    public String getParentName()
    {
        return this.family_parent;
    }
}
