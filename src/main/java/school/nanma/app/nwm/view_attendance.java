/*
 * A fragment that shows the signed-in user's attendance as an endlessly paged list. On each resume
 * it checks connectivity and requests page 0 (size 10) through the Api singleton, using the user
 * id read from preferences. It parses the JSON with Gson into an AttendenceMain and binds it to an
 * attendenceAdapter. When the adapter asks for more, a null placeholder is appended, currentPage
 * advances, and getmoreProducts removes placeholders and appends the next page into the same
 * report list. A back icon swaps in home_fragment, and a nested AsyncTask offers a direct HTTP
 * path that builds User rows for a different adapter.
 */
package school.nanma.app.nwm;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.nanma.app.nwm.Adapters.OnLoadMoreListener;
import school.nanma.app.nwm.Adapters.attendenceAdapter;
import school.nanma.app.nwm.pojo.AttendenceMain;
import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.GsonUtils;
import school.nanma.app.nwm.utils.ServerError;

public class view_attendance extends Fragment {

	/**
	 * Kept so MultiplyTask.onPostExecute can look up the recycler after inflation.
	 */
	View myView;
	ProgressDialog dialog;
	public static final String PREFS_NAME = "user_id";
	public static final String PREFS_KEY = "user_id";
	private SharedPreferences settings;
	/**
	 * User id read once in onCreateView and sent with every page request.
	 */
	private String text;
	private RecyclerView recyclerView;
	public static final String PREFS_NAME1 = "user_name";
	public static final String PREFS_KEY1 = "user_name";
	ImageView backImageView;
	/**
	 * Zero-based page index. It is reset to 0 on each resume and incremented before every
	 * load-more request.
	 */
	private int currentPage;
	public String Output="";
	public String msg="";
	String strUrl="http://app.school.example/API/view_attendance.aspx";
	public String att_date="",start_time="",end_time="";
	public String day_date;
	public String month_date;
	public String year_date;

	/**
	 * Filled by MultiplyTask.doInBackground and handed to getattendanceadapter in onPostExecute.
	 */
	ArrayList<User> UserList=new ArrayList<>();

	private attendenceAdapter attendenceadapter;
	/**
	 * The first page's report. Later pages are appended to its attendance list, and the adapter is
	 * notified after each change.
	 */
	private AttendenceMain atteendencereport;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		myView= inflater.inflate(R.layout.view_attendance, container, false);
		// Created once per view and shown in onResume, so it needs onCreateView to have run.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("Please Wait...");
		dialog.setCancelable(false);
		settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		text = settings.getString(PREFS_KEY, null);

		recyclerView = (RecyclerView) myView.findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		System.out.println("view attend");

		backImageView = (ImageView) myView.findViewById(R.id.imgbut1);
		backImageView.setOnClickListener(mCorkyListener);



		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 0 and replaces any earlier adapter, so returning to the
		// screen starts the list over.
		if (isNetworkAvailable()) {
			currentPage = 0;
			dialog.show();
			// Arguments are the user id, a page size of "10" and the page number as a string.
			Api.getInstance().viewAttendance1(text, "10",""+currentPage, new Api.ApiCallback() {
				@Override
				public void done(Object response, ServerError error) {
					dialog.dismiss();
					System.out.println("response...." + response);
					if (response != null && error == null) {
						atteendencereport = GsonUtils.getInstance().fromJson(response.toString(), AttendenceMain.class);
						System.out.println("response...." + response);
						// A null parse or a false status leaves the list empty without a toast.
						if (atteendencereport != null && atteendencereport.getStatus()) {
							attendenceadapter = new attendenceAdapter(getActivity(),atteendencereport, recyclerView);
							recyclerView.setAdapter(attendenceadapter);
							attendenceadapter.setOnLoadMoreListener(new OnLoadMoreListener() {
								@Override
								public void onLoadMore() {
									// A null entry stands for a pending page. It is added only
									// once, so a second trigger still advances the page but adds
									// no second null. For example, the first trigger adds null,
									// sets currentPage from 0 to 1 and requests page 1.
									if(!atteendencereport.getAttendance().contains(null)) {
										atteendencereport.getAttendance().add(null);
										attendenceadapter.notifyDataSetChanged();
										currentPage += 1;
										getmoreProducts(currentPage);
									}else{
										currentPage += 1;
										getmoreProducts(currentPage);
									}
								}
							});

						}
					}
					else{
						Toast.makeText(getActivity(), error.getResponseMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});

		}
		else {
			Toast.makeText(getActivity(), "Network is unavilable.Please try later", Toast.LENGTH_LONG).show();
		}
	}



	/**
	 * Replaces the content frame with a new home_fragment and adds it to the back stack, so Back
	 * returns to this list.
	 */
	private View.OnClickListener mCorkyListener = new View.OnClickListener() {
		public void onClick(View v) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction tx =fragmentManager.beginTransaction();

			tx.replace(R.id.content_frame, new home_fragment()).addToBackStack("tag").commit();


		}
	};

	/**
	 * A direct HTTP path. It posts only the user id, turns each attendance record into a User row,
	 * and binds those rows with getattendanceadapter on the UI thread.
	 */
	public class MultiplyTask extends android.os.AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			System.out.println("after multiply1");

		}

		protected void onPostExecute(String output){

			System.out.println("after multiply2");
			RecyclerView recyclerView = (RecyclerView) myView.findViewById(R.id.recycler);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

			getattendanceadapter mAdapter = new getattendanceadapter(getActivity(),UserList);

			recyclerView.setAdapter(mAdapter);
			dialog.dismiss();

		}

		protected String doInBackground(String... strings){

			try
			{
				System.out.println("multiply-in");
				URL url = new URL(strUrl);
				try
				{
					HttpURLConnection con = (HttpURLConnection) url.openConnection();

					SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					String userid1 = settings.getString(PREFS_KEY, null);

					String urlParameters = "userid="+userid1;

					con.setRequestMethod("POST");
					con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
					con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
					con.setDoOutput(true);


					DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
					try
					{
						dstream.writeBytes(urlParameters);

						System.out.println("after try");

						dstream.flush();
					}
					finally
					{
						dstream.close();
					}
					System.out.println("post: "+urlParameters);
					// Reading the response code completes the request before the body is read, and
					// the connection is closed after reading.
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
						con.disconnect();
					}


					Output=response.toString();

					System.out.println("json aa: "+Output);



					try {

						JSONObject jsonRootObject = new JSONObject(Output);




						//Get the instance of JSONArray that contains JSONObjects
						JSONArray jsonArray = jsonRootObject.optJSONArray("attendance");

						//Iterate the jsonArray and read the info of JSONObjects
						for(int i=0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							att_date = jsonObject.optString("date").toString();

							start_time = jsonObject.optString("start_time").toString();
							end_time = jsonObject.optString("end_time").toString();
							day_date=jsonObject.optString("day").toString();
							month_date=jsonObject.optString("month").toString();
							year_date=jsonObject.optString("year").toString();

							String day=day_date;
							String month=month_date;

							UserList.add(new User(R.mipmap.ic_launcher, "Signin: "+start_time, "Signout: "+end_time, day, ""+month));

						}//End loop

						System.out.println("Alex: "+att_date);



					} catch (JSONException e) {e.printStackTrace();}



				}

				catch (Exception e)
				{

					System.out.print("error msg: "+e);

				}
			}
			catch(Exception e)
			{
				System.out.print("error msg: "+e);
			}



			return null;

		}

	}

	/**
	 * A plain row holder for getattendanceadapter: an icon resource, sign-in and sign-out text,
	 * day and month.
	 */
	public class User {
		int imageResourceId;
		String att_frm, att_to;
		String day,month;

		public User(int imageResourceId, String att_frm, String att_to,String day,String month) {
			this.imageResourceId = imageResourceId;
			this.att_frm = att_frm;
			this.att_to=att_to;
			this.day=day;
			this.month=month;
		}



	}

	/**
	 * Placeholders are removed before the response is checked, so the pending row disappears on
	 * failure too. setLoaded is called only after a page that parses with a true status.
	 */
	private void getmoreProducts(int currentPage) {
		Api.getInstance().viewAttendance1(text, "10",""+currentPage, new Api.ApiCallback() {
			@Override
			public void done(Object response, ServerError error) {

				// remove(null) drops one occurrence per call, so the loop repeats until none are
				// left.
				while (atteendencereport.getAttendance().contains  (null)) {
					atteendencereport.getAttendance().remove(null);
				}
				attendenceadapter.notifyDataSetChanged();
				if (response != null && error == null) {

					AttendenceMain  newReport = GsonUtils.getInstance().fromJson(response.toString(), AttendenceMain.class);
					if (newReport != null && newReport.getStatus()) {
						atteendencereport.getAttendance().addAll(newReport.getAttendance());
						attendenceadapter.notifyDataSetChanged();
						attendenceadapter.setLoaded();
					}
				}
				else{
					Toast.makeText(getActivity(), error.getResponseMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
