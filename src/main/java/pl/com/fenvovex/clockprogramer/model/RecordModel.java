/*
 * A serializable entry of a switching program: an on/off state, start and end times in minutes, a
 * RecordDays day set, a name, a list position and two flags. The two static comparators sort lists
 * of entries by start time or by position, and checkDay answers whether the entry applies on a
 * given day number by reading the matching RecordDays flag.
 */
package pl.com.fenvovex.clockprogramer.model;

import java.io.Serializable;
import java.util.Comparator;

public class RecordModel implements Serializable {

	private static final long serialVersionUID = -4631598862872134799L;

	/**
	 * Fixed at 0 for every instance and never assigned elsewhere; it is only read by getChannel
	 * and toString.
	 */
	private final byte channel = 0x00;

	/**
	 * Sorts by start time ascending: with 480 and 1020 the difference is -540, so the 480 entry
	 * comes first.
	 */
	public static final Comparator<RecordModel> ASCENDING_TIME_COMPARATOR = new Comparator<RecordModel>() {
		@Override
		public int compare(RecordModel model1, RecordModel model2) {
			return model1.timeMinutes - model2.timeMinutes;
		}
	};

	/**
	 * Sorts by list position ascending, the order in which entries were numbered through setPos.
	 */
	public static final Comparator<RecordModel> ASCENDING_POS_COMPARATOR = new Comparator<RecordModel>() {
		@Override
		public int compare(RecordModel model1, RecordModel model2) {
			return model1.pos - model2.pos;
		}
	};

	private boolean stateOn;
	private int timeMinutes;
	private int timeEndMinutes;
	private RecordDays days;
	private String recordName;
	private int pos;
	private boolean isActual;
	/**
	 * Starts true for the no-argument and name-only constructors; only the five- and six-argument
	 * constructors can set it false, and there is no setter.
	 */
	private boolean active = true;

	/**
	 * An empty RecordDays is created here and in the name constructor so that checkDay never meets
	 * a null day set for these instances.
	 */
	public RecordModel() {
		super();
		days = new RecordDays();
	}

	public RecordModel(String recordName) {
		super();
		this.recordName = recordName;
		this.days = new RecordDays();
	}

	/**
	 * The days object is stored as given, so a null here makes checkDay throw NullPointerException
	 * for days 1 to 7; recordName stays null and pos stays 0.
	 */
	public RecordModel(boolean stateOn, int timeMinutes, int timeEndMinutes, RecordDays days, boolean isActual, boolean active) {
		super();
		this.stateOn = stateOn;
		this.timeMinutes = timeMinutes;
		this.timeEndMinutes = timeEndMinutes;
		this.days = days;
		this.isActual = isActual;
		this.active = active;
	}

	/**
	 * Same as the six-argument form, with the end time fixed at 0.
	 */
	public RecordModel(boolean stateOn, int timeMinutes, RecordDays days, boolean isActual, boolean active) {
		this(stateOn, timeMinutes, 0, days, isActual, active);
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public RecordDays getDays() {
		return days;
	}

	public void setDays(RecordDays days) {
		this.days = days;
	}

	public boolean isStateOn() {
		return stateOn;
	}

	public void setStateOn(boolean stateOn) {
		this.stateOn = stateOn;
	}

	public int getTimeMinutes() {
		return timeMinutes;
	}

	public void setTimeMinutes(int timeMinutes) {
		this.timeMinutes = timeMinutes;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public boolean isActual() {
		return isActual;
	}

	public void setActual(boolean isActual) {
		this.isActual = isActual;
	}

	public int getTimeEndMinutes() {
		return timeEndMinutes;
	}

	public void setTimeEndMinutes(int timeEndMinutes) {
		this.timeEndMinutes = timeEndMinutes;
	}

	@Override
	public String toString() {
		return "RecordModel{" +
				"stateOn=" + stateOn +
				", timeMinutes=" + timeMinutes +
				", timeEndMinutes=" + timeEndMinutes +
				", days=" + days +
				", recordName='" + recordName + '\'' +
				", pos=" + pos +
				", isActual=" + isActual +
				", active=" + active +
				", channel=" + channel +
				'}';
	}


	/**
	 * Days are numbered 1 for Monday through 7 for Sunday; checkDay(6) returns days.isSaturday(),
	 * while 0, 8 or any other value returns false without reading days.
	 */
	public boolean checkDay(int day) {
		switch (day) {
			case 1:
				if (days.isMonday()) {
					return true;
				}
				break;
			case 2:
				if (days.isTuesday()) {
					return true;
				}
				break;
			case 3:
				if (days.isWednesday()) {
					return true;
				}
				break;
			case 4:
				if (days.isThursday()) {
					return true;
				}
				break;
			case 5:
				if (days.isFriday()) {
					return true;
				}
				break;
			case 6:
				if (days.isSaturday()) {
					return true;
				}
				break;
			case 7:
				if (days.isSunday()) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	public boolean isActive() {
		return active;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public byte getChannel() {
		return channel;
	}
}
