/*
 * Immutable metadata point made of a latitude and a longitude, checked on construction: latitude
 * must lie in -90..90 and longitude in -180..180, both bounds inclusive.
 */
package unnamed;

public final class LatLng implements MetadataEntry {
    public final float latitude;
    public final float longitude;

    public LatLng(float latitude, float longitude) {
        // NaN fails every comparison, so NaN coordinates are rejected as well.
        ArgumentChecks.check("Invalid latitude or longitude", latitude >= -90.0f && latitude <= 90.0f && longitude >= -180.0f && longitude <= 180.0f);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so only another LatLng with == equal floats compares equal.
        if (obj != null && LatLng.class == obj.getClass()) {
            LatLng latLng = (LatLng) obj;
            return this.latitude == latLng.latitude && this.longitude == latLng.longitude;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Gives 31 * (31 * 17 + latitude hash) + longitude hash, since 527 is 17 * 31.
        return Float.valueOf(this.longitude).hashCode() + ((Float.valueOf(this.latitude).hashCode() + 527) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "xyz: latitude=" + this.latitude + ", longitude=" + this.longitude;
    }
}
