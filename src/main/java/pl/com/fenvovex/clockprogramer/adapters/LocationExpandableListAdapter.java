/*
 * Shows countries as groups and their cities as children, narrows them with a text Filter and
 * highlights one selected city. mGroupsAll keeps the full list given to the constructor, and
 * mGroups is what the list currently shows. performFiltering always reads mGroupsAll and builds a
 * new list, which publishResults installs as mGroups before redrawing. The selection is a
 * CountryEnum plus a City, matched against each child row by id in getChildView, so it survives
 * sorting and filtering.
 */
package pl.com.fenvovex.clockprogramer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.model.City;
import pl.com.fenvovex.clockprogramer.model.Country;
import pl.com.fenvovex.clockprogramer.model.CountryEnum;
import pl.com.fenvovex.clockprogramer.views.LocationChildRowView;
import pl.com.fenvovex.clockprogramer.views.LocationGroupRowView;

public class LocationExpandableListAdapter
        extends BaseExpandableListAdapter implements Filterable {

    private final String TAG = LocationExpandableListAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<Country> mGroups;
    private ArrayList<Country> mGroupsAll;

    private City mSelectedCity;
    private CountryEnum mSelectedCountry;


    /**
     * Creates a new ExpandableListAdapter.
     *
     */
    public LocationExpandableListAdapter(Context context, ArrayList<Country> groups) {
        mContext = context;
        Log.d(TAG, "LocationExpandableListAdapter() groups count " +  groups);
        // Two separate copies: filtering replaces mGroups but never touches mGroupsAll, so
        // clearing the filter can restore every country.
        mGroups = new ArrayList<Country>(groups);
        mGroupsAll = new ArrayList<Country>(groups);
        mSelectedCity = null;
        // USER_SETTINGS counts as "nothing selected" in setSelectedViewIfNeeded, so no row starts
        // highlighted.
        mSelectedCountry = CountryEnum.USER_SETTINGS;

    }



    @Override
    public City getChild(int groupPosition, int childPosition) {
        // A group or city index past the end returns null instead of throwing.
        if (mGroups.size() > groupPosition) {
            if (childPosition < mGroups.get(groupPosition).getCities().length ) {
                return mGroups.get(groupPosition).getCities()[childPosition];
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {
        City item = getChild(groupPosition, childPosition);
        LocationChildRowView rowView = (LocationChildRowView) v;

        if (rowView == null) {
            rowView = new LocationChildRowView(mContext);
        }

        rowView.bindData(item);
        // The selection is compared by ids: the row's country id and city id, whatever their
        // positions on the sorted or filtered list.
        setSelectedViewIfNeeded(rowView, getGroup(groupPosition).getId(), item.getId());
        return rowView;
    }


    /**
     * Every branch sets a background, because recycled row views may still carry the orange
     * highlight from an earlier row. Only a row whose country id equals the selected enum's value
     * and whose city id equals the selected city's id turns orange.
     */
    private void setSelectedViewIfNeeded(View v, int countryId, int cityId) {
        if (mSelectedCountry != null && mSelectedCountry != CountryEnum.USER_SETTINGS && mSelectedCity != null) {
            if (mSelectedCountry.getValue() == countryId && mSelectedCity.getId() == cityId) {
                v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_orange_light));

            } else {
                v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }
        } else {
            v.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

        }

    }



    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range group positions report zero children, in the same way getChild returns null
        // for them.
        if (mGroups.size() > groupPosition) {
            return mGroups.get(groupPosition).getCities().length;
        } else {
            return 0;
        }
    }

    @Override
    public Country getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mGroups != null) {
            return mGroups.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The country id serves as the group id, so a country keeps its id when filtering moves it
        // to another position.
        return getGroup(groupPosition).getId();
    }




    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        Country item = getGroup(groupPosition);
        LocationGroupRowView rowView = (LocationGroupRowView) v;

        if (rowView == null) {
            rowView = new LocationGroupRowView(mContext);
        }

        rowView.bindData(item,isExpanded);

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d(TAG, "performFiltering(), " + constraint);

                FilterResults results =  new FilterResults();
                ArrayList<Country> tmpItems = new ArrayList<>();

                // The pattern is lowercased, and every compared field is lowercased too, so
                // matching ignores case.
                CharSequence filterPattern = constraint.toString().toLowerCase();
                if (filterPattern != null && filterPattern.length() != 0) {
                    for (int i = 0; i < mGroupsAll.size(); i++) {
                        Country item = mGroupsAll.get(i);
                        Log.d(TAG, "country " + item);


                        if (item != null) {
                            // A match on name, original name or code keeps the country with all
                            // its cities, and continue skips the city search.
                            if ((item.getName() != null && item.getName().toLowerCase().contains(filterPattern.toString()))
                                || (item.getNameOrg() != null && item.getNameOrg().toLowerCase().contains(filterPattern.toString()))
                                || (item.getCode() != null && item.getCode().toLowerCase().contains(filterPattern.toString()))
                            ) {
                                tmpItems.add(item);
                                continue;
                            } else {
                                // country itself doesn't match, keep only its matching cities
                                City[] cities = getCities(filterPattern, item.getCities());
                                if (cities.length > 0) {
                                    // The copy constructor lets the filtered country carry fewer
                                    // cities while the one in mGroupsAll keeps its full array.
                                    // Example: "par" misses "France" but matches Paris among Paris
                                    // and Lyon, giving a France copy holding only Paris.
                                    Country tmpcountry = new Country(item);
                                    tmpcountry.setCities(cities);
                                    tmpItems.add(tmpcountry);
                                }
                            }
                        }
                    }
                } else {
                    // An empty pattern shows every country again.
                    tmpItems.addAll(mGroupsAll);
                }

                results.count = tmpItems.size();
                results.values = tmpItems;
                Log.d(TAG, results.values.toString());

                return results;
            }

            private City[] getCities(CharSequence filterPattern, City[] cities) {
                ArrayList<City> findedCities = new ArrayList<>();
                // A country with no city array yields an empty result, so it is left out.
                if(cities!=null) {
                    for (int i=0;i<cities.length;i++) {
                        City city = cities[i];

                        if (city.getName().toLowerCase().contains(filterPattern)
                                || city.getNameOrg().toLowerCase().contains(filterPattern)) {
                            findedCities.add(city);
                        }
                    }
                }
                return findedCities.toArray(new City[findedCities.size()]);
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls performFiltering on a worker thread and publishResults on the UI
                // thread, so mGroups is swapped only where the adapter is drawn.
                mGroups = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public CountryEnum getSelectedCountry() {
        return mSelectedCountry;
    }

    /**
     * Choosing USER_SETTINGS also clears the city. Unlike setSelectedCity, this does not redraw.
     */
    public void setSelectedCountry(CountryEnum selectedCountry) {
        this.mSelectedCountry = selectedCountry;
        if (selectedCountry == CountryEnum.USER_SETTINGS) {
            mSelectedCity = null;
        }
    }

    public City getSelectedCity() {
        return mSelectedCity;
    }

    /**
     * Redraws right away so the highlight moves to the newly chosen city.
     */
    public void setSelectedCity(City selectedCity) {
        this.mSelectedCity = selectedCity;
        this.notifyDataSetChanged();
    }
}
