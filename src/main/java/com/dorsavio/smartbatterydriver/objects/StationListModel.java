/*
 * Holds a station's coordinates and id; the coordinates are 0.0 and the id null until their
 * setters run.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * A swap station with its position, from the station service.
 */
public class StationListModel {

    private double latitude;
    private double longitude;
    private String sationId;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSationId() {
        return sationId;
    }

    public void setSationId(String sationId) {
        this.sationId = sationId;
    }
}
