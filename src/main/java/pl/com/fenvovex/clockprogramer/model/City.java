package pl.com.fenvovex.clockprogramer.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One town of a Country, filled by Gson from assets/location.txt. mId is the clock's town code,
 * lat/lon are in degrees and utc is the zone offset in seconds.
 */
public class City implements Serializable {

    private static final long serialVersionUID = 7302216581943655108L;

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

    @Override
    public String toString() {
        return "City{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mNameOrg='" + mNameOrg + '\'' +
                ", mLat=" + mLat +
                ", mLon=" + mLon +
                ", mUtc=" + mUtc +
                '}';
    }
}
