package pl.com.fenvovex.clockprogramer.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * One town of a Country, filled by Gson from assets/location.txt. mId is the clock's town code,
 * lat/lon are in degrees and utc is the zone offset in seconds.
 */
public class City {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("nativeName")
    private String mNameOrg;

    @SerializedName("lat")
    private double mLat;

    @SerializedName("lon")
    private double mLon;

    @SerializedName("utc")
    private int mUtc;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNameOrg() {
        return mNameOrg;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public int getUtc() {
        return mUtc;
    }

    public LatLng getPosition() {
        return new LatLng(mLat, mLon);
    }
}
