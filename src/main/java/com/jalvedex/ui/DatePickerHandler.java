/*
 * Shows a date picker configured from a JSON object and writes the chosen date back into a web
 * page by running JavaScript. The dialog is built in the constructor. onDateSet then calls an
 * optional callback and assigns optional page variables whose names come from the same config.
 */
package com.jalvedex.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public final class DatePickerHandler
  implements DatePickerDialog.OnDateSetListener
{
  private PapayaWebView page;
  private JSONObject config;
  private DatePickerDialog dialog;
  private DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

  public DatePickerHandler(PapayaWebView page, JSONObject config)
  {
    this.page = page;
    this.config = config;
    setupViews();
  }

  private void setupViews()
  {
    Calendar today = Calendar.getInstance();
    String initYear = PhotoSaver.getJsonString(this.config, "initYear");
    // A missing or unparsable init value falls back to today's field, which is passed to
    // StringUtils.intValue as the default.
    int year = StringUtils.intValue(initYear, today.get(Calendar.YEAR));
    String initMonth = PhotoSaver.getJsonString(this.config, "initMonth");
    // initMonth goes straight to the dialog, so it must be zero-based like Calendar.MONTH,
    // although the values sent back to the page are one-based.
    int month = StringUtils.intValue(initMonth, today.get(Calendar.MONTH));
    String initDay = PhotoSaver.getJsonString(this.config, "initDay");
    int day = StringUtils.intValue(initDay, today.get(Calendar.DAY_OF_MONTH));
    String title = PhotoSaver.getJsonString(this.config, "title");
    this.dialog = new DatePickerDialog(this.page.getActivity(), this, year, month, day);
    this.dialog.setTitle(title);
  }

  public final DatePickerDialog getDialog()
  {
    return this.dialog;
  }

  @Override
  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
  {
    // The picker reports zero-based months while the page receives one-based ones, so the fourth
    // month arrives as 4.
    int month = monthOfYear + 1;
    String action = PhotoSaver.getJsonString(this.config, "action");
    if (action != null)
    {
      this.page.callJS(StringUtils.format("%s(%d, %d, %d)", new Object[] { action, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(dayOfMonth) }));
    }
    String yearVariable = PhotoSaver.getJsonString(this.config, "year");
    if (yearVariable != null)
    {
      this.page.callJS(yearVariable + "=" + year);
    }
    String monthVariable = PhotoSaver.getJsonString(this.config, "month");
    if (monthVariable != null)
    {
      this.page.callJS(monthVariable + "=" + month);
    }
    String dayVariable = PhotoSaver.getJsonString(this.config, "day");
    if (dayVariable != null)
    {
      this.page.callJS(dayVariable + "=" + dayOfMonth);
    }
    String dateTextVariable = PhotoSaver.getJsonString(this.config, "datetext");
    if (dateTextVariable != null)
    {
      // Date counts years from 1900 and months from zero, hence the two offsets; the formatted
      // text is wrapped in single quotes as a JavaScript string.
      this.page.callJS(StringUtils.format("%s='%s'", new Object[] { dateTextVariable, this.dateFormat.format(new Date(year - 1900, month - 1, dayOfMonth)) }));
    }
  }
}
