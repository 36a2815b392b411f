/*
 * Country record read by Gson through the SerializedName keys, holding names in several languages,
 * a code and its cities. getName picks one name by the default locale's language, and compareTo
 * orders countries by code, ignoring case.
 */
package pl.com.fenvovex.clockprogramer.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Locale;

public class Country implements Comparable{

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("name_en")
    private String mNameEn;

    @SerializedName("name_rus")
    private String mNameRus;

    @SerializedName("name_be")
    private String mNameBe;

    @SerializedName("name_org")
    private String mNameOrg;

    @SerializedName("code")
    private String mCode;

    @SerializedName("city")
    private City[] mCities;

    public Country() {
    }

    /**
     * Only the array reference is copied, so the copy and the source share one City array. Each
     * name is copied, so getName() of the copy follows the locale as the source's does.
     */
    public Country(Country country) {
        mId = country.getId();
        mName = country.mName;
        mNameEn = country.getNameEn();
        mNameRus = country.getNameRus();
        mNameBe = country.getNameBe();
        mNameOrg = country.getNameOrg();
        mCode = country.getCode();
        mCities = country.getCities();
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        // The locale is read on each call, so a changed default takes effect without reloading.
        // Example: language de falls through to mNameEn, while pl returns mName, ru mNameRus and
        // be mNameBe.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("PL")) {
            return mName;
        } else if(Locale.getDefault().getLanguage().equalsIgnoreCase("RU")) {
            return mNameRus;
        } else if(Locale.getDefault().getLanguage().equalsIgnoreCase("BE")) {
            return mNameBe;
        } else {
            return mNameEn;
        }
    }

    /**
     * Sets only the name returned under a pl locale; under other locales getName still returns the
     * matching language field.
     */
    public void setName(String mName) {
        this.mName = mName;
    }

    public String getNameOrg() {
        return mNameOrg;
    }

    public void setNameOrg(String mNameOrg) {
        this.mNameOrg = mNameOrg;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by this country.
     */
    public City[] getCities() {
        return mCities;
    }

    public void setCities(City[] mCities) {
        this.mCities = mCities;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String mNameEn) {
        this.mNameEn = mNameEn;
    }

    public String getNameRus() {
        return mNameRus;
    }

    public void setNameRus(String mNameRus) {
        this.mNameRus = mNameRus;
    }

    public String getNameBe() {
        return mNameBe;
    }

    public void setNameBe(String mNameBe) {
        this.mNameBe = mNameBe;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for an absent city list rather than throwing.
        return "Country{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mNameEn='" + mNameEn + '\'' +
                ", mNameRus='" + mNameRus + '\'' +
                ", mNameBe='" + mNameBe + '\'' +
                ", mNameOrg='" + mNameOrg + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mCities=" + Arrays.toString(mCities) +
                '}';
    }

    @Override
    public int compareTo(Object another) {
        // A null code on either side, or a null argument, compares as equal (0). Otherwise codes
        // compare ignoring case, so "pl" against "DE" gives a positive value. A non-Country
        // argument throws ClassCastException at the cast.
        if (this.mCode == null ) {
            return 0;
        }
        if(another == null ) {
            return 0;
        }
        Country country = (Country) another;
        if(country.getCode() == null) {
            return 0;
        }
        return this.mCode.compareToIgnoreCase(country.getCode());
    }
}
