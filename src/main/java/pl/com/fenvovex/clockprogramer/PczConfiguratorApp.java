/*
 * Application singleton holding process-wide state: the current device model, the selected
 * channel, a PIN session number, the country list and two lists of free record positions, one per
 * channel. setDeviceModel replaces the model and rebuilds both free-position lists on a background
 * thread by scanning each channel's records for gaps in position. getFirstItem, addDeletedItem and
 * removeDeletedItem act on the list of whichever channel is selected. The static helpers go
 * through mInstance, so they need onCreate to have run. Positions are stored as decimal strings
 * and kept in numeric order by a custom comparator.
 */
package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.model.DeviceModel;
import pl.com.fenvovex.clockprogramer.model.RecordModel;

public class PczConfiguratorApp extends Application {

	/**
	 * Set in onCreate; null before that.
	 */
	private static PczConfiguratorApp mInstance;
	/**
	 * Set to true on every setDeviceModel call; cleared only through setUpdateList.
	 */
	private boolean isUpdateList = true;
	private DeviceModel mDeviceModel;
	/**
	 * Free positions as strings, in numeric order; setDeviceModel replaces both lists with new
	 * synchronized lists.
	 */
	private List<String> mDelPosChannel1;
	private List<String> mDelPosChannel2;
	/**
	 * Picks which channel's records and free-position list the channel-neutral methods use.
	 */
	private Channel mChannel = Channel.ONE;
	private int pinSession = 0;
	private ArrayList<Country> mCountries;
	
	public enum Channel {
		ONE,
		TWO;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static PczConfiguratorApp getInstance() {
		return mInstance;
	}

    public DeviceModel getDeviceModel() {
        // Created lazily, so this getter never returns null; setDeviceModel(null) clears the field
        // again.
        if(mDeviceModel == null) {
            mDeviceModel = new DeviceModel();
        }
        return mDeviceModel;
    }

    public static void setDeviceModel(DeviceModel deviceModel) {
		getInstance().setUpdateList(true);
		mInstance.mDeviceModel = deviceModel;
        // Both lists are replaced before the null check, so a null model leaves two empty lists.
        mInstance.mDelPosChannel1 = Collections.synchronizedList(new ArrayList<String>());
        mInstance.mDelPosChannel2 = Collections.synchronizedList(new ArrayList<String>());
		if(mInstance.mDeviceModel == null) {
			return;
		}
		// The lists are filled after this method returns, so a reader that runs straight after it
		// may see only part of the result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				    // Sorts the model's own record lists in place by position, so gaps can be
				    // found in one pass.
				    Collections.sort(getInstance().mDeviceModel.getRecords(), RecordModel.ASCENDING_POS_COMPARATOR);
					Collections.sort(getInstance().mDeviceModel.getRecordsSecond(), RecordModel.ASCENDING_POS_COMPARATOR);
					int lp = 0;
					int prevPos = 1;
					int posChannel1 = 0;
					int posChannel2 = 0;
					// positions skipped between used records, from position 1 on, are collected as free slots
					for(int i = lp; i < getInstance().mDeviceModel.getRecords().size(); i ++) {
						RecordModel recordModel = getInstance().mDeviceModel.getRecord(i);
						// Records with no checked day are skipped, so their positions count as
						// free.
						if(recordModel == null || recordModel.getDays() == null || !recordModel.getDays().isCheckedSomeDays()) {
							continue;
						}
						int pos = recordModel.getPos();
						// Example: used positions 2 and 5. Starting from posChannel1 0 and prevPos
						// 1, position 2 adds "1", and position 5 adds "3" and "4". A first record
						// at position 1 adds nothing. Positions after the last used record are
						// never added.
						if((pos - prevPos) > 0) {
							while(++posChannel1 < pos) {
								getInstance().addDeletedItemForChannel1(posChannel1);
							}
						}
						posChannel1 = prevPos = pos;
					}
					// Only prevPos needs resetting; posChannel2 is still at its starting value of
					// 0.
					prevPos = 1;
					for(int i = lp; i < getInstance().mDeviceModel.getRecordsSecond().size(); i ++) {
						RecordModel recordModel = getInstance().mDeviceModel.getRecordsSecond().get(i);
						if(recordModel == null || recordModel.getDays() == null || !recordModel.getDays().isCheckedSomeDays()) {
							continue;
						}
						int pos = recordModel.getPos();
						if((pos - prevPos) > 0) {
							while(++posChannel2 < pos) {
								getInstance().addDeletedItemForChannel2(posChannel2);
							}
						}
						posChannel2 = prevPos = pos;
					}
				} catch (Exception e) {
					Log.e(PczConfiguratorApp.class.getSimpleName(), "error, checking empty record", e);
				}
			}
		}).start();
	}

	public List<String> getDelPosChannel1() {
		return mDelPosChannel1;
	}

	public List<String> getDelPosChannel2() {
		return mDelPosChannel2;
	}
	
	public int getFirstItem() {
		if(mChannel == Channel.ONE) {
			return getFirstItemForChannel1();
		} else {
			return getFirstItemForChannel2();
		}
	}

	public int getFirstItemForChannel1() {
		// Returns -1 when there is no free position; otherwise the smallest one, because the list
		// is kept sorted.
		if(mDelPosChannel1 == null || mDelPosChannel1.size() <= 0) {
			return -1;
		}
		return Integer.valueOf(mDelPosChannel1.get(0));
	}
	
	public int getFirstItemForChannel2() {
	    if(mDelPosChannel2 == null || mDelPosChannel2.size() <= 0) {
            return -1;
        }
	    return Integer.valueOf(mDelPosChannel2.get(0));
	}
	
	public void addDeletedItem(int pos) {
		if(mChannel == Channel.ONE) {
			addDeletedItemForChannel1(pos);
		} else {
			addDeletedItemForChannel2(pos);
		}
	}
	
	public synchronized void addDeletedItemForChannel1(int pos) {
		if(mDelPosChannel1 == null) {
			mDelPosChannel1 = Collections.synchronizedList(new ArrayList<String>());
		}
		// A duplicate position is ignored; the list is re-sorted after every call.
		if(!mDelPosChannel1.contains(String.valueOf(pos))) {
			mDelPosChannel1.add(String.valueOf(pos));
		} 
		Collections.sort(mDelPosChannel1, deletedItemsStringComparator);
	}
	
	public synchronized void addDeletedItemForChannel2(int pos) {
	    if(mDelPosChannel2 == null) {
            mDelPosChannel2 = Collections.synchronizedList(new ArrayList<String>());
        }
        if(!mDelPosChannel2.contains(String.valueOf(pos))) {
            mDelPosChannel2.add(String.valueOf(pos));
        } 
        Collections.sort(mDelPosChannel2, deletedItemsStringComparator);
	}
	
	public void removeDeletedItem(int pos) {
		Log.d("test", "removeDeletedItem, channel: " + mChannel + ", pos: " + pos);
		if(mChannel == Channel.ONE) {
			// The String argument selects remove(Object), so the entry is removed by value, not by
			// index; positions not in the list are ignored.
			if(mDelPosChannel1 != null && mDelPosChannel1.contains(String.valueOf(pos))) {
				Log.d("test", "remove pos: " + pos  + " is removed: " + mDelPosChannel1.remove(String.valueOf(pos)));
			}
		} else {
		    if(mDelPosChannel2 != null && mDelPosChannel2.contains(String.valueOf(pos))) {
                Log.d("test", "remove pos: " + pos  + " is removed: " + mDelPosChannel2.remove(String.valueOf(pos)));
            }
		}
	};
	
	/**
	 * Strings that are not all digits sort before numeric ones; numeric strings compare as
	 * integers, so "9" sorts before "10".
	 */
	private Comparator<String> deletedItemsStringComparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			if(!TextUtils.isDigitsOnly(lhs)) {
				return -1;
			}
			if(!TextUtils.isDigitsOnly(rhs)) {
				return 1;
			}
			int lhsInt = Integer.parseInt(lhs);
			int rhsInt = Integer.parseInt(rhs);
			if(lhsInt == rhsInt) {
				return 0;
			} else if(lhsInt > rhsInt) {
				return 1;
			} else {
				return -1;
			}
		}
	};

	public static List<RecordModel> getRecords() {
		// Returns null when no device model is set; otherwise the list for the selected channel.
		if(getInstance().mDeviceModel != null) {
			switch (getInstance().mChannel) {
			case ONE:
				return getInstance().mDeviceModel.getRecords();
			case TWO:
				return getInstance().mDeviceModel.getRecordsSecond();
			default:
				break;
			}
		}
		return null;
	}

	public Channel getChannel() {
		return mChannel;
	}

	public void setChannel(Channel channel) {
		mChannel = channel;
	}

	public boolean isUpdateList() {
		return isUpdateList;
	}

	public void setUpdateList(boolean isUpdateList) {
		this.isUpdateList = isUpdateList;
	}
	
	public int getPinSession() {
		return pinSession;
	}
	
	public void setPinSession(int pinSession) {
		this.pinSession = pinSession;
	}
	
	public static PczConfiguratorApp getPczConfiguratorApp(Context context) {
		// The context must be an Activity, or the cast fails.
		return (PczConfiguratorApp) ((Activity) context).getApplication();
	}
	
	public ArrayList<Country> getCountries() {
		return mCountries;
	}
	
	public void setCountries(ArrayList<Country> countries) {
		mCountries = countries;
		// Sorts the passed list itself by Country's natural order.
		Collections.sort(mCountries);
	}
	
	public static City getCity(CountryEnum countryEnum, int cityId) {
		City cur = null;
		// Returns null when the enum is null, the countries are not loaded, or nothing matches;
		// the break leaves only the city loop, so the remaining countries are still scanned.
		if(countryEnum != null && mInstance.mCountries != null) {
			for (final Country country : mInstance.mCountries) {
	    		if(country.getId() == countryEnum.getValue()) {
	    			for (int j = 0; j < country.getCities().length; j++) {
	    				City city = country.getCities()[j];
	    				if(city.getId() == cityId) {
	    					cur = city;
	    					break;
	    				}
	    			}
	    		}
	    	}
		}
		return cur;
	}

	public static Country getCountry(CountryEnum countryEnum) {
		if(countryEnum != null) {
			// Returns the first country whose id equals the enum's value, or null.
			for (final Country country : mInstance.mCountries) {
				if(country.getId() == countryEnum.getValue()) {
					return country;
				}
			}
		}
		return null;
	}

	public static String fetchApiKey() {
		ApplicationInfo appInfo;
		try {
			appInfo = getInstance().getPackageManager()
					.getApplicationInfo(getInstance().getPackageName(),
							PackageManager.GET_META_DATA);
			// Reads the "utc_key" manifest meta-data; any failure, including missing meta-data,
			// yields an empty string.
			return appInfo.metaData.get("utc_key").toString();
		} catch (Exception e) {
			return "";
		}

	}
}
