/*
 * Holds a contract's code, owner, status message and active flag as a plain mutable bean with no
 * checks. The string fields start as null and the flag as false until their setters run.
 */
package ir.teldelin.bimepasargad.entity;

public class Contract {

    private String code;
    private String owner;
    private String statusMessage;
    private boolean isActive;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * The accessors are named after the field, getIsActive and setIsActive, rather than
     * isActive().
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
