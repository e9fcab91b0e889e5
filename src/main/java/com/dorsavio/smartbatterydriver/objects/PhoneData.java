package com.dorsavio.smartbatterydriver.objects;

import com.microsoft.azure.storage.table.TableServiceEntity;

/**
 * Row type for the Azure Table storage SDK, like TiuData: a position recorded by the phone.
 * The SDK reads and writes its properties through the public get/set pairs.
 */
public class PhoneData extends TableServiceEntity {

    private String createdAt;
    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    private String batteryId;

    public PhoneData() {
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getBatteryId() {
        return batteryId;
    }

    public void setBatteryId(String batteryId) {
        this.batteryId = batteryId;
    }
}
