/*
 * Shows a column chart of how many parking records fell into each of the 24 hours of the day
 * between a chosen start date and end date. onCreate sets the range to the last 30 days, wires two
 * buttons that open a date picker, and draws the chart once. onDateSet stores the picked day in
 * whichever bound the static isItFrom flag names, then redraws. createChart loads the bills in the
 * range and splits each one into a first day, full middle days and a last day, using
 * calculateDaysBetweenDates. It tallies the hours touched in a map keyed by two-digit hour strings
 * and colours each column by whether isItInOnpeningTime accepts that hour.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * The activity itself receives date picks, so both buttons pass it to
 * DatePickerDialog.newInstance.
 */
public class ParkingStatTimeActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Start of the range, always held at 00:00:00 of its day so the first day counts in full.
     */
    private Date odDate;
    /**
     * End of the range: the current moment after onCreate, and 23:59:59 of the picked day after a
     * pick.
     */
    private Date doDate;
    private ColumnChartView chart;
    private Button doButton;
    private Button odButton;
    /**
     * Static, so every instance shares it. The button just clicked sets it, and onDateSet reads it
     * to know which bound the picked day replaces.
     */
    private static boolean isItFrom = true;
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.FRANCE);
    // 30 days in milliseconds
    private static long mounth = 2592000000L;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, as the deprecated Date constructor expects, and the year
        // needs the 1900 offset. The start takes 00:00:00 and the end takes 23:59:59, so the
        // picked day is included whole.
        if (isItFrom) {
            odDate = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
            odButton.setText(sdf.format(odDate));

        } else {
            doDate = new Date(year - 1900, monthOfYear, dayOfMonth, 23, 59, 59);
            doButton.setText(sdf.format(doDate));

        }
        createChart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_stat_time_conteiner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkingStatTimeActivity.this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.statistic));
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        // Default range runs from midnight 30 days ago until now. Only hours, minutes and seconds
        // are cleared, so odDate keeps the current milliseconds.
        doDate = new Date();
        odDate = new Date(doDate.getTime());
        odDate = new Date(doDate.getTime() - mounth);
        odDate.setHours(0);
        odDate.setMinutes(0);
        odDate.setSeconds(0);
        chart = (ColumnChartView) findViewById(R.id.recyclerView);
        chart.setInteractive(true);
        chart.setZoomEnabled(true);
        chart.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        odButton = (Button) findViewById(R.id.od);
        odButton.setText(sdf.format(odDate));
        doButton = (Button) findViewById(R.id.doTime);
        doButton.setText(sdf.format(doDate));
        odButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the dialog opens, because onDateSet gets only the
                // picked date. The picker opens at the current start date, with Date's
                // years-since-1900 turned back into a calendar year.
                isItFrom = true;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ParkingStatTimeActivity.this, odDate.getYear() + 1900, odDate.getMonth(), odDate.getDate());
                datePickerDialog.vibrate(false);
                // The dialog stays open when the activity pauses.
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the start button, but the picked day goes to doDate.
                isItFrom = false;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(ParkingStatTimeActivity.this, doDate.getYear() + 1900, doDate.getMonth(), doDate.getDate());
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }
        });


        Button testButton = (Button) findViewById(R.id.test_button);

        // Draws the default 30-day range at once, so the chart is filled before any date is
        // picked.
        createChart();
    }

    // Whole days between start and end, both clamped to the selected range and truncated to midnight
    private static int calculateDaysBetweenDates(long odTime, long doTime, long stratDate, long endDate) {
        // The start moves up to odTime if the parking began before the range, and the end moves
        // down to doTime if it ended after it. Example: 10.03 14:00 to 12.03 08:00, inside the
        // range, gives midnights 10.03 and 12.03 and a result of 2. A parking within one day gives
        // 0.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(stratDate);
        if (start.getTimeInMillis() < odTime)
            start.setTimeInMillis(odTime);
        start.set(Calendar.HOUR_OF_DAY,0);
        start.set(Calendar.MINUTE,0);
        start.set(Calendar.SECOND,0);
        start.set(Calendar.MILLISECOND,0);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endDate);
        if (end.getTimeInMillis() > doTime)
            end.setTimeInMillis(doTime);
        end.set(Calendar.HOUR_OF_DAY,0);
        end.set(Calendar.MINUTE,0);
        end.set(Calendar.SECOND,0);
        end.set(Calendar.MILLISECOND,0);
        long diff = end.getTimeInMillis() - start.getTimeInMillis(); //result in millis
        // Rounding keeps the count right when a daylight-saving change makes a day 23 or 25 hours
        // long.
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));

    }


    private void createChart() {
        // Keys are the hours "00" to "23", plus "24" from the first-day loop. Values count the
        // parkings that touched that hour.
        Map<String, Integer> mapHoursPark = new HashMap<>();
        List<Integer> listOfDays = new ArrayList<>();
        // Each bill's start and end are read and logged below, so every returned bill needs both
        // dates set.
        List<BillingEntity> list = AppStorage.StatHandler.getBillsBetweenDates(odDate, doDate);
        Integer count = 1000;

        for (BillingEntity parking : list) {
            Date startDate = parking.getStart();
            Date endDate = parking.getEnd();
            Log.d("StartDate", startDate.toString());
            Log.d("EndDate", endDate.toString());
            // Both range bounds are passed, so a parking that runs past either end of the range
            // counts only the days inside it.
            int daysOfParking = calculateDaysBetweenDates(odDate.getTime(), doDate.getTime(), startDate.getTime(), endDate.getTime());
            Log.d("daysOfParking", "days" + daysOfParking);
            boolean isNotHourPermited = false;
            // More than one day: each middle day adds all 24 hours, daysOfParking - 1 times, and
            // the flag makes the last-day block run too. Example: day 1 20:00 to day 4 03:00 gives
            // 3. That adds two full days, then hours 20 to 24 for the first day and 00 to 03 for
            // the last.
            if (daysOfParking > 1) {
                isNotHourPermited = true;
                // full days in between count every hour
                for (int i = 0; i < daysOfParking - 1; i++) {
                    for (int j = 0; j < 24; j++) {
                        if (!mapHoursPark.containsKey(String.format("%02d", j)))
                            mapHoursPark.put(String.format("%02d", j), 1);
                        else
                            mapHoursPark.put(String.format("%02d", j), mapHoursPark.get(String.format("%02d", j)) + 1);
                        Integer nc1 = mapHoursPark.get(String.format("%02d", j));
                    }
                }
            }
            // Same day: every hour from the start hour to the end hour, both included. For
            // example, 09:15 to 11:40 adds one each to 09, 10 and 11.
            if (daysOfParking == 0 && !isNotHourPermited) {
                int i = startDate.getHours();
                // a start on an earlier day (before the range) counts from midnight
                if (endDate.getDate() != startDate.getDate())
                    i = 0;
                for (; i <= endDate.getHours(); i++)
                {
                    if (!mapHoursPark.containsKey(String.format("%02d", i)))
                        mapHoursPark.put(String.format("%02d", i), 1);
                    else
                        mapHoursPark.put(String.format("%02d", i), mapHoursPark.get(String.format("%02d", i)) + 1);
                    Integer nc1 = mapHoursPark.get(String.format("%02d", i));
                }
            }
            // First day of a multi-day parking counts from the start hour. When the end falls on
            // another day (also over the end of a month) the loop runs to 24, and the key "24" is
            // never read by the chart.
            if (daysOfParking >= 1) {
                // One-day example: 22:00 to 01:30 the next day gives 1. This block adds 22, 23 and
                // 24 and sets the flag, and the block below adds 00 and 01.
                int i = startDate.getHours();
                int numberOfDay = endDate.getHours();
                if (endDate.getDate() != startDate.getDate() || endDate.getMonth() != startDate.getMonth() || endDate.getYear() != startDate.getYear()) {
                    isNotHourPermited = true;
                    numberOfDay = 24;
                }
                for (; i <= numberOfDay; i++)
                {
                    if (!mapHoursPark.containsKey(String.format("%02d", i)))
                        mapHoursPark.put(String.format("%02d", i), 1);
                    else
                        mapHoursPark.put(String.format("%02d", i), mapHoursPark.get(String.format("%02d", i)) + 1);
                    Integer nc1 = mapHoursPark.get(String.format("%02d", i));
                }
            }
            if (daysOfParking >= 1 && isNotHourPermited) {
                // hours of the last day up to the end of parking
                for (int i = 0; i <= endDate.getHours(); i++)
                {
                    if (!mapHoursPark.containsKey(String.format("%02d", i)))
                        mapHoursPark.put(String.format("%02d", i), 1);
                    else
                        mapHoursPark.put(String.format("%02d", i), mapHoursPark.get(String.format("%02d", i)) + 1);
                    Integer nc1 = mapHoursPark.get(String.format("%02d", i));
                }
            }

        }


        // One column per hour, 0 to 23. For an hour missing from the map, String.valueOf gives
        // "null" and Float.parseFloat throws. The exception is swallowed, so that column is added
        // with no value.
        ColumnChartData data = new ColumnChartData();
        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values = new ArrayList<>();
        for (int i = 0; i < 24; i++) {

            try {
                // Hours inside the opening time use parking_accent and the rest use
                // awis_background. The settings are read again for every hour.
                values.add(new SubcolumnValue(Float.parseFloat(String.valueOf(mapHoursPark.get(String.format("%02d", i)))), (isItInOnpeningTime(i)) ? App.getColors(R.color.parking_accent) : App.getColors(R.color.awis_background)));

            } catch (Exception e) {
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
            values = new ArrayList<>();

        }
        data = new ColumnChartData();
        data.setColumns(columns);
        List<AxisValue> axisValueList = new ArrayList<>();
        List<AxisValue> axisValueListY = new ArrayList<>();
        // X-axis labels are the hours 0 to 23. axisValueListY gets each hour's count, or 0 where
        // nothing was recorded.
        for (int i = 0; i < 24; i++) {
            AxisValue axisValue = new AxisValue(i);

            axisValueList.add(axisValue);

            if (mapHoursPark.containsKey(String.format("%02d", i)))
                axisValueListY.add(new AxisValue(Float.valueOf(String.valueOf(mapHoursPark.get(String.format("%02d", i))))));
            else
                axisValueListY.add(new AxisValue(Float.valueOf(0)));
        }
        Axis axisY = new Axis();
        Axis axisX = new Axis();
        axisX.setValues(axisValueList);
        axisY.setValues(axisValueListY);


        data.setAxisXBottom(axisX);

        // Value labels get a background whose colour follows each column.
        data.setValueLabelBackgroundAuto(true);
        data.setValueLabelBackgroundEnabled(true);


        chart.setColumnChartData(data);

    }

    // Opening hours are taken from the settings' fourth day entry
    private boolean isItInOnpeningTime(int time) {

        ParkingSettingsEntity parkingSettingsEntity = new ParkingSettingsEntity();
        List<Days> mDays = parkingSettingsEntity.getDays();
        Days day = mDays.get(3);
        // Only the part before the first colon of the opening and closing times is used. So
        // "07:30" to "18:45" accepts hours 7 through 18, both ends included.
        int openTime = Integer.parseInt(day.getPracOd().split(":")[0]);
        int closeTime = Integer.parseInt(day.getPracDo().split(":")[0]);


        return (openTime <= time && time <= closeTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the Up arrow and any other menu item close the screen through onBackPressed and
        // report the event as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        onBackPressed();
        return true;
    }


}
