/*
 * Holds one subscription plan as plain get/set pairs with no checks; every int is 0, every double
 * 0.0 and every String null until set.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * A subscription plan offered for a vehicle's zone and type.
 */
public class SubscriptionModel {

    private String subscriptionId;
    private int days;
    /**
     * An int, so it holds whole amounts only.
     */
    private int price;
    private int kmslimit;
    private int swapPerDayLimit;
    private int swapMaxLimit;
    /**
     * Three separate alert fields rather than a list, each with its own accessor pair.
     */
    private int renewalAlert1;
    private int renewalAlert2;
    private int renewalAlert3;
    private String companyId;
    /**
     * Doubles, unlike the other numeric fields, so fractional values are kept.
     */
    private double sgstPer;
    private double cgstPer;
    /**
     * Stored in the plan object along with the plan data, so a plan can be tied to a single
     * vehicle.
     */
    private String vehicleId;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getKmslimit() {
        return kmslimit;
    }

    public void setKmslimit(int kmslimit) {
        this.kmslimit = kmslimit;
    }

    public int getSwapPerDayLimit() {
        return swapPerDayLimit;
    }

    public void setSwapPerDayLimit(int swapPerDayLimit) {
        this.swapPerDayLimit = swapPerDayLimit;
    }

    public int getSwapMaxLimit() {
        return swapMaxLimit;
    }

    public void setSwapMaxLimit(int swapMaxLimit) {
        this.swapMaxLimit = swapMaxLimit;
    }

    public int getRenewalAlert1() {
        return renewalAlert1;
    }

    public void setRenewalAlert1(int renewalAlert1) {
        this.renewalAlert1 = renewalAlert1;
    }

    public int getRenewalAlert2() {
        return renewalAlert2;
    }

    public void setRenewalAlert2(int renewalAlert2) {
        this.renewalAlert2 = renewalAlert2;
    }

    public int getRenewalAlert3() {
        return renewalAlert3;
    }

    public void setRenewalAlert3(int renewalAlert3) {
        this.renewalAlert3 = renewalAlert3;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public double getSgstPer() {
        return sgstPer;
    }

    public void setSgstPer(double sgstPer) {
        this.sgstPer = sgstPer;
    }

    public double getCgstPer() {
        return cgstPer;
    }

    public void setCgstPer(double cgstPer) {
        this.cgstPer = cgstPer;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
