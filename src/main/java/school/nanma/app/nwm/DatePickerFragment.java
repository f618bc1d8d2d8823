/*
 * Shows a DatePickerDialog that opens on the year, month and day from its arguments and passes the
 * picked date to the listener given to setCallBack().
 */
package school.nanma.app.nwm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DatePickerFragment extends DialogFragment {
	DatePickerDialog.OnDateSetListener ondateSet;
	private int year, month, day;

	public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
		ondateSet = ondate;
	}

	/**
	 * A key missing from the bundle reads as 0, and month is zero-based as in Calendar.
	 */
	public void setArguments(Bundle args) {
		super.setArguments(args);
		year = args.getInt("year");
		month = args.getInt("month");
		day = args.getInt("day");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getActivity(), ondateSet, year, month, day);
	}
}
