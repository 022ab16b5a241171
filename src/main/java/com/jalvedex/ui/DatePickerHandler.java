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

  public DatePickerHandler(PapayaWebView paramPapayaWebView, JSONObject paramJSONObject)
  {
    this.page = paramPapayaWebView;
    this.config = paramJSONObject;
    setupViews();
  }

  private void setupViews()
  {
    Calendar localCalendar = Calendar.getInstance();
    String str1 = PhotoSaver.getJsonString(this.config, "initYear");
    // Missing or non-numeric init fields fall back to today. The month is 0-based here, as
    // Calendar and DatePickerDialog expect.
    int i = localCalendar.get(1);
    int j = StringUtils.intValue(str1, i);
    String str2 = PhotoSaver.getJsonString(this.config, "initMonth");
    int k = localCalendar.get(2);
    int m = StringUtils.intValue(str2, k);
    String str3 = PhotoSaver.getJsonString(this.config, "initDay");
    int n = localCalendar.get(5);
    int i1 = StringUtils.intValue(str3, n);
    String str4 = PhotoSaver.getJsonString(this.config, "title");
    DatePickerDialog localDatePickerDialog1 = new DatePickerDialog(this.page.getActivity(), this, j, m, i1);
    this.dialog = localDatePickerDialog1;
    DatePickerDialog localDatePickerDialog2 = this.dialog;
    localDatePickerDialog2.setTitle(str4);
  }

  public final DatePickerDialog getDialog()
  {
    return this.dialog;
  }

  @Override
  public final void onDateSet(DatePicker paramDatePicker, int paramInt1, int paramInt2, int paramInt3)
  {
    // The picker gives a 0-based month; the page receives it 1-based (March is 2 here and 3 in the
    // script).
    int i = paramInt2 + 1;
    String str1 = PhotoSaver.getJsonString(this.config, "action");
    if (str1 != null)
    {
      PapayaWebView localPapayaWebView1 = this.page;
      // The script is built by plain string concatenation, so "action" and the variable names must
      // be valid script expressions.
      String str2 = StringUtils.format("%s(%d, %d, %d)", new Object[] { str1, Integer.valueOf(paramInt1), Integer.valueOf(i), Integer.valueOf(paramInt3) });
      localPapayaWebView1.callJS(str2);
    }
    String str3 = PhotoSaver.getJsonString(this.config, "year");
    if (str3 != null)
    {
      PapayaWebView localPapayaWebView2 = this.page;
      String str4 = str3 + "=" + paramInt1;
      localPapayaWebView2.callJS(str4);
    }
    String str5 = PhotoSaver.getJsonString(this.config, "month");
    if (str5 != null)
    {
      PapayaWebView localPapayaWebView3 = this.page;
      String str6 = str5 + "=" + i;
      localPapayaWebView3.callJS(str6);
    }
    String str7 = PhotoSaver.getJsonString(this.config, "day");
    if (str7 != null)
    {
      PapayaWebView localPapayaWebView4 = this.page;
      String str8 = str7 + "=" + paramInt3;
      localPapayaWebView4.callJS(str8);
    }
    String str9 = PhotoSaver.getJsonString(this.config, "datetext");
    if (str9 != null)
    {
      PapayaWebView localPapayaWebView5 = this.page;
      // Date takes years since 1900 and a 0-based month, hence the -1900 and -1. For example,
      // 2012, month 3, day 5 formats as "Mar 5, 2012".
      String str10 = StringUtils.format("%s='%s'", new Object[] { str9, this.dateFormat.format(new Date(paramInt1 - 1900, i - 1, paramInt3)) });
      localPapayaWebView5.callJS(str10);
    }
  }
}
