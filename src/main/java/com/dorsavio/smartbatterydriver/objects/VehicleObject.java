/*
 * Carries the details of one vehicle: identifiers, owner, customer, dealer, OEM and zone
 * references, make, model and registration data, odometer and dock counts, a list of
 * MasterDockModel entries and a CustomerModel. It is a plain mutable holder with getter and setter
 * pairs and no logic, so no value is checked or kept in step by this class. Several facts are held
 * twice under different names, so a caller must fill whichever one the reader actually uses.
 */
package com.dorsavio.smartbatterydriver.objects;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists. Strings, the list and customerModel start as
 * null, ints at 0 and isKeyfobAvailable at false, so readers of getMasterDockModelsList must allow
 * for null.
 */
public class VehicleObject {

    /**
     * vin and vehicleVIN are separate fields with separate accessors. Setting one leaves the other
     * unchanged, so code reading getVehicleVIN sees null after only setVin was called.
     */
    private String vin;
    private String customerId;
    private String customerName;
    private String vehicleType;
    private String vehicleId;
    private String vehicleGroupId;
    private String vehicleRowId;
    private String vehicleCity;
    private String vehicleZone;
    private String vehicleCategory;
    private String vehicleMake;
    private String vehicleModel;
    private String vehicleEngineNumber;
    private String vehicleYear;
    private String vehicleVIN;
    private String registrationNumber;
    /**
     * vehicleOdometer and odometer are likewise independent ints, as are vehicleDockCount and
     * dockCount, and each pair must be filled separately.
     */
    private int vehicleOdometer;
    private boolean isKeyfobAvailable;
    private String vehicleName;
    private String vehicleGroup;
    private String vehicleDockId;
    private int vehicleDockCount;
    private int odometer;
    private String vehicleCategoryId;
    private int dockCount;
    private String dockSerialNumber;
    /**
     * masterDockModelsList and customerModel have package access, so same-package code can replace
     * them without going through the setters.
     */
    ArrayList<MasterDockModel> masterDockModelsList;
    private String vehicleOwnerId;
    private String dealerId;
    private String oemId;
    CustomerModel customerModel;
    private String zoneId;
    private String modifiedBy;
    private String createdBy;
    /**
     * createdDate and modifiedDate are ints, holding values only up to 2147483647. A caller
     * passing a long needs an explicit cast, which keeps just the low 32 bits.
     */
    private int createdDate;
    private int modifiedDate;
    private String customerType;

    /**
     * makeId and vehicleTypeId are declared after their accessors; the placement has no effect,
     * and both start at 0.
     */
    public int getMakeId() {
        return makeId;
    }

    public void setMakeId(int makeId) {
        this.makeId = makeId;
    }

    private int makeId;

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    private int vehicleTypeId;

    public int getOdometer() {
        return odometer;
    }

    public void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    public String getVehicleCategoryId() {
        return vehicleCategoryId;
    }

    public void setVehicleCategoryId(String vehicleCategoryId) {
        this.vehicleCategoryId = vehicleCategoryId;
    }

    public int getDockCount() {
        return dockCount;
    }

    public void setDockCount(int dockCount) {
        this.dockCount = dockCount;
    }

    public String getDockSerialNumber() {
        return dockSerialNumber;
    }

    public void setDockSerialNumber(String dockSerialNumber) {
        this.dockSerialNumber = dockSerialNumber;
    }


    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this vehicle's list.
     */
    public ArrayList<MasterDockModel> getMasterDockModelsList() {
        return masterDockModelsList;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up here too.
     */
    public void setMasterDockModelsList(ArrayList<MasterDockModel> masterDockModelsList) {
        this.masterDockModelsList = masterDockModelsList;
    }


    public String getVehicleOwnerId() {
        return vehicleOwnerId;
    }

    public void setVehicleOwnerId(String vehicleOwnerId) {
        this.vehicleOwnerId = vehicleOwnerId;
    }

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String dealerId) {
        this.dealerId = dealerId;
    }

    public String getOemId() {
        return oemId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    public CustomerModel getCustomerModel() {
        return customerModel;
    }

    public void setCustomerModel(CustomerModel customerModel) {
        this.customerModel = customerModel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(int createdDate) {
        this.createdDate = createdDate;
    }

    public int getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(int modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getVehicleGroupId() {
        return vehicleGroupId;
    }

    public void setVehicleGroupId(String vehicleGroupId) {
        this.vehicleGroupId = vehicleGroupId;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }



    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Follows the boolean bean pattern, with getter isKeyfobAvailable and setter
     * setKeyfobAvailable. JavaBeans introspection therefore sees a property named keyfobAvailable,
     * not isKeyfobAvailable.
     */
    public boolean isKeyfobAvailable() {
        return isKeyfobAvailable;
    }

    public void setKeyfobAvailable(boolean keyfobAvailable) {
        // No this prefix is needed because the parameter name keyfobAvailable differs from the
        // field name isKeyfobAvailable.
        isKeyfobAvailable = keyfobAvailable;
    }


    public String getVehicleRowId() {
        return vehicleRowId;
    }

    public void setVehicleRowId(String vehicleRowId) {
        this.vehicleRowId = vehicleRowId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getVehicleCategory() {
        return vehicleCategory;
    }

    public void setVehicleCategory(String vehicleCategory) {
        this.vehicleCategory = vehicleCategory;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleGroup() {
        return vehicleGroup;
    }

    public void setVehicleGroup(String vehicleGroup) {
        this.vehicleGroup = vehicleGroup;
    }

    public String getVehicleDockId() {
        return vehicleDockId;
    }

    public void setVehicleDockId(String vehicleDockId) {
        this.vehicleDockId = vehicleDockId;
    }

    public int getVehicleDockCount() {
        return vehicleDockCount;
    }

    public void setVehicleDockCount(int vehicleDockCount) {
        this.vehicleDockCount = vehicleDockCount;
    }

    public String getVehicleEngineNumber() {
        return vehicleEngineNumber;
    }

    public void setVehicleEngineNumber(String vehicleEngineNumber) {
        this.vehicleEngineNumber = vehicleEngineNumber;
    }

    public String getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(String vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVehicleCity() {
        return vehicleCity;
    }

    public void setVehicleCity(String vehicleCity) {
        this.vehicleCity = vehicleCity;
    }

    public String getVehicleZone() {
        return vehicleZone;
    }

    public void setVehicleZone(String vehicleZone) {
        this.vehicleZone = vehicleZone;
    }

    public int getVehicleOdometer() {
        return vehicleOdometer;
    }

    public void setVehicleOdometer(int vehicleOdometer) {
        this.vehicleOdometer = vehicleOdometer;
    }


    /**
     * vehicleVIN has its own accessor pair here, distinct from getVin and setVin above, and the
     * two never share a value.
     */
    public String getVehicleVIN() {
        return vehicleVIN;
    }

    public void setVehicleVIN(String vehicleVIN) {
        this.vehicleVIN = vehicleVIN;
    }

    public String getCustomerType() {
        return customerType;
    }

    /**
     * customerType is a free string. Nothing here ties it to customerId, customerName or
     * customerModel, so callers must keep them consistent.
     */
    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
}
