/*
 * Holds one customer user as listed by the service; every field has a setter, but only the name,
 * mobile number, user id and user type can be read back. Strings are null and isActive is false
 * until set.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * A user of a customer (Owner or Driver) as listed by CustomerUser/GetByParentId.
 */
public class DriverListObject {

    /**
     * Read back through getDrivername.
     */
    private String drivername;
    private String userEmail;
    private String mobilenumber;
    private String countryCode;
    private String userRole;
    private String userId;
    /**
     * Read back through getUserType.
     */
    private String userType;
    private String customerId;
    private String profile;
    private String createdAt;
    private String lastModifiedAt;
    private String createdUser;
    private String lastUpdatedUser;
    /**
     * A primitive, so it reads false when the listing never set it.
     */
    private boolean isActive;

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastModifiedAt(String lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public void setLastUpdatedUser(String lastUpdatedUser) {
        this.lastUpdatedUser = lastUpdatedUser;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
