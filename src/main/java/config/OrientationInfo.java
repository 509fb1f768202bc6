/*
 * Carries one orientation as three integer codes that are compared and hashed as a value.
 */
package config;

/**
 * Immutable value holding one orientation three ways: the requested activity orientation, the
 * Android configuration orientation and zalbeVelOrientation. Equality uses all three fields.
 */
public final class OrientationInfo {
    public final int requestedOrientation;
    public final int androidOrientation;
    public final int zalbeVelOrientation;
    public OrientationInfo(int requestedOrientation, int androidOrientation, int zalbeVelOrientation) {
        this.requestedOrientation = requestedOrientation;
        this.androidOrientation = androidOrientation;
        this.zalbeVelOrientation = zalbeVelOrientation;
    }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrientationInfo)) return false;
        OrientationInfo that = (OrientationInfo) o;
        if (this.requestedOrientation != that.requestedOrientation) return false;
        if (this.androidOrientation != that.androidOrientation) return false;
        return this.zalbeVelOrientation == that.zalbeVelOrientation;
    }
    /**
     * Combines the fields with the multiplier 31, so equal objects hash alike: (1, 2, 3) gives
     * (1*31+2)*31+3 = 1026.
     */
    @Override public int hashCode() {
        int result = requestedOrientation;
        result = 31 * result + androidOrientation;
        result = 31 * result + zalbeVelOrientation;
        return result;
    }
    @Override public String toString() {
        return "TnxOrientation(requested=" + this.requestedOrientation + ", android=" + this.androidOrientation + ", zalbevel=" + this.zalbeVelOrientation + ")";
    }
}
