/*
 * Signs a user in and remembers the session across launches in shared preferences. onCreate jumps
 * straight to Menu_Master when the default preferences hold loginstatus "yes". Otherwise the
 * button handler checks both fields, shows a blocking progress dialog and calls loginUser. Its
 * callback parses the reply and, on success, stores the user id and the typed user name in two
 * named preference files, sets the flag and opens the menu. MultiplyTask is a second path to the
 * same result: it posts the form itself on a background thread and passes its parsed values to
 * onPostExecute through the activity's fields status, message, userid and msg.
 */
package school.nanma.app.nwm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.ServerError;

public class Login extends AppCompatActivity implements View.OnClickListener {
	Button bt;
	public static final String key = "";
	public static final String PREFS_NAME1 = "user_name";
	public static final String PREFS_KEY1 = "user_name";
	public static final String PREFS_NAME = "user_id";
	public static final String PREFS_KEY = "user_id";
	/**
	 * Same file and key names as the adapter's constants, so clearing this file in onCreate resets
	 * the report id chosen from the live report list.
	 */
	public static final String REPORT_ID = "report_id";
	public static final String REPORT_KEY = "report_id";
	EditText et1;
	EditText et2;
	TextView t1;
	ProgressDialog dialog;
	String uname, pass;
	String value = "";
	public String Output = "";
	public String msg = "";
	public String status = "";
	public String message = "";
	public String userid = "";
	private SharedPreferences loginstatus;

	String strUrl = "http://app.school.example/API/validate_login.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		System.out.println("login status: 0");
		loginstatus = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// When the flag was never written, getString returns null and equals throws; the empty
			// catch turns that into the not-logged-in path.
			if (loginstatus.getString("loginstatus", null).equals("yes")) {
				System.out.println("login status2: "
						+ loginstatus.getString("loginstatus", null));
				Intent intent = new Intent(getApplicationContext(),
						Menu_Master.class);
				startActivity(intent);
				// finish does not end onCreate, so the view setup and the report id reset below
				// still run before the activity closes.
				finish();
			}
		} catch (Exception e) {
		}
		System.out.println("login status: 22");
		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);

		bt = (Button) findViewById(R.id.button2);
		bt.setOnClickListener(this);
		System.out.println("login status: 2");

		SharedPreferences settings2 = getSharedPreferences(REPORT_ID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = settings2.edit();
		// Emptied on every creation so that no report id picked in an earlier session survives
		// into a new login screen.
		editor2.putString(REPORT_KEY, "");
		editor2.commit();

		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(PREFS_KEY, null);

		System.out.println("login status: 3");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.button2):

			uname = et1.getText().toString();
			pass = et2.getText().toString();

			// The else-if chain flags only the first empty field, and nothing is sent until both
			// fields have text.
			if (et1.getText().toString().length() == 0)
				et1.setError("User name");
			else if (et2.getText().toString().length() == 0)
				et2.setError("Password");
			else {
				dialog = new ProgressDialog(this);
				dialog.setTitle("Please Wait...");
				// Not cancelable, so the only way it closes is the dismiss at the start of the
				// login callback.
				dialog.setCancelable(false);
				dialog.show();
				loginUser();
			}
			break;

		default:
			break;
		}
	}

	private void loginUser() {
		// Reads the fields again instead of uname and pass; uname is still what gets stored as the
		// user name on success.
		Api.getInstance().login(et1.getText().toString(), et2.getText().toString(), new Api.ApiCallback() {

			@Override
			public void done(Object response, ServerError error) {
				// Dismissed before any branch, so the dialog closes whether the call succeeded,
				// was rejected or failed.
				dialog.dismiss();
				if (response != null && error == null) {
					try {
						JSONObject jsonObject = new JSONObject(response.toString());
						if (jsonObject.has("Messages")) {
							// Only the first element of Messages is examined; any further entries
							// are ignored.
							JSONObject mJSONObject = jsonObject.getJSONArray("Messages").getJSONObject(0);
							if (mJSONObject.getString("status").equals("true")) {
								// The id goes to the "user_id" file, which the change-password
								// screen later reads to identify the account.
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putString(PREFS_KEY, mJSONObject.getString("user_id"));
								editor.commit();
								SharedPreferences settings1 = getSharedPreferences(PREFS_NAME1, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor11 = settings1.edit();
								editor11.putString(PREFS_KEY1, uname);
								editor11.commit();
								// apply writes asynchronously, unlike the commit calls above; this
								// flag is what onCreate checks on the next launch.
								loginstatus.edit().putString("loginstatus", "yes").apply();
								Intent intent = new Intent(getApplicationContext(), Menu_Master.class);
								startActivity(intent);
								et1.setText("");
								et2.setText("");
								Toast.makeText(Login.this, mJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
								finish();
							} else if (mJSONObject.getString("status").equals("false")) {
								Toast.makeText(Login.this, mJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(Login.this, "Login failed, please try again!", Toast.LENGTH_LONG).show();
					}

				} else {
					// Reached whenever response is null or error is set, and takes its text from
					// error.
					Toast.makeText(Login.this, error.getResponseMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * doInBackground runs off the UI thread and leaves its outcome in msg, which onPostExecute
	 * reads on the UI thread to choose the toast and whether to store the session.
	 */
	public class MultiplyTask extends AsyncTask<String, String, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String s) {
			// Only "1" means rejected; "2" and the initial empty string, which stays when the
			// request or parsing fails, both take the success branch.
			if (msg.equals("1")) {
				Toast.makeText(getApplicationContext(),
						"Invalid user Name / Password!", Toast.LENGTH_LONG)
						.show();
				dialog.dismiss();
			} else {
				Toast.makeText(getApplicationContext(), "Successfully Loggedin!",
						Toast.LENGTH_LONG).show();

				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(PREFS_KEY, userid);
				editor.commit();

				SharedPreferences settings1 = getSharedPreferences(PREFS_NAME1,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor11 = settings1.edit();
				editor11.putString(PREFS_KEY1, uname);
				editor11.commit();

				loginstatus.edit().putString("loginstatus", "yes").apply();

				Intent intent = new Intent(getApplicationContext(),
						Menu_Master.class);
				startActivity(intent);
				et1.setText("");
				et2.setText("");
				dialog.dismiss();
			}

		}

		@Override
		protected String doInBackground(String... strings) {
			URL url = null;
			try {
				url = new URL(strUrl);
			} catch (Exception t) {
				System.out.print("error msg: " + t);

				return null;
			}
			try {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// Apostrophes become backticks in both values before the body is built, e.g.
				// o'neil is sent as o`neil; no URL encoding is applied.
				String temp2 = "'";
				String temp3 = "`";
				String urlParameters = "username=" + uname.replace(temp2, temp3)
						+ "&password=" + pass.replace(temp2, temp3);
				// Send post request
				con.setRequestMethod("POST");
				con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
				con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
				con.setDoOutput(true);
				DataOutputStream dstream = new DataOutputStream(con
						.getOutputStream());
				dstream.writeBytes(urlParameters);
				dstream.flush();
				dstream.close();

				// Forces the request to complete; the status code is not checked, and an error
				// status makes getInputStream throw into the outer catch.
				con.getResponseCode();
				BufferedReader br = new BufferedReader(new InputStreamReader(con
						.getInputStream()));
				StringBuilder responseOutput = new StringBuilder();
				try {
					for (String line = br.readLine(); line != null; line = br
							.readLine()) {
						responseOutput.append(line);
					}
				} finally {
					br.close();
				}
				Output = responseOutput.toString();

				try {
					JSONObject jsonRootObject = new JSONObject(Output);
					// optJSONArray yields null when Messages is absent, so length throws and the
					// outer catch returns with msg unchanged.
					JSONArray jsonArray = jsonRootObject.optJSONArray("Messages");

					// Each element overwrites status, message and userid, so with two entries the
					// second one's values are kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// Retrive JSON Objects
						status = jsonObject.optString("status").toString();
						message = jsonObject.optString("Message").toString();
						userid = jsonObject.optString("user_id").toString();
					}

					System.out.println(userid);

					// Case-insensitive, so "False" or "FALSE" also give msg "1"; any other status,
					// including empty, gives "2".
					if (status.toLowerCase().equals("false"))

					{
						msg = "1";
					} else {
						msg = "2";
					}
					return null;
				} catch (JSONException e) {
					// Malformed JSON falls through to the final return with msg untouched.
					e.printStackTrace();
				}

			} catch (Exception e) {

				return null;
			}
			return null;
		}
	}
}
