/*
 * Opens a date picker set to the given date, or to 1 January 1990 when none is given, and reports
 * the choice to the supplied listener.
 */
package com.evrinix.familydoctor.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Date;

public class DatePickUtil {

    /**
     * 弹出日期选择框
     */
	public static void doShowDataPicker(Date dateout, Context context,
                                        DatePickerDialog.OnDateSetListener listener) {
		// Date's deprecated fields count years from 1900 and months from 0, hence year 90 here and
		// 1900 + year below.
		if (dateout == null) {
			dateout = new Date();
			// 设置为 1990年
			dateout.setYear(90);
			dateout.setMonth(0);// 一月
			dateout.setDate(1);// 一日
		}

		int year = dateout.getYear();
		int month = dateout.getMonth();
		int day = dateout.getDate();

		DatePickerDialog datePickerDialog = new DatePickerDialog(context,
				listener, 1900 + year, month, day);

		datePickerDialog.show();

	}

}
