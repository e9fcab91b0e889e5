/*
 * Holds one summary record: trip and vehicle identifiers, two battery identifiers, start and end
 * times, and start and end readings in two parallel sets suffixed 1 and 2. It is a plain mutable
 * holder with no behavior. Callers fill it through setters and read it back through getters, and
 * nothing here checks that the values agree with each other.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * Only the implicit no-argument constructor exists. A fresh instance has null strings and 0 or 0.0
 * for every number until setters run.
 */
public class SummaryData {

    private String tiuId;
    private String tripId;
    private String vin;
    private String batteryId1;
    private String batteryId2;
    /**
     * startTime and endTime carry no unit or order check. A caller taking endTime - startTime gets
     * a negative span if they were set the other way round, and gets the whole endTime value if
     * startTime was never set.
     */
    private long startTime;
    private long endTime;
    /**
     * Start and end values come in pairs per suffix, and an unset end reads 0.0. With startSoc1 at
     * 80.0 and endSoc1 unset, a difference endSoc1 - startSoc1 comes out as -80.0 rather than
     * failing.
     */
    private double startSoc1;
    private double endSoc1;
    private double startSoc2;
    private double endSoc2;
    /**
     * Only suffix 1 has a speed field; there is no speed2 beside the two distance fields.
     */
    private double speed1;
    private double distance1;
    private double distance2;
    private double startKwh1;
    private double startKwh2;
    private double endKwh1;
    private double endKwh2;

    /**
     * vehicleType is declared apart from the other fields but is an ordinary field like them, read
     * and written only through the accessor pair below.
     */
    private String vehicleType;

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public double getStartKwh1() {
        return startKwh1;
    }

    public void setStartKwh1(double startKwh1) {
        this.startKwh1 = startKwh1;
    }

    public double getStartKwh2() {
        return startKwh2;
    }

    public void setStartKwh2(double startKwh2) {
        this.startKwh2 = startKwh2;
    }

    public double getEndKwh1() {
        return endKwh1;
    }

    public void setEndKwh1(double endKwh1) {
        this.endKwh1 = endKwh1;
    }

    public double getEndKwh2() {
        return endKwh2;
    }

    public void setEndKwh2(double endKwh2) {
        this.endKwh2 = endKwh2;
    }

    public String getTiuId() {
        return tiuId;
    }

    public void setTiuId(String tiuId) {
        this.tiuId = tiuId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getBatteryId1() {
        return batteryId1;
    }

    public void setBatteryId1(String batteryId1) {
        this.batteryId1 = batteryId1;
    }

    public String getBatteryId2() {
        return batteryId2;
    }

    public void setBatteryId2(String batteryId2) {
        this.batteryId2 = batteryId2;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public double getStartSoc1() {
        return startSoc1;
    }

    public void setStartSoc1(double startSoc1) {
        this.startSoc1 = startSoc1;
    }

    public double getEndSoc1() {
        return endSoc1;
    }

    public void setEndSoc1(double endSoc1) {
        this.endSoc1 = endSoc1;
    }

    public double getStartSoc2() {
        return startSoc2;
    }

    public void setStartSoc2(double startSoc2) {
        this.startSoc2 = startSoc2;
    }

    public double getEndSoc2() {
        return endSoc2;
    }

    public void setEndSoc2(double endSoc2) {
        this.endSoc2 = endSoc2;
    }

    public double getSpeed1() {
        return speed1;
    }

    public void setSpeed1(double speed1) {
        this.speed1 = speed1;
    }

    public double getDistance1() {
        return distance1;
    }

    public void setDistance1(double distance1) {
        this.distance1 = distance1;
    }

    public double getDistance2() {
        return distance2;
    }

    /**
     * Setters store the argument as given, so NaN, negative or out-of-order values pass through
     * unchanged to whoever reads them.
     */
    public void setDistance2(double distance2) {
        this.distance2 = distance2;
    }
}
