/*
 * Pairs a month label with a counter kept as text, for one action-bar spinner entry. The int
 * constructor stores the counter's decimal string (5 becomes "5"), and the label-only constructor
 * starts the counter at "0".
 */
package com.zallelia.android.comptadroid.models;

public class ActionbarSpinnerModel {

    private String monthName;
    private String counter;

    public ActionbarSpinnerModel(String monthName, int counter){
        setMonthName(monthName);
        setCounter(Integer.toString(counter));
    }

    public ActionbarSpinnerModel(String monthName){
        setMonthName(monthName);
        setCounter("0");
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

}
