/*
 * Holds one enquiry record as six strings: id, name, phone number, subject, status and date. They
 * are set once by the constructor and read through getters. The class is Serializable, so
 * instances can be written with standard Java serialization.
 */
package com.mivitra.list_View_Adapter;

import java.io.Serializable;

public class EnquiryListModel implements Serializable {

    /**
     * The fields are public as well as having getters. The enquiry adapter compares the status
     * string with "OPEN".
     */
    public String enquery_id, enquery_name, enquery_number, enquery_subject, enquery_status, date;

    //Constructor
    public EnquiryListModel(String enquery_id, String enquery_name, String enquery_number, String enquery_subject,
                            String enquery_status, String date){

        this.enquery_id= enquery_id;
       this.enquery_name=enquery_name;
        this.enquery_number =enquery_number;
        this.enquery_subject =enquery_subject;
        this.enquery_status= enquery_status;
        this.date=date;
    }

    public String getEnqueryID(){
        return enquery_id;
    }

    public String getEnqueryName(){
        return enquery_name;
    }

    public String getEnqueryNumber(){
        return enquery_number;
    }

    public String getEnquerySubject(){
        return enquery_subject;
    }

    public String getEnqueryStatus(){
        return enquery_status;
    }

    public String getDate(){
        return date;
    }

}
