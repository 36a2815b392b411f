/*
 * Shows the device model's date ranges in a list and lets the user add and edit them through a
 * dialog. The adapter is built on a copy of the model's list, so the listener applies each add or
 * edit to both the adapter and the model. The add button refuses new ranges once the list holds
 * MAX_ITEM entries, and checkCount shows a "no data" header only while the adapter is empty.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.adapters.DateListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.RangeDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.DateRange;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateRangeRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class DateFragment extends BasePczFragment {

    /**
     * The add click compares with ==, so reaching seven entries stops any further dialogs.
     */
    private final int MAX_ITEM = 7;

    private LinearLayout mLlAddRecord;
    private ListView listView;
    private CustomTextView mHeaderNoData;
    private DateListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_date, container, false);
        init(view);

        initEvents();
        return view;
    }

    private void init(View view) {
        listView = view.findViewById(R.id.lvRecords);
        mLlAddRecord = view.findViewById(R.id.llAddRecord);

        mHeaderNoData = new CustomTextView(getContext());

        mHeaderNoData.setText(R.string.no_data);
        final float padding = getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        // Because the adapter gets an ArrayList copy, later changes to the model's list do not
        // reach the adapter by themselves.
        mAdapter = new DateListAdapter(getContext(), new ArrayList<>(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getDateRanges()), rangeDateChangeListener, null);
        listView.setAdapter(mAdapter);
        // Runs once after the adapter is set, so a list that starts empty shows the header.
        checkCount();
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter.getCount() == MAX_ITEM) {
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {

                RangeDateDialog rangeDateDialog = new RangeDateDialog(getContext(), rangeDateChangeListener);
                // Passes the one-based number the new range will have, for example 3 when two rows
                // exist.
                rangeDateDialog.bindData(mAdapter.getCount() + 1);
                rangeDateDialog.show();

            }
        }
    };

    private DateRangeRowListView.RangeDateChangeListener rangeDateChangeListener = new DateRangeRowListView.RangeDateChangeListener() {
        @Override
        public void onNew(DateRange model) {
            // The adapter and the device model both skip a range equal to one they already hold,
            // so a row position is also the model's index.
            mAdapter.addRecord(model);

            if (!PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().contains(model)) {
                PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().add(model);
            }
            checkCount();
        }

        @Override
        public void onUpdate(DateRange model, int position) {
            // Writes the edited range into the model at the row's index before redrawing the row.
            // set throws IndexOutOfBoundsException if that index is outside the model list.
            PczConfiguratorApp.getInstance().getDeviceModel().getDateRanges().set(position, model);
            mAdapter.update(model, position);
        }

        @Override
        public void onDeleteRecord(DateRange model, int position) {
        }
    };

    /**
     * removeHeaderView returns false when the header is not attached. Any exception from
     * addHeaderView is caught, so the page stays usable without the header.
     */
    private void checkCount() {
        if (mAdapter.getCount() != 0) {
            listView.removeHeaderView(mHeaderNoData);
        } else {
            try {
                listView.addHeaderView(mHeaderNoData);
            } catch (Exception ex) {
            }

        }

    }

    @Override
    public int getPageTitle() {
        return R.string.tab_date;
    }

}
