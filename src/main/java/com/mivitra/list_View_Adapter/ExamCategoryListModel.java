/*
 * Holds one exam category as four strings: id, name, batches and status. They are set through the
 * constructor and read through getters.
 */
package com.mivitra.list_View_Adapter;

public class ExamCategoryListModel {

    /**
     * The constructor takes the id first and the name second. The category adapter filters on the
     * name and compares the status with "INACTIVE".
     */
    public String category_name, category_id, category_batches, category_status;

    //Constructor
    public ExamCategoryListModel(String category_id, String category_name, String category_batches, String category_status){

        this.category_id= category_id;
        this.category_name=category_name;
        this.category_batches =category_batches;
        this.category_status =category_status;
    }

    public String getCategoryID(){
        return category_id;
    }

    public String getCategoryBatches(){
        return category_batches;
    }

    public String getCategoryStatus(){
        return category_status;
    }

    public String getCategoryName(){
        return category_name;
    }
}
