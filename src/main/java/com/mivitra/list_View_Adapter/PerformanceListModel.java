/*
 * Holds one performance rating record as seven strings, which PerformanceViewAdapter shows as an
 * ID, a star bar and a date.
 */
package com.mivitra.list_View_Adapter;

public class PerformanceListModel {
    /**
     * total_rating must be text that Float.parseFloat accepts, since the adapter parses it.
     */
    public String performance_id, total_rating, bevaviour,intelligence,punctuality,task_completion,rating_date;

    /**
     * Arguments come as ID, total, behaviour, intelligence, punctuality, task completion, date.
     * The assignments below are in a different order, but each value lands in its matching field.
     */
    public PerformanceListModel(String performance_id, String total_rating, String bevaviour, String intelligence, String punctuality, String task_completion, String rating_date) {
        this.performance_id = performance_id;
        this.total_rating = total_rating;
        this.rating_date = rating_date;
        this.bevaviour=bevaviour;
        this.intelligence=intelligence;
        this.punctuality=punctuality;
        this.task_completion=task_completion;
    }

    public String getBehaviour()
    {
        return bevaviour;
    }

    public String getIntelligence()
    {
        return intelligence;
    }

    public String getPerformanceID() {
        return performance_id;
    }

    public String getPunctuality() {
        return punctuality;
    }

    public String getRatingDate() {
        return rating_date;
    }

    public String getTaskCompletion() {
        return task_completion;
    }

    public String getTotalRating() {
        return total_rating;
    }
}
