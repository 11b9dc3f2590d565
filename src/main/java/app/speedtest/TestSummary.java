/*
 * Plain holder for the chosen test host: whether the CDN test applies, the client's external IP,
 * the download base URL and the upload URLs, plus a network type. It has two getters and a
 * toString for logging.
 */
package app.speedtest;

import java.util.List;

public class TestSummary {
    public boolean useCdnTest;
    public String externalIp;
    public String downloadUrl;
    public List<String> uploadUrls;
    public int networkType;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isUseCdnTest() {
        return useCdnTest;
    }

    @Override
    public String toString() {
        return "Host{" +
                "externalIP='" + externalIp + '\'' +
                ", isUseCDNTest=" + useCdnTest +
                ", networkType=" + networkType +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", uploadUrlList=" + uploadUrls +
                '}';
    }
}
