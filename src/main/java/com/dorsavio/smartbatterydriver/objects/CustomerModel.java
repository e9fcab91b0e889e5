/*
 * Holds the customer fields of a vehicle record, each set through its own setter. The class has no
 * getters, so nothing reads the values back through it; every String stays null and customerTypeId
 * 0 until its setter is called.
 */
package com.dorsavio.smartbatterydriver.objects;

import org.json.JSONArray;

/**
 * Customer of a vehicle, as the partner service returns it inside a vehicle record.
 */
public class CustomerModel {

    private String customerId;
    private String partnerId;
    private String customerRole;
    private String customerUserType;
    private String brandName;
    /**
     * Kept as a String, unlike the boolean isActive of DriverListObject, so its value is whatever
     * text the record supplied.
     */
    private String isActive;
    private String firstName;
    private String middleName;
    private String lastName;
    private String mobileNumber;
    private String alternateMobileNumber;
    private String emailAddress;
    private String address;
    private String city;
    private String state;
    private String country;
    private String pincode;
    private String countryCode;
    private String bankAccount;
    /**
     * Dates are stored as given, with no parsing or format check.
     */
    private String createdDate;
    private String modifiedDate;
    private String createdBy;
    private String modifiedBy;
    /**
     * An int, so it is 0 when the record never set it.
     */
    private int customerTypeId;
    /**
     * The setter stores the array reference it is given, so later changes to that array show here
     * too.
     */
    private JSONArray documents;

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setCustomerRole(String customerRole) {
        this.customerRole = customerRole;
    }

    public void setCustomerUserType(String customerUserType) {
        this.customerUserType = customerUserType;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setAlternateMobileNumber(String alternateMobileNumber) {
        this.alternateMobileNumber = alternateMobileNumber;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setCustomerTypeId(int customerTypeId) {
        this.customerTypeId = customerTypeId;
    }

    public void setDocuments(JSONArray documents) {
        this.documents = documents;
    }
}
