/*
 * Holds one study material's id, URL, description, type and extra data as strings.
 * StudyMaterialListViewAdapter shows the section named by the type and searches the description.
 */
package com.mivitra.list_View_Adapter;

public class StudyMaterialListModel {

    public String material_id,material_url,material_desc,material_type, material_data;

    /**
     * Keeps the arguments as given. The adapter compares the type exactly against FILE, YOUTUBE
     * and URL.
     */
    public StudyMaterialListModel(String _material_id, String _material_url, String _material_desc, String _material_type, String _material_data)
    {
        this.material_id=_material_id;
        this.material_url=_material_url;
        this.material_desc=_material_desc;
        this.material_type=_material_type;
        this.material_data=_material_data;

    }

    public String getMaterialID()
    {
        return material_id;
    }

    public String getMaterialURL()
    {
        return material_url;
    }

    public String getMaterialDesc()
    {
        return material_desc;
    }

    public String getMaterialType()
    {
        return material_type;
    }
    public String getMaterialData()
    {
        return material_data;
    }

}
