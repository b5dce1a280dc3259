/*
 * Mutable record for one library branch. Its contact, transit, per-day hours and web fields all
 * start as empty strings, and cleanValuesForWeekdays turns each day that is still empty into
 * "Closed". isSelected, city and path hold extra state, and city and path start null.
 */
package com.pritetor.minutemanlibrarynetwork.ctobjects;

public class CTLibraryBranch {
    public String name = "";
    public String phone = "";
    public String address = "";
    public String position = "";
    public String bus = "";
    public String subway = "";
    public String monday = "";
    public String tuesday = "";
    public String wednesday = "";
    public String thursday = "";
    public String friday = "";
    public String saturday = "";
    public String sunday = "";
    public String hours = "";
    public String access = "";
    public String website = "";
    public boolean isSelected = false; //init to false is not necessary b/c defaults to false

    // Marks every day without hours as closed
    public void cleanValuesForWeekdays() {
        // Call this after the day fields are filled, since values set later are not checked. Only
        // empty strings are replaced, and a day set to null by a caller would throw on length().
        if(monday.length() == 0) {
            monday = "Closed";
        }

        if(tuesday.length() == 0) {
            tuesday = "Closed";
        }

        if(wednesday.length() == 0) {
            wednesday = "Closed";
        }

        if(thursday.length() == 0) {
            thursday = "Closed";
        }

        if(friday.length() == 0) {
            friday = "Closed";
        }

        if(saturday.length() == 0) {
            saturday = "Closed";
        }

        if(sunday.length() == 0) {
            sunday = "Closed";
        }
    }

    //This is the city of this branch
    public String city;

    public String path;
}
