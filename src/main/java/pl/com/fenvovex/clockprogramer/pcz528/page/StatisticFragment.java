/*
 * Shows the connected device's usage statistics: four time totals as text, the current month's
 * total, and a bar chart with one bar per month. onCreateView inflates the layout, initControls
 * looks up the views and configures the chart, and bindData then reads the Statistic from the
 * app-wide device model and fills the views. Each time value goes through confTime, which splits a
 * minute count into hours and minutes. setChartData turns the month list into one bar data set.
 * The chart's value-selection listener and the reused RectF are wired up in confBarChart.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.formatters.MonthAxisValueFormatter;
import pl.com.fenvovex.clockprogramer.pcz528.formatters.ValueAxisValueFormatter;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.pcz528.views.BarValueView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class StatisticFragment extends BasePczFragment {
    //controls
    private CustomTextView tvAll;
    private CustomTextView tvDay;
    private CustomTextView tvMonth;
    private CustomTextView tvRemaining;
    private CustomTextView tvUser;
    private BarChart barChart;
    /**
     * Caps both the number of values the chart draws and the X-axis label count at one per month.
     */
    private final int MONTH_COUNT = 12;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        // Must run before bindData, which writes into the text views and the chart that this call
        // looks up and configures.
        initControls(v);

        bindData();

        return v;
    }

    private void initControls(View v) {
        tvAll = v.findViewById(R.id.statistic_tv_all);
        tvDay = v.findViewById(R.id.statistic_tv_day);
        tvMonth = v.findViewById(R.id.statistic_tv_month);
        tvRemaining = v.findViewById(R.id.statistic_tv_remaining);
        tvUser = v.findViewById(R.id.statistic_tv_user);

        //chart
        barChart = v.findViewById(R.id.chart);
        confBarChart();
    }

    private void bindData() {
        // With no statistic loaded, the method returns here, so the text views keep their layout
        // text and the chart gets no data.
        Statistic statistic = PczConfiguratorApp.getInstance().getDeviceModel().getStatistic();

        if (statistic == null) {
            return;
        }

        // A value of -1 means the field is absent, and that view is left unchanged.
        if (statistic.day != -1) {
            // The day value is divided by 60 before confTime splits it again by 60. For example,
            // 7200 becomes 120, which is shown as 2 hours and 0 minutes.
            confTime(tvDay, statistic.day / 60, 60);
        }

        if (statistic.all != -1) {
            confTime(tvAll, statistic.all, 60);
        }

        if (statistic.user != -1) {
            confTime(tvUser, statistic.user, 60);
        }

        // Unlike the other totals, this one is shown only when it is positive, so both 0 and any
        // negative value are skipped.
        if (statistic.remainingTime > 0) {
            confTime(tvRemaining, statistic.remainingTime, 60);
        }

        if (statistic.months != null && !statistic.months.isEmpty()){
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so January reads index 0. The list must hold an entry
            // at the current month's index; a shorter list makes get throw
            // IndexOutOfBoundsException.
            confTime(tvMonth, statistic.months.get(calendar.get(Calendar.MONTH)), 60);
        }

        //set chart data
        setChartData(statistic.months);
    }

    /**
     * Integer division gives the whole hours and the remainder gives the minutes. For example, 135
     * with hourPart 60 gives 2 and 15, which are then passed to the statistic_time_format string.
     */
    private void confTime(TextView tv, int minutes, int hourPart) {
        int hour = minutes / hourPart;
        minutes = minutes % hourPart;
        String text = getString(R.string.statistic_time_format, hour, minutes);
        tv.setText(text);
    }

    private final RectF onValueSelectedRectF = new RectF();

    /**
     * Called from initControls, before any data is set. It fixes styling, the axes and the marker,
     * and setChartData only supplies the entries.
     */
    private void confBarChart() {
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);

        barChart.getDescription().setEnabled(false);

        barChart.setMaxVisibleValueCount(MONTH_COUNT);
        barChart.setPinchZoom(true);

        barChart.setDrawGridBackground(false);

        barChart.setDrawValueAboveBar(false);
        barChart.setFitBars(true);

        barChart.animateX(250);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        // Together with granularity 1, this asks for one label per integer x position, which
        // matches the month bars.
        xAxis.setLabelCount(MONTH_COUNT);
        xAxis.setValueFormatter(new MonthAxisValueFormatter());

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // The right axis keeps no grid lines and is asked for zero labels. The left axis carries
        // the value formatter.
        rightAxis.setLabelCount(0, false);
        rightAxis.setValueFormatter(new IndexAxisValueFormatter());

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setValueFormatter(new ValueAxisValueFormatter());

        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.EMPTY);

        BarValueView mv = new BarValueView(getContext());
        // The marker needs the chart reference so it can keep its drawn popup inside the chart
        // bounds.
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart
    }

    /**
     * Returns without touching the chart when the list is null or empty, so earlier data, if any,
     * stays in place.
     */
    private void setChartData(List<Integer> values) {
        if (values == null || values.isEmpty()) {
            return;
        }

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        for (int i = 0; i < values.size(); ++i) {
            int val = values.get(i);
            // Bars start at x = 1, not 0. For example, values [30, 90] become entries (1, 30) and
            // (2, 90).
            yVals.add(new BarEntry(i + 1, (float) val));
        }

        BarDataSet set1 = new BarDataSet(yVals, "");

        set1.setColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        set1.setDrawIcons(false);
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.color_white));
        // The width is in x-axis units. With bars one unit apart, 0.9 leaves a gap of 0.1 between
        // neighbouring bars.
        data.setBarWidth(0.9f);

        barChart.setData(data);

        // After new data is set, both the data object and the chart are told to recompute, so axis
        // ranges reflect the new entries before the next draw.
        barChart.getData().notifyDataChanged();
        barChart.notifyDataSetChanged();

    }

    @Override
    public int getPageTitle() {
        return R.string.tab_statistic;
    }

    private final OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            if (e == null)
                return;

            RectF bounds = onValueSelectedRectF;
            barChart.getBarBounds((BarEntry) e, bounds);
            MPPointF position = barChart.getPosition(e, YAxis.AxisDependency.RIGHT);

            MPPointF.recycleInstance(position);
        }

        @Override
        public void onNothingSelected() {
        }
    };
}
