/*
 * Gson maps the server's short JSON keys to these fields through SerializedName. isCurrent reads
 * current as a flag, so any value other than 1, 0 included, is false.
 */
package records;

import com.google.gson.annotations.SerializedName;

/**
 * One device the account has logged in on. Times are in seconds.
 */
public class LoginRecord {

    @SerializedName("id")
    public long id;

    @SerializedName("did")
    public String deviceID;

    @SerializedName("devname")
    public String deviceName;

    @SerializedName("time")
    public long timeInSec;

    /**
     * 1 for the device making the request.
     */
    @SerializedName("current")
    public int current;

    public boolean isCurrent() {
        return current == 1;
    }
}
