/*
 * Shows the device model's holiday dates in a list and lets the user add, edit and delete them
 * through a dialog and row callbacks. The adapter works on a copy of the model's list, so the
 * listener applies adds and deletes to both lists. Adding stops at MAX_ITEM entries, and
 * checkCount shows a "no data" header only while the adapter is empty.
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
import pl.com.fenvovex.clockprogramer.pcz528.adapters.HolidayListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.HolidayDateDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.HolidayDate;
import pl.com.fenvovex.clockprogramer.pcz528.views.DateHolidayRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class FreeDaysFragment extends BasePczFragment {

    /**
     * The add click compares with ==, so the dialog is blocked exactly when 32 holidays are
     * listed.
     */
    private final int MAX_ITEM = 32;

    private LinearLayout mLlAddRecord;
    private ListView listView;
    private CustomTextView mHeaderNoData;
    private HolidayListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_days, container, false);
        init(view);

        initEvents();
        return view;
    }

    /**
     * Needs getContext() to be non-null, which holds while onCreateView runs.
     */
    private void init(View view) {
        listView = view.findViewById(R.id.lvRecords);
        mLlAddRecord = view.findViewById(R.id.llAddRecord);

        mHeaderNoData = new CustomTextView(getContext());

        mHeaderNoData.setText(R.string.no_data);
        final float padding = getContext().getResources().getDimension(R.dimen.offset_medium);
        mHeaderNoData.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        mHeaderNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.color_blue_dark));

        // The copy keeps the adapter's list apart from the model's, and the listener below keeps
        // the two in step.
        mAdapter = new HolidayListAdapter(getContext(), new ArrayList<>(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getHolidayDates()), holidayDateChangeListener, null);
        listView.setAdapter(mAdapter);
        checkCount();
    }

    private void initEvents() {
        mLlAddRecord.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter.getCount() == MAX_ITEM) {
                // Shows the same toast text as the other list pages when the limit is reached.
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {

                HolidayDateDialog holidayDateDialog = new HolidayDateDialog(getContext(), holidayDateChangeListener);
                // Passes the next one-based number, for example 1 when the list is empty.
                holidayDateDialog.bindData(mAdapter.getCount() + 1);
                holidayDateDialog.show();

            }
        }
    };

    private DateHolidayRowListView.HolidayDateChangeListener holidayDateChangeListener = new DateHolidayRowListView.HolidayDateChangeListener() {
        @Override
        public void onNew(HolidayDate model) {
            // The adapter and the device model both skip a holiday equal to one they already
            // hold.
            mAdapter.addRecord(model);

            if (!PczConfiguratorApp.getInstance().getDeviceModel().getHolidayDates().contains(model)) {
                PczConfiguratorApp.getInstance().getDeviceModel().getHolidayDates().add(model);
            }
            checkCount();
        }

        @Override
        public void onUpdate(HolidayDate model, int position) {
            // The dialog edited the model's own object in place, so only the adapter's row is
            // updated.
            mAdapter.update(model, position);

        }

        @Override
        public void onDelete(HolidayDate model, int position) {
            // The row is removed first, so the adapter count that checkCount reads is already
            // reduced.
            mAdapter.removePos(position);
            // Removed by the HolidayDate object: the adapter's sorted position is not the model's
            // index.
            PczConfiguratorApp.getInstance().getDeviceModel().getHolidayDates().remove(model);
            // After the last holiday is removed, this adds the "no data" header back.
            checkCount();
        }
    };

    /**
     * Called after each add or delete: a non-empty adapter drops the header and an empty one
     * attaches it. Any exception from addHeaderView is ignored.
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
        return R.string.tab_day_free;
    }

}
