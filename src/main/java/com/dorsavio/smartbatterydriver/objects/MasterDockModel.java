/*
 * Holds one dock of a vehicle record through setters only; there are no getters, so nothing reads
 * the values back through this class. id is 0, the flags false and the strings null until set.
 */
package com.dorsavio.smartbatterydriver.objects;

/**
 * A dock of a vehicle (master or slave) from the partner service's vehicle record.
 */
public class MasterDockModel {

    private int id;
    private String serialNumber;
    /**
     * True for the master dock, false for a slave dock.
     */
    private boolean master;
    private boolean mapped;
    private String createdDate;
    private String modifiedDate;
    private String createdBy;
    private String modifiedBy;

    public void setId(int id) {
        this.id = id;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setMapped(boolean mapped) {
        this.mapped = mapped;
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
}
