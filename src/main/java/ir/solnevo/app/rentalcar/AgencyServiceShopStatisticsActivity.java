/*
 * Shows a service shop's statistics: today's and yesterday's counts for car submissions and engine
 * oil submissions as text, plus a daily bar chart of each over a 30-day window. onCreate binds the
 * views and resolves the current shop, finishing early if there is none. It then configures both
 * charts the same way, sends one statistics request and shows a loading dialog.
 * StatisticsRequestListener fills the text and charts on success or shows a snackbar on failure,
 * and both paths dismiss the dialog.
 */
package ir.solnevo.app.rentalcar;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.CountJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatisticsJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.StatisticsRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import saman.zamani.persiandate.PersianDate;

public class AgencyServiceShopStatisticsActivity extends BaseAppCompatActivity {
    /**
     * Returned by getTag and used as the log tag throughout the activity.
     */
    private static final String TAG = "agency-statistics";

    private TextView submitCarTodayTextView;
    private TextView submitCarYesterdayTextView;
    private TextView submitEngineOilTodayTextView;
    private TextView submitEngineOilYesterdayTextView;

    private BarChart submitCarBarChart;
    private BarChart submitEngineOilBarChart;

    /**
     * Set in onCreate; if it is null the activity finishes before any chart setup or request, so
     * later code only runs with a shop.
     */
    private ServiceShopJDto currentShop;


    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_shop_statistics);
        setTitle(R.string.statistics);

        submitCarTodayTextView = (TextView) findViewById(R.id.submit_car_today);
        submitCarYesterdayTextView = (TextView) findViewById(R.id.submit_car_yesterday);
        submitEngineOilTodayTextView = (TextView) findViewById(R.id.submit_engine_oil_today);
        submitEngineOilYesterdayTextView = (TextView) findViewById(R.id.submit_engine_oil_yesterday);

        submitCarBarChart = (BarChart) findViewById(R.id.submitCarBarChart);
        submitEngineOilBarChart = (BarChart) findViewById(R.id.submitEngineOilBarChart);

        currentShop = getCurrentServiceShop();
        // Without a shop there is nothing to query, so the error is reported and onCreate returns
        // right after finish() to skip the rest of setup.
        if (currentShop == null) {
            Log.e(TAG, "service shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        //------ chart settings ------
        submitCarBarChart.getDescription().setEnabled(false);
        // Caps how many value labels the chart draws, in line with the 30 daily bars the request
        // asks for.
        submitCarBarChart.setMaxVisibleValueCount(30);
        submitCarBarChart.setPinchZoom(true);
        submitCarBarChart.setDrawBarShadow(false);
        submitCarBarChart.setDrawGridBackground(false);

        XAxis xAxis1 = submitCarBarChart.getXAxis();
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawGridLines(false);

        YAxis yAxisRight1 = submitCarBarChart.getAxisRight();
        yAxisRight1.setEnabled(false);

        YAxis yAxisLeft1 = submitCarBarChart.getAxisLeft();
        // Starts the value axis at zero so bar heights compare from a common base and the 0.05
        // placeholder bars stay a sliver at the bottom.
        yAxisLeft1.setAxisMinimum(0);

        Legend legend1 = submitCarBarChart.getLegend();
        legend1.setEnabled(false);

        //------ Engine Oil ------
        submitEngineOilBarChart.getDescription().setEnabled(false);
        // Same settings as the car chart so the two charts look alike.
        submitEngineOilBarChart.setMaxVisibleValueCount(30);
        submitEngineOilBarChart.setPinchZoom(true);
        submitEngineOilBarChart.setDrawBarShadow(false);
        submitEngineOilBarChart.setDrawGridBackground(false);

        XAxis xAxis2 = submitEngineOilBarChart.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setDrawGridLines(false);

        YAxis yAxisRight2 = submitEngineOilBarChart.getAxisRight();
        yAxisRight2.setEnabled(false);

        YAxis yAxisLeft2 = submitEngineOilBarChart.getAxisLeft();
        yAxisLeft2.setAxisMinimum(0);

        Legend legend2 = submitEngineOilBarChart.getLegend();
        legend2.setEnabled(false);


        // The window runs from 29 days ago through today, which is 30 days counting both ends; if
        // today is the 30th of a month, the start is the 1st.
        DateTime now = new DateTime(new Date());
        if (isDebugForTestMode()) {
            // Asks for car and engine-oil counts but not the third category, whose results this
            // screen never shows.
            performRequestForStatistics(3, true, true, false, now.minusDays(29), now);
        } else {
            performRequestForStatistics(currentShop.getId(), true, true, false, now.minusDays(29), now);
        }
        // Shown after the request is queued; the listener dismisses it on success and on failure.
        showLoadingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        spiceStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Picks the message from the current connectivity, so a failure while offline reads as a
     * connection problem rather than a server one; the snackbar is anchored to the car "today"
     * text view.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(submitCarTodayTextView, R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(submitCarTodayTextView, R.string.msg_error_server_connection, 0).show();
        }

        dismissDialog();
    }


    /**
     * Builds the date strings, wraps everything in a StatisticsRequest and runs it through
     * spiceManager with the request's own cache key, so an identical request made within the
     * expiry time can be served from cache.
     */
    void performRequestForStatistics(long shopId,
                                     Boolean countSubmitCar, Boolean countSubmitEngineOil, Boolean countSubmitOther,
                                     DateTime startDate, DateTime endDate) {

        // One second when caching is turned off, otherwise five minutes.
        long resultCacheExpiryDuration = isCacheOff() ? DurationInMillis.ONE_SECOND : DurationInMillis.ONE_MINUTE * 5;

        // Dates are sent as year-month-day without zero padding, so March 5 contributes "-3-5".
        String startDateStr = startDate.getYear() + "-" + startDate.getMonthOfYear() + "-" + startDate.getDayOfMonth();
        String endDateStr = endDate.getYear() + "-" + endDate.getMonthOfYear() + "-" + endDate.getDayOfMonth();
        StatisticsRequest statisticsRequest = new StatisticsRequest(shopId,
                countSubmitCar, countSubmitEngineOil, countSubmitOther, null, null,
                startDateStr, endDateStr
        );
        spiceManager.execute(
                statisticsRequest,
                statisticsRequest.createCacheKey(),
                resultCacheExpiryDuration,
                new StatisticsRequestListener());

    }

    /**
     * Runs on completion of the request from performRequestForStatistics and writes into the views
     * and charts bound in onCreate.
     */
    private class StatisticsRequestListener implements RequestListener<StatisticsJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final StatisticsJDto statistics) {
            // The full response is logged only when logging is enabled.
            if (isLogEnable())
                Log.i(TAG, statistics.toString());

            // A missing section is skipped, leaving its text views and chart as they were.
            CountJDtoList submitCarStat = statistics.getSubmitCar();
            if (submitCarStat != null) {
                // The list is newest first, so index 0 is today and index 1 is yesterday; a
                // shorter list shows 0 for the missing day.
                int today = submitCarStat.size() > 0 ? submitCarStat.get(0).getCount() : 0;
                int yesterday = submitCarStat.size() > 1 ? submitCarStat.get(1).getCount() : 0;

                submitCarTodayTextView.setText(String.format(Locale.getDefault(), "%d", today));
                submitCarYesterdayTextView.setText(String.format(Locale.getDefault(), "%d", yesterday));


                // Non-zero days go into the blue set, and zero days go into a separate red set of
                // tiny bars so they remain visible.
                List<BarEntry> entries = new ArrayList<>();
                List<BarEntry> zeroEntries = new ArrayList<>();

                // the list is newest first; days with no count get a tiny red bar
                for (int i = 1; i <= submitCarStat.size(); i++) {
                    // Walking i from 1 to size reads the list from oldest to newest, so x grows
                    // with time; with 30 items, i=1 reads index 29 (the oldest) and i=30 reads
                    // index 0 (today).
                    CountJDto dto = submitCarStat.get(submitCarStat.size() - i);
                    if (dto.getCount() != 0)
                        entries.add(new BarEntry(i, dto.getCount()));
                    else
                        zeroEntries.add(new BarEntry(i, 0.05f));
                }

                submitCarBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Inverts the x mapping used above: with 30 items, x=30 gives index 0
                        // (today) and x=1 gives index 29. Any x outside 1..size, such as axis
                        // padding, gets an empty label.
                        int index = submitCarStat.size() - Float.valueOf(value).intValue();
                        if (index < 0 || index >= submitCarStat.size())
                            return "";
                        // Labels each bar with the month/day of its date in the Persian calendar.
                        PersianDate date = new PersianDate(submitCarStat.get(index).getDateAt());
                        return String.format(Locale.getDefault(), "%d/%d", date.getShMonth(), date.getShDay());
                    }
                });

                // No label is given because the legend is disabled.
                BarDataSet dataSet = new BarDataSet(entries, null);
                dataSet.setColors(ColorTemplate.getHoloBlue());

                BarDataSet zeroDataSet = new BarDataSet(zeroEntries, null);
                zeroDataSet.setColors(Color.RED);

                // Both sets share one BarData; each x value appears in only one of them, so the
                // bars never overlap.
                List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(dataSet);
                dataSets.add(zeroDataSet);
                BarData data = new BarData(dataSets);

                submitCarBarChart.setData(data);
                // Fit-bars pads the x axis so the first and last bars are not cut in half, and
                // invalidate redraws the chart before the 500 ms grow-in animation.
                submitCarBarChart.setFitBars(true);
                submitCarBarChart.invalidate();
                submitCarBarChart.animateY(500);
            }

            // Engine oil gets the same treatment as cars, writing to its own text views and chart.
            CountJDtoList submitEngineOilStat = statistics.getSubmitEngineOil();
            if (submitEngineOilStat != null) {
                int today = submitEngineOilStat.size() > 0 ? submitEngineOilStat.get(0).getCount() : 0;
                int yesterday = submitEngineOilStat.size() > 1 ? submitEngineOilStat.get(1).getCount() : 0;

                submitEngineOilTodayTextView.setText(String.format(Locale.getDefault(), "%d", today));
                submitEngineOilYesterdayTextView.setText(String.format(Locale.getDefault(), "%d", yesterday));


                List<BarEntry> entries = new ArrayList<>();
                List<BarEntry> zeroEntries = new ArrayList<>();

                // Same oldest-to-newest order as the car chart, so x=size is today.
                for (int i = 1; i <= submitEngineOilStat.size(); i++) {
                    CountJDto dto = submitEngineOilStat.get(submitEngineOilStat.size() - i);
                    if (dto.getCount() != 0)
                        entries.add(new BarEntry(i, dto.getCount()));
                    else
                        zeroEntries.add(new BarEntry(i, 0.05f));
                }

                submitEngineOilBarChart.getXAxis().setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Same inverse of the x mapping as the car chart's formatter.
                        int index = submitEngineOilStat.size() - Float.valueOf(value).intValue();
                        if (index < 0 || index >= submitEngineOilStat.size())
                            return "";
                        PersianDate date = new PersianDate(submitEngineOilStat.get(index).getDateAt());
                        return String.format(Locale.getDefault(), "%d/%d", date.getShMonth(), date.getShDay());
                    }
                });

                BarDataSet dataSet = new BarDataSet(entries, null);
                dataSet.setColors(ColorTemplate.getHoloBlue());

                BarDataSet zeroDataSet = new BarDataSet(zeroEntries, null);
                zeroDataSet.setColors(Color.RED);

                List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(dataSet);
                dataSets.add(zeroDataSet);
                BarData data = new BarData(dataSets);

                submitEngineOilBarChart.setData(data);
                submitEngineOilBarChart.setFitBars(true);
                submitEngineOilBarChart.invalidate();
                submitEngineOilBarChart.animateY(500);
            }

            // Reached even when both sections are null, so the loading dialog never stays open
            // after a successful response.
            dismissDialog();
        }

    }

}
