/*
 * A form screen for requesting leave: the user picks a day with a date picker and types a reason,
 * and Submit sends the stored user id, the date and the reason through the shared Api singleton,
 * then shows the server's message as a toast. The date lives in two places that must agree: the
 * date field and the date button's text, which is what Submit reads back and re-parses. A progress
 * dialog blocks the screen from submit until the callback runs. A nested AsyncTask can post the
 * same three fields straight to an HTTP endpoint, passing its outcome to the UI thread through the
 * msg and msg1 fields.
 */
package school.nanma.app.nwm;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.ServerError;

public class leaverequest extends Fragment
{
	/**
	 * Today's date, captured when the view is created; MultiplyTask reuses day, month and year to
	 * reset the form after a send.
	 */
	Calendar cal;
	int day;
	int month;
	int year;

	Button dateButton;
	Button submitButton;
	EditText reasonEditText;
	/**
	 * Shared by the picker callback, the submit handler and MultiplyTask; it always holds the
	 * default-locale medium date text once the view exists.
	 */
	String reason,date="";
	ProgressDialog dialog;
	String strUrl="http://app.school.example/API/leave_request.aspx";
	public String Output="";
	/**
	 * Set by MultiplyTask.doInBackground and read in onPostExecute: msg is "1" when the server
	 * status was false and "2" otherwise, and msg1 is the server's message.
	 */
	public String msg="",msg1="";
	public static final String PREFS_NAME = "user_id";
	public static final String PREFS_KEY = "user_id";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so index 0 becomes "1". The result is a month/day/year
			// string, which the Date(String) constructor on the next line parses.
			date=String.valueOf(monthOfYear+1)+"/"+String.valueOf(dayOfMonth)+"/"+String.valueOf(year);
			// Reformats to the default locale's medium date style, so the button shows the same
			// kind of text as at start-up.
			date= DateFormat.getDateInstance().format(new Date(date));
			dateButton.setText(date);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view= inflater.inflate(R.layout.leaverequest, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		dateButton=(Button)view.findViewById(R.id.button1);
		submitButton=(Button)view.findViewById(R.id.button2);
		reasonEditText=(EditText)view.findViewById(R.id.editText2);

		cal=Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year= cal.get(Calendar.YEAR);
		// Seeds the button with today's date in the same format the picker produces, so Submit
		// works even if the picker is never opened.
		date=""+(month+1)+"/"+day+"/"+year;
		date= DateFormat.getDateInstance().format(new Date(date));
		dateButton.setText(date);

		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				reason=reasonEditText.getText().toString();
				// The button text is the source of truth for the chosen date, not the date field.
				date=dateButton.getText().toString();
				// Only an empty reason is rejected; whitespace-only text passes.
				if(reason.equals(""))
				{
					Toast.makeText(getActivity(), "Please provide Reason for Leave!", Toast.LENGTH_LONG).show();
				}

				else
				{
					dialog = new ProgressDialog(getActivity());
					dialog.setTitle("Please Wait...");
					dialog.setCancelable(false);
					dialog.show();
					SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					// Null if no user id has been saved under this key.
					String userid1 = settings.getString(PREFS_KEY, null);
					// Round-trips the button text through the default date format, so the value
					// sent is in that same locale format.
					date= DateFormat.getDateInstance().format(DateFormat.getDateInstance().parse(date, new ParsePosition(0)));
					// The reply can come after the fragment has left its activity.
					final Context context = getActivity().getApplicationContext();
					Api.getInstance().leaverequest(userid1,date,reason,new Api.ApiCallback() {
						@Override
						public void done(Object response, ServerError error) {
							// The dialog is dismissed first, so every outcome unblocks the screen.
							dialog.dismiss();
							if (response != null && error == null){
								try {
									JSONObject profileObject = new JSONObject(response.toString());
									// Expects {"Messages":[{"status":..., "Message":...}]}. Only
									// the first entry is read. Either status value toasts its
									// Message, and the return skips the generic failure toast. A
									// missing key, an empty array or a JSONException falls through
									// to that toast.
									if (profileObject.has("Messages")) {
										JSONArray messageArray = profileObject.getJSONArray("Messages");
										if (messageArray.length() > 0){
											if (messageArray.getJSONObject(0).has("status")) {
												if (messageArray.getJSONObject(0).getBoolean("status")){
													Toast.makeText(context, messageArray.getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
												}else{
													Toast.makeText(context, messageArray.getJSONObject(0).getString("Message"), Toast.LENGTH_SHORT).show();
												}
												return;
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Toast.makeText(context, "Leave request not sent, please try again!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context, error.getResponseMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});

				}

			}
		});



	}




	/**
	 * The picker always opens on today's date, not on the date chosen earlier. Its choice comes
	 * back through ondate.
	 */
	private void showDatePicker() {

		DatePickerFragment datePicker = new DatePickerFragment();
		/**
		 * Set Up Current Date Into dialog
		 */
		Calendar calender = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt("year", calender.get(Calendar.YEAR));
		args.putInt("month", calender.get(Calendar.MONTH));
		args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
		datePicker.setArguments(args);
		/**
		 * Set Call back to capture selected date
		 */
		datePicker.setCallBack(ondate);
		datePicker.show(getFragmentManager(), "Date Picker");
	}


	/**
	 * A direct HTTP alternative to the Api call. It posts the form, reduces the reply to msg and
	 * msg1, and on the UI thread toasts the message. It clears the form only when status was not
	 * false.
	 */
	public class MultiplyTask extends android.os.AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		protected void onPostExecute(String output){
			if(msg.equals("1"))
			{
				Toast.makeText(getActivity(), msg1, Toast.LENGTH_LONG).show();
			}

			else
			{
				Toast.makeText(getActivity(), msg1, Toast.LENGTH_LONG).show();
				reasonEditText.setText("");
				date=""+(month+1)+"/"+day+"/"+year;
				date= DateFormat.getDateInstance().format(new Date(date));
				dateButton.setText(date);

			}

			dialog.dismiss();

		}

		protected String doInBackground(String... strings){

			try
			{
				URL url = new URL(strUrl);
				try
				{
					HttpURLConnection con = (HttpURLConnection) url.openConnection();

					SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					String userid1 = settings.getString(PREFS_KEY, null);

					date= DateFormat.getDateInstance().format(DateFormat.getDateInstance().parse(date, new ParsePosition(0)));
					// The form body is built by plain concatenation, and apostrophes in the reason
					// are turned into backticks.
					String urlParameters = "userid="+userid1+"&date="+date+"&reason="+reason.replace("'","`");

					System.out.println(urlParameters);

					con.setRequestMethod("POST");
					con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
					con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
					con.setDoOutput(true);

					DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
					dstream.writeBytes(urlParameters);
					dstream.flush();
					dstream.close();

					// Reading the response code makes the request complete before the body stream
					// is opened.
					con.getResponseCode();
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

					String inputLine;
					StringBuilder response = new StringBuilder();
					try
					{
						while ((inputLine = br.readLine()) != null)
						{
							response.append(inputLine);
						}

					}

					finally
					{
						br.close();
					}


					Output=response.toString();

					String status = "";
					String message = "";
					String userid = "";



					try {

						JSONObject jsonRootObject = new JSONObject(Output);




						//Get the instance of JSONArray that contains JSONObjects
						JSONArray jsonArray = jsonRootObject.optJSONArray("Messages");

						//Iterate the jsonArray and read the info of JSONObjects
						for(int i=0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							status = jsonObject.optString("status").toString();
							message = jsonObject.optString("Message").toString();
							userid = jsonObject.optString("user_id").toString();
						}//End loop




						msg1=message;

						// Matching is case-insensitive, so "False" also yields msg "1".
						if(status.toLowerCase().equals("false"))
						{
							msg="1";
						}

						else
						{
							msg="2";
						}
					} catch (JSONException e) {e.printStackTrace();}





				}

				catch (Exception e)
				{

					System.out.println("eerro:"+e);

				}
			}
			catch(Exception e)
			{
				System.out.print("error msg: "+e);
			}



			// The result always goes through the msg fields, so the return value carries nothing.
			return null;

		}

	}


}
