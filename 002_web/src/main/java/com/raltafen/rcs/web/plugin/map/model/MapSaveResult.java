/*
 * Mutable holder for the outcome of storing one map file: the file name, whether the file already
 * existed, a message, and a success flag.
 */
package com.raltafen.rcs.web.plugin.map.model;

public class MapSaveResult {
    private String fileName;
    /**
     * fileExist and storeSuccess are separate flags, so a file can already exist whether or not
     * storing succeeded.
     */
    private boolean fileExist;
    private String storeMessage;
    private boolean storeSuccess;

    /**
     * This is the only constructor, so all four values must be supplied together; setters can
     * change them afterwards.
     */
    public MapSaveResult(String fileName, boolean fileExist, String storeMessage, boolean storeSuccess) {
        this.fileName = fileName;
        this.fileExist = fileExist;
        this.storeMessage = storeMessage;
        this.storeSuccess = storeSuccess;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isFileExist() {
        return fileExist;
    }

    public void setFileExist(boolean fileExist) {
        this.fileExist = fileExist;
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
