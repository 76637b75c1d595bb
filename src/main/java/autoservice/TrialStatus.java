/*
 * Immutable value of an entitlement type and trial end time, exposed both as public final fields
 * and as getters.
 */
package autoservice;

/**
 * Auto-record entitlement: type 1 VIP, 0 trial running, -1 trial expired, -2 no trial taken yet.
 * trialExpiredAt is in seconds (-1 when there is none).
 */
public final class TrialStatus {

    public final int type;
    /**
     * In seconds, so compare it with a clock value in seconds, for example
     * System.currentTimeMillis() / 1000.
     */
    public final long trialExpiredAt;

    public TrialStatus(int type, long trialExpiredAt) {
        this.type = type;
        this.trialExpiredAt = trialExpiredAt;
    }

    public int getType() {
        return type;
    }

    public long getTrialExpiredAt() {
        return trialExpiredAt;
    }

    @Override
    public String toString() {
        return "TrialStatus(type=" + type + ", trialExpiredAt=" + trialExpiredAt + ")";
    }
}
