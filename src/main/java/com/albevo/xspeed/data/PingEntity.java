/*
 * Holds one speed test result as a plain bean: a row id, an integer network type, and the date,
 * download, upload, ping and data-used figures kept as strings. PingEntityDaoImpl fills it from
 * database rows and writes it back, and MessageEvent can carry it to other components. toString
 * prints every field for logging.
 */
package com.albevo.xspeed.data;

public class PingEntity {
    /**
     * Row id set when query reads the entity back; insert does not write it, and delete matches
     * rows on it.
     */
    private int id;
    private int networkType;
    private String testDate;
    /**
     * Measured values stay as text, the same form the DAO stores and reads back with getString.
     */
    private String download;
    private String upload;
    private String ping;
    private String downloadDataUsed;
    private String uploadDataUsed;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getNetworkType() {
        return networkType;
    }
    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
    public String getTestDate() {
        return testDate;
    }
    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }
    public String getDownload() {
        return download;
    }
    public void setDownload(String download) {
        this.download = download;
    }
    public String getUpload() {
        return upload;
    }
    public void setUpload(String upload) {
        this.upload = upload;
    }
    public String getPing() {
        return ping;
    }
    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getDownloadDataUsed() {
        return downloadDataUsed;
    }

    public void setDownloadDataUsed(String downloadDataUsed) {
        this.downloadDataUsed = downloadDataUsed;
    }

    public String getUploadDataUsed() {
        return uploadDataUsed;
    }

    public void setUploadDataUsed(String uploadDataUsed) {
        this.uploadDataUsed = uploadDataUsed;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so an empty value shows as '' instead of
        // vanishing from the log line.
        return "PingEntity{" +
                "id=" + id +
                ", networkType=" + networkType +
                ", testDate='" + testDate + '\'' +
                ", download='" + download + '\'' +
                ", upload='" + upload + '\'' +
                ", ping='" + ping + '\'' +
                ", downloadDataUsed='" + downloadDataUsed + '\'' +
                ", uploadDataUsed='" + uploadDataUsed + '\'' +
                '}';
    }
}
