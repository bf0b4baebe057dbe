/*
 * Holds one lookup record, with student and centre details together, as read-only strings. It has
 * no setters and no constructor parameters, so values can only reach it by writing the private
 * fields directly, for example by reflection.
 */
package com.torrenia.tsbieexamcenterlocator2018.Model;

/**
 * One element of the web service's JSON array, filled by Gson. Each field is named after its JSON key.
 */
public class CollegeInfo {

    /**
     * Java leaves a field that is never set as null, so a key absent from the reply makes its
     * getter return null.
     */
    private String errormessage;
    private String centrecode;
    private String centrename;
    private String centreaddress;
    private String districtname;
    private String mandal;
    /**
     * Latitude and longitude are kept as text, so callers must parse them before any numeric use,
     * and an empty value will not parse.
     */
    private String latitude;
    private String longitude;
    private String centrephoto;
    private String name;
    private String fathername;
    private String hallticketno;

    public String getErrormessage() {
        return errormessage;
    }

    public String getCentrecode() {
        return centrecode;
    }

    public String getCentrename() {
        return centrename;
    }

    public String getCentreaddress() {
        return centreaddress;
    }

    public String getDistrictname() {
        return districtname;
    }

    public String getMandal() {
        return mandal;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCentrephoto() {
        return centrephoto;
    }

    public String getName() {
        return name;
    }

    public String getFathername() {
        return fathername;
    }

    public String getHallticketno() {
        return hallticketno;
    }
}
