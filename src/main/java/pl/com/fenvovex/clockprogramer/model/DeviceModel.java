/*
 * Holds the serializable state of one controller: identity and firmware text, contrast, a date and
 * time, per-channel output states and work modes, location and time settings, two channels of
 * switching programs, exceptions and per-day Power settings, PIN, screen lighting, date ranges,
 * holiday dates and programs. Almost every member is a plain getter/setter pair with no
 * validation, so value ranges are the callers' concern. The isSet… flags mark which settings are
 * to be written. setDefaultValue resets a subset of settings. changePrivateFieldToObject rebuilds
 * either channel's Power object from the flat per-channel fields when that object is null.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.utils.CommonUtils;

/**
 * Model Sterownika
 */

public class DeviceModel implements Serializable {

    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * DeviceModel data fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -8120930314527654673L;
    /**
     * Nr portu do którego podpięty jest sterownik
     */
    private String serialNumber;
    private String device;
    private int deviceId = CommonUtils.PCZ_521_ID;//domyślnie
    /**
     * Wlaściwości sterownika
     */
    private String softVersion;
    private int contrast;
    private String dateProdution;
    /**
     * Starts as an empty list, but setRecords accepts null; getRecords, addRecord and getRecord
     * then create an empty list, while toString reads the field directly and prints null.
     */
    private List<RecordModel> records = new ArrayList<RecordModel>();
    /**
     * Unlike records, this starts as null and is only created on the first getRecordsSecond call;
     * there is no add method for it, so callers add through the returned list.
     */
    private List<RecordModel> recordsSecond;
    private boolean isSummer;
    /**
     * setDefaultValue leaves all of these write flags untouched, so a reset does not clear which
     * settings are marked.
     */
    private boolean isSetContrast = false;          //Czy kontrast ma być ustawiony jako zapis
    private boolean isSetCorrectTime = false;       //Czy czas korekcyjny ma być ustawiony jako zapis
    private boolean isSetMode = false;              //Czy tryb ma być ustawiony jako zapis
    private boolean isSetModeSecond = false;        //Czy tryb ma być ustawiony jako zapis
    private boolean isSetModeControl = false;        //Czy tryb ma być ustawiony jako zapis Pierwszy kontekst czasowy
    private boolean isSetModeControlSecond = false;  //Czy tryb ma być ustawiony jako zapis Drugi konteks czasowy
    private boolean isSetControlModeControl = false;        //Czy tryb ma być ustawiony jako zapis
    private boolean isSetControlModeControlSecond = false;        //Czy tryb ma być ustawiony jako zapis
    private boolean isSetTimeMode = false;          //Czy Miejsce programu ma być ustawione jako zapis
    private boolean isSetActullDate = false;        //Czy Aktualna data ma być ustawiona jako zapis
    /**
     * Formatka data/czas do ktorego ustawiamy wlaciwości
     */
    private int year, month, day;
    private int hour, minute, second;
    /**
     * Stan poszczególnych "Wyjsc" do sterowania kanałami 1 i 2
     */
    private boolean state, stateSecond;
    /**
     * Tryby pracy sterownika
     */
    private boolean manualMode, manualModeSecond;         //Tryb pracy RĘCZNY
    /**
     * Nothing in this class copies a current mode into its Prev field or back, so callers must
     * keep each pair in step.
     */
    private boolean manualModePrev, manualModeSecondPrev;     //Tryb pracy CYKLICZNY z poprzedniej włączonej/ustawionej wartości

    /**
     * Both start false at construction, but setDefaultValue sets both to true, so a new object and
     * a reset one differ here; the reset does not touch the Prev pair.
     */
    private boolean controlModeWeekly, controlModeWeeklySecond;
    private boolean controlModeWeeklyPrev, controlModeWeeklySecondPrev;
    /**
     * Ustawienia czasowe urządzenia
     */
    private int dst, correctionTime, townCode, latDeg, latMin, longDeg, longMin, utc;
    /**
     * Program Kanał nr1 Minuty/stopnie
     */
    private int p1On, p1Off, p2On, p2Off;
    /**
     * Program Kanał nr2 Minuty/stopnie
     */
    private int chn2P1On, chn2P1Off, chn2P2On, chn2P2Off;
    /**
     * Udsłonecznienie Chn1
     */
    private int offValue, onValue;
    private OffMode offMode;
    private OnMode onMode;
    private OnOffModeUnit offModeUnit, onModeUnit;
    /**
     * Udsłonecznienie Chn2
     */
    private int chn2OnValue, chn2OffValue;
    private OffMode chn2OffMode;
    private OnMode chn2OnMode;
    private OnOffModeUnit chn2OffUnit, chn2OnUnit;

    private CountryEnum countryEnum;
    /**
     * Set here and again by setDefaultValue, so it is null only after setPower(null) or when
     * deserialization leaves it unset. Java does not run a Serializable class's own field
     * initializers when reading an object back; changePrivateFieldToObject covers that case.
     */
    private Power power = new Power(); //Ustawienia kanału pierwszego
    private Power powerSecond = new Power(); //Ustawienia kanału drugiego
    /**
     * There are no setters for these lists, so callers change them through the returned live list.
     * setDefaultValue swaps in new empty lists, so a list obtained earlier is no longer attached
     * to the model.
     */
    private List<RecordModel> exceptionChn1 = new ArrayList<RecordModel>();   //Wyjątki kanału pierwszego
    private List<RecordModel> exceptionChn2 = new ArrayList<RecordModel>();   //Wyjątki kanału drugiego
    /**
     * Keyed by an Integer with no range check. A key with no entry returns null from get, so
     * readers must handle that case. The getters return the live maps.
     */
    private HashMap<Integer, Power> daysPower = new HashMap<Integer, Power>();       //Ustawienia poszczególnych dni w tygodniu kanału pierwszego
    private HashMap<Integer, Power> daysPowerSecond = new HashMap<Integer, Power>(); //Ustawienia poszczególnych dni w tygodniu kanału drugiego
    /**
     * setPin is overloaded, and the argument's static type picks the overload: setPin(true) sets
     * this flag and setPin(5) sets the code. workTimeLimitation and both lightScreen settings
     * below use the same pattern.
     */
    private boolean isPin; //Czy ustawiony kod pin
    private int pin;     //Kod pin
    private int workTimeLimitation;
    private boolean isWorkTimeLimitation;
    private boolean isAutomaticTimeMode, isAutomaticTime;
    private boolean isLightScreenActive;
    private int lightScreenActive;
    private boolean isLightScreenInactive;
    private int lightScreenInactive;
    /**
     * Neither setDefaultValue nor toString touches battery.
     */
    private int battery;

    /**
     * Each new model starts with the seven entries built by getDefault. The call runs during field
     * initialization and reads no other field, so its position among the fields does not matter.
     */
    private ArrayList<DateRange> dateRanges =getDefault();
    private ArrayList<HolidayDate> holidayDates = new ArrayList<HolidayDate>();
    private ArrayList<Program> programs = new ArrayList<Program>();
    /**
     * Null at construction; only setStatistic or setDefaultValue assigns an object to it.
     */
    private Statistic statistic;


    /**
     * Builds seven separate DateRange objects, each constructed with the arguments 1, 1, 12, 31,
     * so changing one entry does not affect the others. setDefaultValue calls it again to restore
     * the list.
     */
    private ArrayList<DateRange> getDefault() {
        ArrayList<DateRange> dateRanges =new ArrayList<DateRange>();
        for (int i = 0; i < 7; i++){
            dateRanges.add(new DateRange(1,1,12,31));
        }
        return dateRanges;
    }

    public boolean isState() {
        return state;
    }

    public void setState(final boolean state) {
        this.state = state;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(final String device) {
        this.device = device;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }


    public int getContrast() {
        return contrast;
    }

    public void setContrast(final int contrast) {
        this.contrast = contrast;
    }

    public String getDateProdution() {
        return dateProdution;
    }

    public void setDateProduction(final String dateProduction) {
        this.dateProdution = dateProduction;
    }

    /**
     * Replaces a null list with an empty one and returns the live list, so anything added through
     * the result changes the model.
     */
    public List<RecordModel> getRecords() {
        if (records == null) {
            records = new ArrayList<RecordModel>();
        }
        return records;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here; null
     * is accepted.
     */
    public void setRecords(final List<RecordModel> records) {
        this.records = records;
    }

    /**
     * Dodaj rekord do listy
     *
     * @param recordModel
     */
    public void addRecord(final RecordModel recordModel) {
        if (records == null) {
            records = new ArrayList<RecordModel>();
        }
        this.records.add(recordModel);
    }

    /**
     * Pobierz rekord
     *
     * @param index
     * @return RecordModel
     * @throws IndexOutOfBoundsException
     */
    public RecordModel getRecord(final int index) throws IndexOutOfBoundsException {
        return getRecords().get(index);
    }

    public boolean isSummer() {
        return isSummer;
    }

    public void setSummer(final boolean isSummer) {
        this.isSummer = isSummer;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(final String softVersion) {
        this.softVersion = softVersion;
    }

    public boolean isManualMode() {
        return manualMode;
    }

    public boolean isManualModePrev() {
        return manualModePrev;
    }

    public void setManualMode(final boolean manualMode) {
        this.manualMode = manualMode;
    }

    public void setManualModePrev(boolean manualModePrev) {
        this.manualModePrev = manualModePrev;
    }

    public boolean isSetContrast() {
        return isSetContrast;
    }

    public void setSetContrast(final boolean isSetContrast) {
        this.isSetContrast = isSetContrast;
    }

    public boolean isSetCorrectTime() {
        return isSetCorrectTime;
    }

    public void setSetCorrectTime(final boolean isSetCorrectTime) {
        this.isSetCorrectTime = isSetCorrectTime;
    }

    public boolean isSetMode() {
        return isSetMode;
    }

    public void setSetMode(final boolean isSetMode) {
        this.isSetMode = isSetMode;
    }

    public boolean isSetTimeMode() {
        return isSetTimeMode;
    }

    public void setSetTimeMode(final boolean isSetTimeMode) {
        this.isSetTimeMode = isSetTimeMode;
    }

    public int getCorrectionTime() {
        return correctionTime;
    }

    public void setCorrectionTime(final int correctionTime) {
        this.correctionTime = correctionTime;
    }

    public int getDst() {
        return dst;
    }

    public void setDst(final int dst) {
        this.dst = dst;
    }

    public boolean isSetActullDate() {
        return isSetActullDate;
    }

    /**
     * Sets only the isSetActullDate flag; the date itself is held in year, month, day and the time
     * fields.
     */
    public void setActullDate(final boolean isSetActullDate) {
        this.isSetActullDate = isSetActullDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(final int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(final int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(final int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(final int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(final int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(final int second) {
        this.second = second;
    }

    /**
     * Creates the list on the first call for a new model, as getRecords does for a null list, and
     * returns the live list.
     */
    public List<RecordModel> getRecordsSecond() {
        if (recordsSecond == null) {
            recordsSecond = new ArrayList<RecordModel>();
        }
        return recordsSecond;
    }

    public void setRecordsSecond(final List<RecordModel> recordsSecond) {
        this.recordsSecond = recordsSecond;
    }

    public boolean isStateSecond() {
        return stateSecond;
    }

    public void setStateSecond(final boolean stateSecond) {
        this.stateSecond = stateSecond;
    }

    public boolean isManualModeSecond() {
        return manualModeSecond;
    }

    public boolean isManualModeSecondPrev() {
        return manualModeSecondPrev;
    }

    public void setManualModeSecond(final boolean manualModeSecond) {
        this.manualModeSecond = manualModeSecond;
    }

    public void setManualModeSecondPrev(boolean manualModeSecondPrev) {
        this.manualModeSecondPrev = manualModeSecondPrev;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isSetModeSecond() {
        return isSetModeSecond;
    }

    public void setSetModeSecond(final boolean isSetModeSecond) {
        this.isSetModeSecond = isSetModeSecond;
    }

    public CountryEnum getCountryEnum() {
        return countryEnum;
    }

    public void setCountryEnum(CountryEnum countryEnum) {
        this.countryEnum = countryEnum;
    }

    public int getTownCode() {
        return townCode;
    }

    public void setTownCode(int townCode) {
        this.townCode = townCode;
    }

    public int getLatMin() {
        return latMin;
    }

    public void setLatMin(int latMin) {
        this.latMin = latMin;
    }

    public int getLatDeg() {
        return latDeg;
    }

    public void setLatDeg(int latDeg) {
        this.latDeg = latDeg;
    }

    public int getLongMin() {
        return longMin;
    }

    public void setLongMin(int longMin) {
        this.longMin = longMin;
    }

    public int getLongDeg() {
        return longDeg;
    }

    public void setLongDeg(int longDeg) {
        this.longDeg = longDeg;
    }

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public boolean isControlModeWeekly() {
        return controlModeWeekly;
    }

    public void setControlModeWeekly(boolean controlModeWeekly) {
        this.controlModeWeekly = controlModeWeekly;
    }

    public boolean isControlModeWeeklySecond() {
        return controlModeWeeklySecond;
    }

    public void setControlModeWeeklySecond(boolean controlModeWeeklySecond) {
        this.controlModeWeeklySecond = controlModeWeeklySecond;
    }

    public boolean isControlModeWeeklyPrev() {
        return controlModeWeeklyPrev;
    }

    public void setControlModeWeeklyPrev(boolean controlModeWeeklyPrev) {
        this.controlModeWeeklyPrev = controlModeWeeklyPrev;
    }

    public boolean isControlModeWeeklySecondPrev() {
        return controlModeWeeklySecondPrev;
    }

    public void setControlModeWeeklySecondPrev(boolean controlModeWeeklySecondPrev) {
        this.controlModeWeeklySecondPrev = controlModeWeeklySecondPrev;
    }

    public boolean isSetModeControl() {
        return isSetModeControl;
    }

    public void setSetModeControl(boolean setModeControl) {
        isSetModeControl = setModeControl;
    }

    public boolean isSetModeControlSecond() {
        return isSetModeControlSecond;
    }

    public void setSetModeControlSecond(boolean setModeControlSecond) {
        isSetModeControlSecond = setModeControlSecond;
    }

    public boolean isSetControlModeControl() {
        return isSetControlModeControl;
    }

    public void setSetControlModeControl(boolean setControlModeControl) {
        isSetControlModeControl = setControlModeControl;
    }

    public boolean isSetControlModeControlSecond() {
        return isSetControlModeControlSecond;
    }

    public void setSetControlModeControlSecond(boolean setControlModeControlSecond) {
        isSetControlModeControlSecond = setControlModeControlSecond;
    }

    public List<RecordModel> getExceptionChn1() {
        return exceptionChn1;
    }

    public List<RecordModel> getExceptionChn2() {
        return exceptionChn2;
    }

    public Power getPower() {
        return power;
    }

    public void setPower(Power power) {
        this.power = power;
    }

    public Power getPowerSecond() {
        return powerSecond;
    }

    public void setPowerSecond(Power powerSecond) {
        this.powerSecond = powerSecond;
    }

    public HashMap<Integer, Power> getDaysPower() {
        return daysPower;
    }

    public void setDaysPower(HashMap<Integer, Power> daysPower) {
        this.daysPower = daysPower;
    }

    public HashMap<Integer, Power> getDaysPowerSecond() {
        return daysPowerSecond;
    }

    public void setDaysPowerSecond(HashMap<Integer, Power> daysPowerSecond) {
        this.daysPowerSecond = daysPowerSecond;
    }

    public boolean isPin() {
        return isPin;
    }

    public void setPin(boolean pin) {
        isPin = pin;
    }

    public int getPin() {
        return pin;
    }

    /**
     * Stores the code as given; setPin(false) does not clear it, so the flag and the code change
     * independently.
     */
    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getWorkTimeLimitation() {
        return workTimeLimitation;
    }

    public void setWorkTimeLimitation(int workTimeLimitation) {
        this.workTimeLimitation = workTimeLimitation;
    }

    public boolean isWorkTimeLimitation() {
        return isWorkTimeLimitation;
    }

    /**
     * Boolean overload: sets whether the limit applies and leaves the int limit value unchanged.
     */
    public void setWorkTimeLimitation(boolean workTimeLimitation) {
        isWorkTimeLimitation = workTimeLimitation;
    }

    public boolean isAutomaticTimeMode() {
        return isAutomaticTimeMode;
    }

    public void setAutomaticTimeMode(boolean automaticTimeMode) {
        isAutomaticTimeMode = automaticTimeMode;
    }

    public boolean isAutomaticTime() {
        return isAutomaticTime;
    }

    public void setAutomaticTime(boolean automaticTime) {
        isAutomaticTime = automaticTime;
    }


    public boolean isLightScreenActive() {
        return isLightScreenActive;
    }

    /**
     * Boolean overload; a call with an int argument goes to the overload that stores the value.
     */
    public void setLightScreenActive(boolean lightScreenActive) {
        isLightScreenActive = lightScreenActive;
    }

    public int getLightScreenActive() {
        return lightScreenActive;
    }

    public void setLightScreenActive(int lightScreenActive) {
        this.lightScreenActive = lightScreenActive;
    }

    public boolean isLightScreenInactive() {
        return isLightScreenInactive;
    }

    public void setLightScreenInactive(boolean lightScreenInactive) {
        isLightScreenInactive = lightScreenInactive;
    }

    public int getLightScreenInactive() {
        return lightScreenInactive;
    }

    public void setLightScreenInactive(int lightScreenInactive) {
        this.lightScreenInactive = lightScreenInactive;
    }

    /**
     * Returns the live list. setDefaultValue replaces it, so callers should fetch it again after a
     * reset.
     */
    public ArrayList<DateRange> getDateRanges() {
        return dateRanges;
    }

    public void setDateRanges(ArrayList<DateRange> dateRanges) {
        this.dateRanges = dateRanges;
    }

    public ArrayList<HolidayDate> getHolidayDates() {
        return holidayDates;
    }

    public void setHolidayDates(ArrayList<HolidayDate> holidayDates) {
        this.holidayDates = holidayDates;
    }

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<Program> programs) {
        this.programs = programs;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Resets location, both channel Power objects, weekly control mode, exceptions, per-day
     * settings, PIN, work-time limit, automatic time, screen lighting, date ranges, holidays and
     * programs, and gives statistic a new object. Identity, date and time, records, output states,
     * manual modes, write flags, dst, correctionTime, townCode and utc keep their values.
     * Collections are replaced, not cleared, so references that callers already hold keep the old
     * contents.
     */
    public void setDefaultValue(){
        // countryEnum becomes USER_SETTINGS while both coordinates drop to 0 degrees 0 minutes.
        countryEnum = CountryEnum.USER_SETTINGS;
        latDeg = 0;
        latMin = 0;
        longDeg = 0;
        longMin = 0;
        power = new Power();
        powerSecond = new Power();
        controlModeWeekly = true;
        controlModeWeeklySecond = true;
        exceptionChn1 = new ArrayList<RecordModel>();   //Wyjątki kanału pierwszego
        exceptionChn2 = new ArrayList<RecordModel>();   //Wyjątki kanału drugiego
        daysPower = new HashMap<Integer, Power>();       //Ustawienia poszczególnych dni w tygodniu kanału pierwszego
        daysPowerSecond = new HashMap<Integer, Power>(); //Ustawienia poszczególnych dni w tygodniu kanału drugiego
        isPin = false; //Czy ustawiony kod pin
        pin = 0;     //Kod pin
        workTimeLimitation = 0;
        isWorkTimeLimitation = false;
        isAutomaticTimeMode = false;
        isAutomaticTime = false;
        isLightScreenActive = false;
        lightScreenActive = 0;
        isLightScreenInactive = false;
        lightScreenInactive = 0;
        // getDefault rebuilds the seven default entries as fresh objects.
        dateRanges = getDefault();
        holidayDates = new ArrayList<HolidayDate>();
        programs = new ArrayList<Program>();
        // A newly constructed model has a null statistic, but after a reset it always has a
        // Statistic object.
        statistic = new Statistic();
    }

    /**
     * Builds a Power for a channel from the flat fields only when that channel's Power is null; an
     * existing Power is kept and the flat values are ignored. A second call does nothing because
     * both objects are then set. Example: with power null, p1On 30 and p1Off 90, the new Power
     * receives setP1On(30) and setP1Off(90).
     */
    public void changePrivateFieldToObject() {
        // Channel 1 is built from the unprefixed fields.
        if(power == null){
            Power p = new Power();
            p.setP1On(p1On);
            p.setP2On(p2On);
            p.setP1Off(p1Off);
            p.setP2Off(p2Off);
            p.setOnValue(onValue);
            p.setOffValue(offValue);
            p.setOnMode(onMode);
            p.setOffMode(offMode);
            p.setOnModeUnit(onModeUnit);
            p.setOffModeUnit(offModeUnit);
            this.power = p;
        }
        // Channel 2 is built from the chn2-prefixed fields, and chn2OnUnit and chn2OffUnit feed
        // setOnModeUnit and setOffModeUnit.
        if(powerSecond == null){
            Power p = new Power();
            p.setP1On(chn2P1On);
            p.setP2On(chn2P2On);
            p.setP1Off(chn2P1Off);
            p.setP2Off(chn2P2Off);
            p.setOnValue(chn2OnValue);
            p.setOffValue(chn2OffValue);
            p.setOnMode(chn2OnMode);
            p.setOffMode(chn2OffMode);
            p.setOnModeUnit(chn2OnUnit);
            p.setOffModeUnit(chn2OffUnit);
            this.powerSecond = p;
        }
    }

    @Override
    public String toString() {
        // Prints both the Power objects and the flat per-channel fields, so both forms are
        // visible. It reads records and recordsSecond directly, so a list that was never requested
        // prints as null instead of being created; pin is printed inside quotes.
        return "DeviceModel{" +
                "serialNumber='" + serialNumber + '\'' +
                ", device='" + device + '\'' +
                ", deviceId=" + deviceId +
                ", softVersion='" + softVersion + '\'' +
                ", contrast=" + contrast +
                ", dateProdution='" + dateProdution + '\'' +
                ", records=" + records +
                ", recordsSecond=" + recordsSecond +
                ", isSummer=" + isSummer +
                ", isSetContrast=" + isSetContrast +
                ", isSetCorrectTime=" + isSetCorrectTime +
                ", isSetMode=" + isSetMode +
                ", isSetModeSecond=" + isSetModeSecond +
                ", isSetModeControl=" + isSetModeControl +
                ", isSetModeControlSecond=" + isSetModeControlSecond +
                ", isSetControlModeControl=" + isSetControlModeControl +
                ", isSetControlModeControlSecond=" + isSetControlModeControlSecond +
                ", isSetTimeMode=" + isSetTimeMode +
                ", isSetActullDate=" + isSetActullDate +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", hour=" + hour +
                ", minute=" + minute +
                ", second=" + second +
                ", state=" + state +
                ", stateSecond=" + stateSecond +
                ", manualMode=" + manualMode +
                ", manualModePrev=" + manualModePrev +
                ", manualModeSecond=" + manualModeSecond +
                ", manualModeSecondPrev=" + manualModeSecondPrev +
                ", controlModeWeekly=" + controlModeWeekly +
                ", controlModeWeeklyPrev=" + controlModeWeeklyPrev +
                ", controlModeWeeklySecond=" + controlModeWeeklySecond +
                ", controlModeWeeklySecondPrev=" + controlModeWeeklySecondPrev +
                ", dst=" + dst +
                ", correctionTime=" + correctionTime +
                ", countryEnum=" + countryEnum +
                ", townCode=" + townCode +
                ", power=" + power +
                ", powerSecond=" + powerSecond +
                ", onMode=" + onMode +
                ", offMode=" + offMode +
                ", onModeUnit=" + onModeUnit +
                ", offModeUnit=" + offModeUnit +
                ", onValue=" + onValue +
                ", offValue=" + offValue +
                ", longDeg=" + longDeg +
                ", longMin=" + longMin +
                ", latDeg=" + latDeg +
                ", latMin=" + latMin +
                ", utc=" + utc +
                ", p1On=" + p1On +
                ", p1Off=" + p1Off +
                ", p2On=" + p2On +
                ", p2Off=" + p2Off +
                ", chn2OnMode=" + chn2OnMode +
                ", chn2OnUnit=" + chn2OnUnit +
                ", chn2OnValue=" + chn2OnValue +
                ", chn2OffMode=" + chn2OffMode +
                ", chn2OffUnit=" + chn2OffUnit +
                ", chn2OffValue=" + chn2OffValue +
                ", chn2P1On=" + chn2P1On +
                ", chn2P1Off=" + chn2P1Off +
                ", chn2P2On=" + chn2P2On +
                ", chn2P2Off=" + chn2P2Off +
                ", exceptionChn1=" + exceptionChn1 +
                ", exceptionChn2=" + exceptionChn2 +
                ", daysPower=" + daysPower +
                ", daysPowerSecond=" + daysPowerSecond +
                ", isPin=" + isPin +
                ", pin='" + pin + '\'' +
                ", workTimeLimitation=" + workTimeLimitation +
                ", isWorkTimeLimitation=" + isWorkTimeLimitation +
                ", isAutomaticTimeMode=" + isAutomaticTimeMode +
                ", isAutomaticTime=" + isAutomaticTime +
                ", isLightScreenActive=" + isLightScreenActive +
                ", lightScreenActive=" + lightScreenActive +
                ", isLightScreenInactive=" + isLightScreenInactive +
                ", lightScreenInactive=" + lightScreenInactive +
                ", dateRanges=" + dateRanges +
                ", holidayDates=" + holidayDates +
                ", programs=" + programs +
                '}';
    }
}
