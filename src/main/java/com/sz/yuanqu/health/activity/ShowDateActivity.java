/*
 * Lets the user pick a date and hands it back to the caller. onCreate binds the views before
 * reading the intent, since reading it configures the DatePicker that bindViews looks up; the
 * start date, pattern and min and max bounds all come from extras. The pattern stays in dateFormat
 * so the confirm handler can format the chosen date with it, returning it as the "name" extra
 * together with the caller's "callback" extra under RESULT_OK. The cancel button and the frame
 * view close without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.sz.yuanqu.health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowDateActivity extends Activity implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private Button yesButton;
    private Button noButton;
    private DatePicker datePicker;
    private View frameView;
    private String dateFormat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showdate);
        bindViews();
        readIntentArguments();
    }

    /**
     * initDateTime must be present; an empty string, or one that does not parse with the given
     * format, means today. A min or max that does not parse leaves that bound as it is.
     */
    private void readIntentArguments() {
        Intent intent = getIntent();
        String initDateTime = intent.getStringExtra("initDateTime");
        // The format extra must be present in every case, because the bounds below always build a
        // SimpleDateFormat from it.
        dateFormat = intent.getStringExtra("format");
        String min=intent.getStringExtra("min");
        String max=intent.getStringExtra("max");
        if(initDateTime.equals("")) {
            Calendar calendar = Calendar.getInstance();
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat) ;
            SimpleDateFormat dashedFormat = new SimpleDateFormat("yyyy-MM-dd");
            String shortformat= null;
            try {
                shortformat = dashedFormat.format(sdf.parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that does not match the format opens the picker on today.
                shortformat = dashedFormat.format(new Date());
            }
            // The date is normalized through yyyy-MM-dd so it can be split into numbers; the month
            // is reduced by one because DatePicker months start at zero, e.g. month 03 becomes
            // index 2.
            String[] split = shortformat.split("-");
            int year = Integer.parseInt(""+split[0]);

            int month = Integer.parseInt(split[1]);
            int day = Integer.parseInt(""+split[2]);
            datePicker.init(year, month-1, day, this);
        }
        Calendar minCalender = Calendar.getInstance();
        minCalender.setTimeInMillis(System.currentTimeMillis());
        Calendar maxCalender = Calendar.getInstance();
        maxCalender.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat) ;
        // A bound that does not parse keeps the picker's own bound.
        Date date =new Date(datePicker.getMinDate());
        Date maxdate =new Date(datePicker.getMaxDate());
        try {
            date= sdf.parse(min);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            maxdate=sdf.parse(max);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        minCalender.setTime(date);
        maxCalender.setTime(maxdate);
        datePicker.setMinDate(date.getTime());
        datePicker.setMaxDate(maxdate.getTime());
    }

    private void bindViews() {
        noButton  = findViewById(R.id.mBtn_no);
        yesButton = findViewById(R.id.mBtn_yes);
        frameView = findViewById(R.id.frame);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        frameView.setOnClickListener(this);
        datePicker = findViewById(R.id.datepicker);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtn_yes:
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd") ;
                SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat) ;
                // The picker's zero-based month is raised by one and padded to two digits so the
                // compact yyyyMMdd string has its MM field in place, e.g. index 2 gives 03; the
                // string is then parsed back and written out in the caller's pattern.
                String month=datePicker.getMonth()<9?"0"+(datePicker.getMonth()+1):""+(datePicker.getMonth()+1);
                String compactDate=datePicker.getYear()+month+datePicker.getDayOfMonth();
                try {
                    String finalDate = outputFormat.format(sdf.parse(compactDate));
                    // This intent only carries the result extras back through setResult; its
                    // MainActivity target is not started here.
                    Intent intent = new Intent(ShowDateActivity.this,MainActivity.class);
                    intent.putExtra("name",finalDate);
                    intent.putExtra("callback",getIntent().getStringExtra("callback"));
                    this.setResult(RESULT_OK,intent);
                    finish();
                } catch (ParseException e) {
                    // On a parse failure the stack trace is printed and the screen stays open with
                    // no result set.
                    e.printStackTrace();
                }
                return;
            case R.id.mBtn_no:
            // Tapping the frame view dismisses the picker the same way as the cancel button,
            // leaving the result unset.
            case R.id.frame:
                finish();
                return;
            default:
                return;
        }
    }
}
