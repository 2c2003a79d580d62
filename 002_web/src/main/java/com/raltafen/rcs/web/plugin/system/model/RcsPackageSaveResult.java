/*
 * Mutable holder for the outcome of storing one package file: its name, a message, and whether
 * storing succeeded.
 */
package com.raltafen.rcs.web.plugin.system.model;

public class RcsPackageSaveResult {
    private String fileName;
    private String storeMessage;
    private boolean storeSuccess;

    /**
     * Leaves fileName and storeMessage null and storeSuccess false until the setters fill them.
     */
    public RcsPackageSaveResult() {
    }

    public RcsPackageSaveResult(String fileName, String storeMessage, boolean storeSuccess) {
        this.fileName = fileName;
        this.storeMessage = storeMessage;
        this.storeSuccess = storeSuccess;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStoreMessage() {
        return storeMessage;
    }

    public void setStoreMessage(String storeMessage) {
        this.storeMessage = storeMessage;
    }

    public boolean isStoreSuccess() {
        return storeSuccess;
    }

    public void setStoreSuccess(boolean storeSuccess) {
        this.storeSuccess = storeSuccess;
    }
}
