/*
 * The date and time buttons open picker dialogs whose callbacks write the chosen value back as the
 * button's text. The two photo buttons start the camera with request codes 1 and 2. save() reads
 * all the buttons and fields, the GPS reading and the photo names, inserts them as one row and
 * leaves the form.
 */
package school.nanma.app.nwm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The form that adds a live report. It is saved as a row of the livereport table in StudentDB,
 * which home's push button sends to the server.
 */
public class live_report extends Fragment implements View.OnClickListener {
	/** The text fields in the order of their livereport columns, school to remark. */
	private static final int[] TEXT_FIELDS = {R.id.school, R.id.cperson, R.id.designation, R.id.phone, R.id.address,
			R.id.dist, R.id.subdist, R.id.edudist, R.id.remark};
	View myView;
	Button dateButton;
	Button timeButton;
	/** Bare file names under /sdcard/Nanma/ of the photos taken, null until one is taken. */
	String[] photos = new String[2];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.live_report, container, false);
		dateButton = (Button) myView.findViewById(R.id.date);
		// Starts on today in the default locale's default date format, the same text the date
		// picker writes and save() stores.
		dateButton.setText(DateFormat.getDateInstance().format(new Date()));
		Calendar cal = Calendar.getInstance();
		// Zero-padded 24-hour time: 9:05 becomes "09:05". Both time buttons start at this value.
		String now = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		// The fragment is the one click listener for all six buttons, and onClick() tells them
		// apart by id.
		for (int id : new int[]{R.id.date, R.id.timefrm, R.id.timeto, R.id.photo1, R.id.photo2, R.id.save}) {
			myView.findViewById(id).setOnClickListener(this);
		}
		((Button) myView.findViewById(R.id.timefrm)).setText(now);
		((Button) myView.findViewById(R.id.timeto)).setText(now);
		return myView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date:
			DatePickerFragment datePicker = new DatePickerFragment();
			Calendar calender = Calendar.getInstance();
			Bundle args = new Bundle();
			args.putInt("year", calender.get(Calendar.YEAR));
			args.putInt("month", calender.get(Calendar.MONTH));
			args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
			datePicker.setArguments(args);
			datePicker.setCallBack(ondate);
			datePicker.show(getFragmentManager(), "Date Picker");
			break;
		case R.id.timefrm:
		case R.id.timeto:
			// Remembered so that the single ontime callback writes into whichever of the two time
			// buttons was clicked.
			timeButton = (Button) v;
			TimePickerFragment timePicker = new TimePickerFragment();
			Bundle timeArgs = new Bundle();
			timeArgs.putInt("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			timeArgs.putInt("min", Calendar.getInstance().get(Calendar.MINUTE));
			timeArgs.putBoolean("type", true);
			timePicker.setArguments(timeArgs);
			timePicker.setCallBack(ontime);
			timePicker.show(getFragmentManager(), "Time Picker");
			break;
		case R.id.photo1:
			// The request code is the photo number; onActivityResult uses it for the photos slot
			// and for the button it relabels.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			break;
		case R.id.photo2:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
			break;
		case R.id.save:
			save();
			break;
		default:
			break;
		}
	}

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateButton.setText(DateFormat.getDateInstance().format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
		}
	};

	TimePickerDialog.OnTimeSetListener ontime = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			timeButton.setText(String.format("%02d:%02d", hourOfDay, minute));
		}
	};

	/** The camera's thumbnail is written as a JPEG under /sdcard/Nanma/, where home's push reads it. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, or one with no extras, leaves any earlier photo and label
		// unchanged.
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		// With no output file given, the camera returns a small thumbnail bitmap under "data".
		Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
		// The time in milliseconds plus the request code keeps the names apart: the second photo
		// taken at 1234 ms is live_report_1234_2.jpg.
		String name = "live_report_" + System.currentTimeMillis() + "_" + requestCode + ".jpg";
		try {
			File dir = new File("/sdcard/Nanma/");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// The slot is set only after the file is written, so a failed write leaves the earlier
			// name in place.
			photos[requestCode - 1] = name;
			((Button) myView.findViewById(requestCode == 1 ? R.id.photo1 : R.id.photo2)).setText("Photo " + requestCode + " taken");
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Could not save the photo", Toast.LENGTH_LONG).show();
		}
	}

	private void save() {
		String userid = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("user_id", null);
		gps_tracker gps = new gps_tracker(getActivity());
		// Stored as "lat,long", so 1.5 and 2.25 give "1.5,2.25". It is empty when no provider is
		// on, and "0.0,0.0" when one is on but has no fix.
		String location = gps.canGetLocation() ? gps.getLatitude() + "," + gps.getLongitude() : "";

		// Values go in the column order of the INSERT below, 18 in all: user, date, two times,
		// type, the nine TEXT_FIELDS, two photos, location and the save time.
		ArrayList<Object> values = new ArrayList<>();
		values.add(String.valueOf(userid));
		values.add(dateButton.getText().toString());
		values.add(((Button) myView.findViewById(R.id.timefrm)).getText().toString());
		values.add(((Button) myView.findViewById(R.id.timeto)).getText().toString());
		values.add(((Spinner) myView.findViewById(R.id.type)).getSelectedItem().toString());
		for (int id : TEXT_FIELDS) {
			values.add(((EditText) myView.findViewById(id)).getText().toString());
		}
		// A photo never taken stays null here and is bound as SQL NULL.
		values.add(photos[0]);
		values.add(photos[1]);
		values.add(location);
		values.add(DateFormat.getTimeInstance().format(new Date()));

		SQLiteDatabase db = getActivity().openOrCreateDatabase("StudentDB", Context.MODE_PRIVATE, null);
		// Runs home_fragment's CREATE_LIVEREPORT before the insert, so both classes share one
		// table definition.
		db.execSQL(home_fragment.CREATE_LIVEREPORT);
		db.execSQL("INSERT INTO livereport (userid,date,timefrm,timeto,type,school,cperson,designation,phone,address,dist,subdist,edudist,remark,photo1,photo2,location,systime) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				values.toArray());
		db.close();
		Toast.makeText(getActivity(), "Live report saved", Toast.LENGTH_LONG).show();
		getFragmentManager().popBackStack();
	}
}
