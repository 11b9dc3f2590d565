package app.speedtest.ping;

import java.net.InetAddress;

public class PingResult {

    /**
     * The InetAddress that we pinged
     */
    public final InetAddress address;

    /**
     * The result of the ping
     */
    public boolean reachable;

    /**
     * Error could contain the Exception.getMessage() text
     */
    public String error = null;

    /**
     * How long this ping took
     */
    public float timeTaken;

    public String fullString;

    public String result;


    public PingResult(InetAddress address) {
        this.address = address;
    }

    /**
     * In milliseconds where PingAsyncTask sets it; it stays 0 when no measurement was made.
     */
    public void setTimeTaken(float timeTaken) {
        this.timeTaken = timeTaken;
    }

    @Override
    public String toString() {
        // The address is labelled ia; error, fullString and result print as "null" when unset.
        return "PingResult{" +
                "ia=" + address +
                ", isReachable=" + reachable +
                ", error='" + error + '\'' +
                ", timeTaken=" + timeTaken +
                ", fullString='" + fullString + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
