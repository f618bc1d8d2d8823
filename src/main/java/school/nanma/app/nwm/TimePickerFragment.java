/*
 * Shows a TimePickerDialog preset from its arguments: setArguments copies "hour", "min" and the
 * 24-hour flag "type" into fields, and onCreateDialog combines them with the setCallBack listener;
 * absent keys start it at 0:00 in 12-hour mode.
 */
package school.nanma.app.nwm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerFragment extends DialogFragment {
	TimePickerDialog.OnTimeSetListener ondateSet;
	private int hour, min;
	private boolean type;

	public void setCallBack(TimePickerDialog.OnTimeSetListener ondate) {
		ondateSet = ondate;
	}

	@SuppressLint("NewApi")
	public void setArguments(Bundle args) {
		super.setArguments(args);
		hour = args.getInt("hour");
		min = args.getInt("min");
		type=args.getBoolean("type");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), ondateSet, hour, min, type);
	}
}
