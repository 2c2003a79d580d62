/*
 * Carries the reply to one file upload. The constructor fills all six fields at once, and the
 * setters can change any of them afterwards; no field is checked or derived from another.
 */
package com.raltafen.rcs.web.plugin.map.model;

/**
 * Reply of a file upload: where the file went and how storing it ended.
 */
public class UploadFileResponse {
    private String fileName;

    private String fileDownloadUri;

    private String fileType;

    /**
     * A primitive long, so it can never be null; it holds whatever size the caller passed.
     */
    private long size;

    private String message;

    /**
     * Because the getter is named isSuccess, JavaBeans-based serializers expose this as a property
     * called success.
     */
    private boolean success;

    /**
     * Stores each argument in the order given, with no validation; null strings stay null.
     */
    public UploadFileResponse(String fileName, String fileDownloadUri, String fileType, long size, String message,
            boolean success) {
        this.fileName = fileName;
        this.fileDownloadUri = fileDownloadUri;
        this.fileType = fileType;
        this.size = size;
        this.message = message;
        this.success = success;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDownloadUri() {
        return fileDownloadUri;
    }

    public void setFileDownloadUri(String fileDownloadUri) {
        this.fileDownloadUri = fileDownloadUri;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
