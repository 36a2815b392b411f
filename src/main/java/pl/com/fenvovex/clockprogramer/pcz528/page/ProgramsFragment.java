/*
 * Shows the device model's programs in a list and lets the user add, edit and delete them through
 * a dialog and row callbacks. The adapter holds a copy of the model's list, so the listener
 * applies every add, edit and delete to both lists. Edits and deletes use the row position as the
 * model's index. Adding stops at MAX_ITEM entries, and checkCount shows a "no data" header only
 * while the adapter is empty.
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
import pl.com.fenvovex.clockprogramer.pcz528.adapters.ProgramListAdapter;
import pl.com.fenvovex.clockprogramer.pcz528.dialogs.ProgramDialog;
import pl.com.fenvovex.clockprogramer.pcz528.model.Program;
import pl.com.fenvovex.clockprogramer.pcz528.views.ProgramRowListView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class ProgramsFragment extends BasePczFragment {

    /**
     * The add click compares with ==, so the dialog is blocked exactly when 256 programs are
     * listed.
     */
    private final int MAX_ITEM = 256;

    private LinearLayout mLlAddRecord;
    private ListView listView;
    private CustomTextView mHeaderNoData;
    private ProgramListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied with force set to true before inflating, so the inflated views
        // resolve their attributes against AppTheme's values.
        getActivity().getTheme().applyStyle(R.style.AppTheme, true);
        View view = inflater.inflate(R.layout.fragment_programs, container, false);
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

        // A copy: the adapter and the model hold separate lists, and the listener keeps them in
        // step.
        mAdapter = new ProgramListAdapter(getContext(), new ArrayList<>(PczConfiguratorApp.getPczConfiguratorApp(getContext()).getDeviceModel().getPrograms()), programChangeListener, null);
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
                Toast.makeText(getContext(), R.string.add_weekly_to_much, Toast.LENGTH_LONG).show();
            } else {

                ProgramDialog programDialog = new ProgramDialog(getContext(), programChangeListener);
                // Passes the next one-based program number, for example 4 when three rows exist.
                programDialog.bindData(mAdapter.getCount() + 1);
                programDialog.show();

            }
        }
    };

    private ProgramRowListView.ProgramChangeListener programChangeListener = new ProgramRowListView.ProgramChangeListener() {
        @Override
        public void onNew(Program model) {
            mAdapter.addRecord(model);

            // Like the adapter, the model skips an equal program, so both lists keep the same
            // order and a row position is also the model's index.
            if (!PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().contains(model))
                PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().add(model);
            checkCount();
        }

        @Override
        public void onUpdate(Program model, int position) {

            // Replaces the model's entry at the row index, then redraws the row. set throws
            // IndexOutOfBoundsException if the index lies outside the model list.
            PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().set(position, model);
            mAdapter.update(model, position);

        }

        @Override
        public void onDelete(Program model, int position) {
            mAdapter.removePos(position);
            // position is an int, so List.remove(int) removes by index here, unlike the holiday
            // page, which removes by object.
            PczConfiguratorApp.getInstance().getDeviceModel().getPrograms().remove(position);
            checkCount();
        }
    };

    /**
     * A non-empty adapter drops the header and an empty one attaches it; any exception from
     * addHeaderView is ignored.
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
        return R.string.tab_programs;
    }

}
