/*
 * Holds the outcome of storing one file: its name, a message and a success flag, in a plain
 * mutable bean.
 */
package com.raltafen.rcs.web.plugin.noumenon.model;

public class NoumenonSaveResult {
    private String fileName;
    private String storeMessage;
    private boolean storeSuccess;

    /**
     * Leaves both strings null and storeSuccess false until the setters run.
     */
    public NoumenonSaveResult() {
    }

    public NoumenonSaveResult(String fileName, String storeMessage, boolean storeSuccess) {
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
