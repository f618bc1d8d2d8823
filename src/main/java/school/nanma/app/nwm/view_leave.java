/*
 * Shows the signed-in user's leave requests as a paged list and links to the screen for filing a
 * new one. onCreateView builds the views, the progress dialog and the stored user id. Each
 * onResume then loads page 0 (10 rows) through Api into the shared leavereport model. After a
 * successful load it marks leave notifications as updated and installs a fresh leaveadapter. The
 * adapter's load-more callback appends a null placeholder row, advances currentPage and calls
 * getmoreProducts, which strips the placeholders and appends the next page to the same list.
 * MultiplyTask is a separate path: it posts the user id with HttpURLConnection, parses the reply
 * into User rows for getleaveadapter, then posts to the notifications endpoint.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.nanma.app.nwm.Adapters.OnLoadMoreListener;
import school.nanma.app.nwm.Adapters.leaveadapter;
import school.nanma.app.nwm.pojo.leaveMain;
import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.GsonUtils;
import school.nanma.app.nwm.utils.ServerError;

public class view_leave extends Fragment
{
    /**
     * Name of the preferences file and the key inside it; the string stored there is sent as the
     * user id with every request, and reads as null if nothing was saved.
     */
    public static final String PREFS_NAME = "user_id";
    public static final String PREFS_KEY = "user_id";
    public static final String PREFS_NAME1 = "user_name";
    public static final String PREFS_KEY1 = "user_name";
    /**
     * MultiplyTask writes every response body it reads here, so after a full run this holds the
     * reply from the notifications request.
     */
    public String Output = "";
    public String msg = "";
    public String day = "";
    public String month = "";
    /**
     * leave_status, leave_reason and attdate are overwritten for each parsed row in MultiplyTask,
     * so after the loop they hold the last row's values.
     */
    public String leave_status = "";
    public String leave_reason = "";
    public String attdate = "";
    ProgressDialog dialog;
    ImageView i1;
    String strUrl = "http://app.campus.example/API/view_leave_request.aspx";
    /**
     * Cleared and refilled by MultiplyTask.doInBackground on its worker thread, then handed to
     * getleaveadapter in onPostExecute.
     */
    ArrayList<User> UserList = new ArrayList<User>();
    View myView;
    private RecyclerView recyclerView;
    private leaveadapter leaveAdapter;
    private String text;
    private SharedPreferences settings;
    /**
     * Model of the first page; its list is the adapter's data, so later pages are appended to it
     * in place instead of building a new adapter.
     */
    private leaveMain leavereport;
    /**
     * Zero-based page index sent as a string; reset to 0 on every onResume and raised by one for
     * each load-more request.
     */
    private int currentPage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.view_leave, container, false);

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait...");
        dialog.setCancelable(false);

        // Read once per view creation; if no id was stored, text is null for the rest of this
        // fragment's requests.
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        text = settings.getString(PREFS_KEY, null);

        recyclerView = (RecyclerView) myView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        System.out.println("view leave");

        i1 = (ImageView) myView.findViewById(R.id.imgbut1);
        i1.setOnClickListener(mCorkyListener);

        return myView;

    }

    /**
     * Swaps the content frame for leaverequest and adds the swap to the back stack, so Back
     * returns here and onResume runs again, reloading from page 0.
     */
    private View.OnClickListener mCorkyListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.content_frame, new leaverequest()).addToBackStack("tag").commit();

        }
    };

    /**
     * Runs whenever the fragment comes to the front, so the list always restarts at page 0 with a
     * new adapter, and pages loaded earlier are dropped.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (isNetworkAvailable())
        {
            currentPage = 0;
            // Shown before the request and dismissed first thing in the callback, whatever the
            // outcome, so it does not stay up after a failure.
            dialog.show();

            // Arguments are user id, page size "10" and the page number as text, e.g. 0 becomes
            // "0".
            Api.getInstance().getleavereports(text, "10", currentPage + "", new Api.ApiCallback()
            {
                @Override
                public void done(Object response, ServerError error)
                {

                    dialog.dismiss();
                    System.out.println("response...." + response);
                    if (response == null || error != null)
                    {
                        Toast.makeText(getActivity(), error.getResponseMessage(), Toast.LENGTH_LONG).show();
                    } else
                    {
                        leavereport = GsonUtils.getInstance().fromJson(response.toString(), leaveMain.class);

                        System.out.println("response...." + response);
                        // Status arrives as text here, so only the exact string "true" counts as
                        // success; on any other value the list is left as it was.
                        if (leavereport != null && leavereport.getStatus().equals("true"))
                        {
                            // Fired only after a successful first page; its reply is ignored.
                            getupdateleavenotification();
                            leaveAdapter = new leaveadapter(getActivity(), leavereport, recyclerView);
                            recyclerView.setAdapter(leaveAdapter);

                            leaveAdapter.setOnLoadMoreListener(new OnLoadMoreListener()
                            {
                                @Override
                                public void onLoadMore()
                                {
                                    // The contains(null) check keeps at most one placeholder row,
                                    // but both branches still advance the page. If the trigger
                                    // fires twice before a reply, page 1 and then page 2 are
                                    // requested.
                                    if (!(leavereport.getLeaveRequest().contains(null)))
                                    {
                                        //add null , so the adapter will check view_type and show progress bar at bottom
                                        leavereport.getLeaveRequest().add(null);
                                        leaveAdapter.notifyDataSetChanged();
                                        currentPage = currentPage + 1;
                                        getmoreProducts(currentPage);
                                    } else {
                                        currentPage = currentPage + 1;
                                        getmoreProducts(currentPage);
                                    }
                                }
                            });

                        }
                    }

                }
            });
        }else {
            Toast.makeText(getActivity(),"Network is unavilable.Please try later",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Posts the user id to the notification-update call; the callback is empty, so success and
     * failure look the same to this screen.
     */
    private void getupdateleavenotification()
    {
        Api.getInstance().updateleavenotifications(text, new Api.ApiCallback()
        {
            @Override
            public void done(Object response, ServerError error)
            {


            }
        });
    }

    /**
     * The parameter shadows the field; callers pass the field after it has already been
     * incremented.
     */
    private void getmoreProducts(int currentPage)
    {
        Api.getInstance().getleavereports(text, "10", currentPage + "", new Api.ApiCallback()
        {
            @Override
            public void done(Object response, ServerError error)
            {

                // remove(null) drops only the first null, so the loop repeats until no placeholder
                // is left. It runs before the error check, so the progress row goes away even when
                // the request fails.
                while (leavereport.getLeaveRequest().contains(null))
                {
                    leavereport.getLeaveRequest().remove(null);
                }

                //notify adapter to remove circular progress bar
                leaveAdapter.notifyDataSetChanged();

                if (response == null || error != null)
                {
                    Toast.makeText(getActivity(), error.getResponseMessage(), Toast.LENGTH_LONG).show();
                }
                else
                {
                    leaveMain leavereportMore = GsonUtils.getInstance().fromJson(response.toString(), leaveMain.class);
                    // Only this success path appends the new rows and calls setLoaded, which lets
                    // the adapter fire its next load-more.
                    if (leavereportMore != null && leavereportMore.getStatus().equals("true"))
                    {
                        leavereport.getLeaveRequest().addAll(leavereportMore.getLeaveRequest());
                        leaveAdapter.notifyDataSetChanged();
                        leaveAdapter.setLoaded();
                    }
                }
            }
        });
    }

    /**
     * True only when a default network exists and reports itself connected; getActiveNetworkInfo
     * returns null when there is no active network.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs two blocking POSTs on a worker thread and updates the list on the main thread in
     * onPostExecute. Every exception is printed and swallowed, and doInBackground always returns
     * null.
     */
    public class MultiplyTask extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s)
        {

            System.out.println("after multiply2");
            // Rebuilds the list from UserList with getleaveadapter, replacing whatever adapter was
            // set before, then closes the dialog.
            RecyclerView recyclerView = (RecyclerView) myView.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new getleaveadapter(getActivity(), UserList));
            dialog.dismiss();

        }

        @Override
        protected String doInBackground(String... arg0)
        {

            System.out.println("multiply-in");
            try
            {
                //Create the url
                URL url = new URL(strUrl);
                try
                {
                    //Create the connection

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String text = settings.getString(PREFS_KEY, null);

                    // Form body "userid=<id>", sent without URL encoding; writeBytes writes only
                    // the low byte of each character.
                    String urlParameters = "userid=" + text;

                    con.setRequestMethod("POST");
                    con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                    con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                    con.setDoOutput(true);

                    DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
                    dstream.writeBytes(urlParameters);
                    System.out.println("after try");
                    dstream.flush();
                    dstream.close();
                    System.out.println("post: " + urlParameters);

                    // Sends the request and waits for the status line; the status value itself is
                    // discarded, and an error status makes getInputStream throw into the outer
                    // catch.
                    con.getResponseCode();

                    BufferedReader br = null;

                    br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                    StringBuilder responseOutput = new StringBuilder();
                    String line = "";
                    // Closes the reader on a read failure and rethrows, so the error ends this
                    // request in the outer catch.
                    try
                    {
                        while ((line = br.readLine()) != null)
                        {
                            responseOutput.append(line);
                        }
                    }
                    catch (Exception readError)
                    {
                        br.close();
                        throw readError;
                    }

                    try
                    {
                        br.close();
                        Output = responseOutput.toString();
                        System.out.println("json aa: " + Output);

                        try
                        {
                            JSONObject jsonRootObject = new JSONObject(Output);

                            JSONArray jsonArray = jsonRootObject.optJSONArray("leave_request");
                            System.out.println("Alex123: ");
                             // Cleared just before parsing, so a reply that fails to parse leaves
                             // the list empty rather than holding the previous rows.
                             UserList.clear();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {


                                JSONObject jsonObject = jsonArray.getJSONObject(i);


                                attdate = jsonObject.optString("date").toString();
                                leave_reason = jsonObject.optString("reason").toString();
                                leave_status = jsonObject.optString("status").toString();
                                // Parses the date text with the legacy Date(String) constructor.
                                // "MMM" gives the short month name and "dd" a two-digit day: a
                                // date parsed as 5 March gives "Mar" and "05". These locals shadow
                                // the day and month fields.
                                String  month = (String) DateFormat.format("MMM", new Date(attdate));
                                String   day = (String) DateFormat.format("dd", new Date(attdate));
                                UserList.add(new User(day,month, leave_reason,leave_status));
                            }


                            System.out.println("Alex: " + leave_reason);

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();

                        }
                    }
                    catch (Exception ex)
                    {
                        System.out.print("error msg: " + ex);
                    }
                }
                catch (Exception ex)
                {
                    System.out.print("error msg: " + ex);
                }
            }
            catch (Exception ex)
            {
                System.out.print("error msg: " + ex);
            }

            // The notification request runs even when the first request failed, because every
            // failure there was caught.
            try
            {
                //Create the url
                URL url = new URL("http://app.campus.example/API/updateleavenotifications.aspx");
                try
                {
                    //Create the connection

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    System.out.println("vv0");

                    SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String text = settings.getString(PREFS_KEY, null);

                    String urlParameters = "userid=" + text;

                    con.setRequestMethod("POST");
                    con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                    con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                    con.setDoOutput(true);

                    DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
                    dstream.writeBytes(urlParameters);
                    System.out.println("vv1: " + urlParameters);
                    dstream.flush();
                    dstream.close();
                    System.out.println("after try frm send");
                    System.out.println("post: " + urlParameters);

                    con.getResponseCode();

                    BufferedReader br = null;

                    br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                    StringBuilder responseOutput = new StringBuilder();
                    String line = "";
                    try
                    {
                        while ((line = br.readLine()) != null)
                        {
                            responseOutput.append(line);
                        }
                    }
                    catch (Exception readError)
                    {
                        br.close();
                        throw readError;
                    }

                    try
                    {
                        br.close();
                        // Overwrites the leave-list response stored in Output earlier.
                        Output = responseOutput.toString();
                        System.out.println("json1 aa1: " + Output);


                    }
                    catch (Exception ex)
                    {
                        System.out.print("error msg123: " + ex);
                    }
                }
                catch (Exception ex)
                {
                    System.out.print("error msg123: " + ex);
                }
            }
            catch (Exception ex)
            {
                System.out.print("error msg112: " + ex);
            }

            return null;
        }

    }

    /**
     * One list row holding day, month, reason and status as display text; the constructor never
     * sets imageResourceId, so it stays 0.
     */
    public class User
    {
        int imageResourceId;
        String day;
        String month;
        String leave_reason;
        String leave_status;


        public User(String day, String month, String leave_reason,String leave_status)
        {
            this.day = day;
            this.month = month;
            this.leave_reason = leave_reason;
            this.leave_status = leave_status;

        }


    }
}
