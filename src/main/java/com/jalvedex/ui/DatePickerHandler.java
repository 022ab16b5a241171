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
    // Missing or non-numeric init fields fall back to today. The month is 0-based here, as
    // Calendar and DatePickerDialog expect.
    int todayYear = today.get(1);
    int year = StringUtils.intValue(initYear, todayYear);
    String initMonth = PhotoSaver.getJsonString(this.config, "initMonth");
    int todayMonth = today.get(2);
    int month = StringUtils.intValue(initMonth, todayMonth);
    String initDay = PhotoSaver.getJsonString(this.config, "initDay");
    int todayDay = today.get(5);
    int day = StringUtils.intValue(initDay, todayDay);
    String title = PhotoSaver.getJsonString(this.config, "title");
    DatePickerDialog newDialog = new DatePickerDialog(this.page.getActivity(), this, year, month, day);
    this.dialog = newDialog;
    DatePickerDialog shownDialog = this.dialog;
    shownDialog.setTitle(title);
  }

  public final DatePickerDialog getDialog()
  {
    return this.dialog;
  }

  @Override
  public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
  {
    // The picker gives a 0-based month; the page receives it 1-based (March is 2 here and 3 in the
    // script).
    int month = monthOfYear + 1;
    String action = PhotoSaver.getJsonString(this.config, "action");
    if (action != null)
    {
      PapayaWebView page1 = this.page;
      // The script is built by plain string concatenation, so "action" and the variable names must
      // be valid script expressions.
      String actionScript = StringUtils.format("%s(%d, %d, %d)", new Object[] { action, Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(dayOfMonth) });
      page1.callJS(actionScript);
    }
    String yearVariable = PhotoSaver.getJsonString(this.config, "year");
    if (yearVariable != null)
    {
      PapayaWebView page2 = this.page;
      String yearScript = yearVariable + "=" + year;
      page2.callJS(yearScript);
    }
    String monthVariable = PhotoSaver.getJsonString(this.config, "month");
    if (monthVariable != null)
    {
      PapayaWebView page3 = this.page;
      String monthScript = monthVariable + "=" + month;
      page3.callJS(monthScript);
    }
    String dayVariable = PhotoSaver.getJsonString(this.config, "day");
    if (dayVariable != null)
    {
      PapayaWebView page4 = this.page;
      String dayScript = dayVariable + "=" + dayOfMonth;
      page4.callJS(dayScript);
    }
    String dateTextVariable = PhotoSaver.getJsonString(this.config, "datetext");
    if (dateTextVariable != null)
    {
      PapayaWebView page5 = this.page;
      // Date takes years since 1900 and a 0-based month, hence the -1900 and -1. For example,
      // 2012, month 3, day 5 formats as "Mar 5, 2012".
      String dateTextScript = StringUtils.format("%s='%s'", new Object[] { dateTextVariable, this.dateFormat.format(new Date(year - 1900, month - 1, dayOfMonth)) });
      page5.callJS(dateTextScript);
    }
  }
}
