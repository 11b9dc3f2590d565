/*
 * Plain mutable record of one stored test: row id, network type, date, and the download, upload
 * and ping values kept as strings.
 */
package app.speedtest.result;

public class SpeedTestResult {
    public int id;
    public int networkType;
    public String testDate;
    public String download;
    public String upload;
    public String ping;
    public String downloadDataUsed;
    public String uploadDataUsed;

    @Override
    public String toString() {
        // The printed label reads PingEntity, not the class name. The two data-used fields are
        // printed, but SqliteResultStore neither writes nor reads them, so rows it loads show them
        // as null.
        StringBuilder builder = new StringBuilder("PingEntity{id=");
        builder.append(id);
        builder.append(", networkType=");
        builder.append(networkType);
        builder.append(", testDate='");
        builder.append(testDate);
        builder.append('\'');
        builder.append(", download='");
        builder.append(download);
        builder.append('\'');
        builder.append(", upload='");
        builder.append(upload);
        builder.append('\'');
        builder.append(", ping='");
        builder.append(ping);
        builder.append('\'');
        builder.append(", downloadDataUsed='");
        builder.append(downloadDataUsed);
        builder.append('\'');
        builder.append(", uploadDataUsed='");
        builder.append(uploadDataUsed);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}
