/*
 * Represents one stored row of readings keyed by partition key and row key, extending the Azure
 * Storage TableServiceEntity so the table SDK can map it to and from table entities. Each reading
 * group (current, voltage, amp-hour, kilowatt-hour, module voltage) appears three times with
 * suffixes 1 to 3. These sit beside location values, trip, device and dock identifiers, status
 * values and a reported time. The SDK maps the getter and setter pairs to table properties by
 * reflection, so the accessors rather than the fields decide what is stored; the class itself
 * holds no logic.
 */
package com.dorsavio.smartbatterydriver.objects;

import com.microsoft.azure.storage.table.TableServiceEntity;

/**
 * Inheriting TableServiceEntity supplies the partitionKey, rowKey, timestamp and etag that every
 * table entity carries. The fields declared here become the additional properties.
 */
public class TiuData extends TableServiceEntity {

    /**
     * Fields have package access rather than private, so code in the same package can read or
     * assign them directly without the setters. The table mapping still goes through the
     * accessors.
     */
    String tripId;
    String batteryId;
    String batteryPackId;
    String deviceId;
    String vin;
    String dockId;
    String vehicleType;
    /**
     * createdAt is a String, so it is stored as a string property and compared as text in table
     * queries, unlike tiuReportedTime, which is stored as a 64-bit integer.
     */
    String createdAt;
    double batteryCurrent1;
    double batteryCurrent2;
    double batteryCurrent3;
    double batteryVoltage1;
    double batteryVoltage2;
    double batteryVoltage3;
    double amphereHour1;
    double amphereHour2;
    double amphereHour3;
    double kilowattHour1;
    double kilowattHour2;
    double kilowattHour3;
    double moduleVoltage1;
    double moduleVoltage2;
    double moduleVoltage3;
    double latitude;
    double longitude;
    double altitude;
    double soc;
    double distanceTravelled;
    double distanceToEmpty;
    double soh;
    double gpsAccuracy;
    double gprsAccuracy;
    double speed;

    /**
     * state and registerationNo keep their spelling in the accessor names, and those names set the
     * property names used by the table mapping. Renaming an accessor changes which stored property
     * it reads and writes.
     */
    String state;
    String registerationNo;

    /**
     * tiuReportedTime has no unit enforced here. It stays 0 when never set, or when a stored row
     * read back lacks the property.
     */
    long tiuReportedTime;

    /**
     * The SDK creates entities through this no-argument constructor when reading query results,
     * then fills properties through the setters; removing it breaks deserialization.
     */
    public TiuData(){

    }

    /**
     * Sets the inherited key fields directly. The pair identifies the row, so two instances with
     * equal partitionKey and rowKey address the same stored entity on insert or replace.
     */
    public TiuData(String partitionKey, String rowKey) {
        this.partitionKey = partitionKey;
        this.rowKey = rowKey;
    }

    //region getter-setter
    public String getBatteryPackId() {
        return batteryPackId;
    }

    public void setBatteryPackId(String batteryPackId) {
        this.batteryPackId = batteryPackId;
    }

    public String getBatteryId() {
        return batteryId;
    }

    public void setBatteryId(String batteryId) {
        this.batteryId = batteryId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRegisterationNo() {
        return registerationNo;
    }

    public void setRegisterationNo(String registerationNo) {
        this.registerationNo = registerationNo;
    }

    public long getTiuReportedTime() {
        return tiuReportedTime;
    }

    public void setTiuReportedTime(long tiuReportedTime) {
        this.tiuReportedTime = tiuReportedTime;
    }

    public double getBatteryCurrent1() {
        return batteryCurrent1;
    }

    public void setBatteryCurrent1(double batteryCurrent1) {
        this.batteryCurrent1 = batteryCurrent1;
    }

    public double getBatteryCurrent2() {
        return batteryCurrent2;
    }

    public void setBatteryCurrent2(double batteryCurrent2) {
        this.batteryCurrent2 = batteryCurrent2;
    }

    public double getBatteryCurrent3() {
        return batteryCurrent3;
    }

    public void setBatteryCurrent3(double batteryCurrent3) {
        this.batteryCurrent3 = batteryCurrent3;
    }

    public double getBatteryVoltage1() {
        return batteryVoltage1;
    }

    public void setBatteryVoltage1(double batteryVoltage1) {
        this.batteryVoltage1 = batteryVoltage1;
    }

    public double getBatteryVoltage2() {
        return batteryVoltage2;
    }

    public void setBatteryVoltage2(double batteryVoltage2) {
        this.batteryVoltage2 = batteryVoltage2;
    }

    public double getBatteryVoltage3() {
        return batteryVoltage3;
    }

    public void setBatteryVoltage3(double batteryVoltage3) {
        this.batteryVoltage3 = batteryVoltage3;
    }

    public double getAmphereHour1() {
        return amphereHour1;
    }

    public void setAmphereHour1(double amphereHour1) {
        this.amphereHour1 = amphereHour1;
    }

    public double getAmphereHour2() {
        return amphereHour2;
    }

    public void setAmphereHour2(double amphereHour2) {
        this.amphereHour2 = amphereHour2;
    }

    public double getAmphereHour3() {
        return amphereHour3;
    }

    public void setAmphereHour3(double amphereHour3) {
        this.amphereHour3 = amphereHour3;
    }

    public double getKilowattHour1() {
        return kilowattHour1;
    }

    public void setKilowattHour1(double kilowattHour1) {
        this.kilowattHour1 = kilowattHour1;
    }

    public double getKilowattHour2() {
        return kilowattHour2;
    }

    public void setKilowattHour2(double kilowattHour2) {
        this.kilowattHour2 = kilowattHour2;
    }

    public double getKilowattHour3() {
        return kilowattHour3;
    }

    public void setKilowattHour3(double kilowattHour3) {
        this.kilowattHour3 = kilowattHour3;
    }

    public double getModuleVoltage1() {
        return moduleVoltage1;
    }

    public void setModuleVoltage1(double moduleVoltage1) {
        this.moduleVoltage1 = moduleVoltage1;
    }

    public double getModuleVoltage2() {
        return moduleVoltage2;
    }

    public void setModuleVoltage2(double moduleVoltage2) {
        this.moduleVoltage2 = moduleVoltage2;
    }

    public double getModuleVoltage3() {
        return moduleVoltage3;
    }

    public void setModuleVoltage3(double moduleVoltage3) {
        this.moduleVoltage3 = moduleVoltage3;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getDockId() {
        return dockId;
    }

    public void setDockId(String dockId) {
        this.dockId = dockId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * cycleNumber is declared among the accessors but is mapped like the rest, as an int property
     * through getCycleNumber and setCycleNumber.
     */
    int cycleNumber;

    public int getCycleNumber() {
        return cycleNumber;
    }

    public void setCycleNumber(int cycleNumber) {
        this.cycleNumber = cycleNumber;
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

    public double getSoc() {
        return soc;
    }

    public void setSoc(double soc) {
        this.soc = soc;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }

    /**
     * distanceTravelled, distanceToEmpty and soc are independent values; nothing here keeps them
     * consistent with one another.
     */
    public void setDistanceTravelled(double distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public double getDistanceToEmpty() {
        return distanceToEmpty;
    }

    public void setDistanceToEmpty(double distanceToEmpty) {
        this.distanceToEmpty = distanceToEmpty;
    }

    public double getSoh() {
        return soh;
    }

    public void setSoh(double soh) {
        this.soh = soh;
    }

    public double getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(double gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public double getGprsAccuracy() {
        return gprsAccuracy;
    }

    public void setGprsAccuracy(double gprsAccuracy) {
        this.gprsAccuracy = gprsAccuracy;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * A property is stored only when it has both a getter and a setter of the same type. Any new
     * field needs a matching pair like this one to reach the table.
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }
    //end region
}
