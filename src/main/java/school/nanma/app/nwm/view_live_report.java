/*
 * Shows the user's live reports as a paged list and opens the live_report screen from an image
 * button. onCreateView sets up the dialog, the activity's FragmentManager, the recycler and the
 * stored user id. onResume then loads page 0 (10 rows) into the shared livereport model and
 * installs a livereportadapter. The adapter's load-more callback adds a null placeholder row,
 * advances currentPage and calls getmoreProducts, which removes the placeholders and appends the
 * next page. MultiplyTask posts the user id directly with HttpURLConnection, builds User rows from
 * the "live_report" array and shows them with getlivereportadapter.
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
import school.nanma.app.nwm.Adapters.livereportadapter;
import school.nanma.app.nwm.pojo.livereportmain;
import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.GsonUtils;
import school.nanma.app.nwm.utils.ServerError;

public class view_live_report extends Fragment
{
    /**
     * Preferences file and key for the stored user id; a missing entry reads as null and is sent
     * that way.
     */
    public static final String PREFS_NAME = "user_id";
    public static final String PREFS_KEY = "user_id";
    /**
     * Overwritten for each row MultiplyTask parses, so after parsing these hold the last row's
     * values.
     */
    public String time_from = "";
    public String time_to = "";
    public String id;
    public String school_2;
    public String Output = "";
    public String msg = "";
    ProgressDialog dialog;
    ImageView i1;
    View myView;
    String strUrl = "http://app.campus.example/API/get_live_report.aspx";
    /**
     * Filled on MultiplyTask's worker thread and read by getlivereportadapter in onPostExecute.
     */
    ArrayList<User> UserList = new ArrayList<User>();
    private SharedPreferences settings;
    private RecyclerView recyclerView;
    private String text;
    private livereportadapter liverreportAdapter;
    /**
     * First page's model; its list backs the adapter, and later pages are appended to it in place.
     */
    private livereportmain livereport;
    private int currentPage;
    /**
     * The activity's FragmentManager, handed to each new livereportadapter.
     */
    private FragmentManager fm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.view_live_report, container, false);

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait...");
        dialog.setCancelable(false);
        i1 = (ImageView) myView.findViewById(R.id.imgbut1);
        i1.setOnClickListener(mCorkyListener);
        fm= getActivity().getFragmentManager();
        recyclerView = (RecyclerView) myView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        text = settings.getString(PREFS_KEY, null);


        return myView;
    }

    /**
     * Replaces the content frame with live_report and records the change on the back stack, so
     * Back returns here and reloads from page 0.
     */
    private View.OnClickListener mCorkyListener = new View.OnClickListener() {
        public void onClick(View v) {

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.content_frame, new live_report()).addToBackStack("tag").commit();

        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (isNetworkAvailable()) {
            currentPage = 0;
            dialog.show();
            Api.getInstance().getliveReports(text, "10", currentPage + "", new Api.ApiCallback() {
                @Override
                public void done(Object response, ServerError error) {

                    // The reply can come after the fragment has left its activity.
                    if (getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    System.out.println("response...." + response);
                    if (response == null || error != null) {
                        Toast.makeText(getActivity(), error.getResponseMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        livereport = GsonUtils.getInstance().fromJson(response.toString(), livereportmain.class);

                        System.out.println("response...." + response);
                        // Here the status is a boolean, unlike the text flag the leave list
                        // checks.
                        if (livereport != null && livereport.getStatus()) {

                            liverreportAdapter = new livereportadapter(getActivity(), livereport, recyclerView,fm);
                            recyclerView.setAdapter(liverreportAdapter);

                            liverreportAdapter.setOnLoadMoreListener(new OnLoadMoreListener()
                            {
                                @Override
                                public void onLoadMore()
                                {
                                    // Only one placeholder is added at a time, but the page still
                                    // advances on every trigger, so two quick triggers ask for
                                    // pages 1 and 2.
                                    if (!(livereport.getLiveReport().contains(null)))
                                    {
                                        livereport.getLiveReport().add(null);
                                        liverreportAdapter.notifyDataSetChanged();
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
     * The parameter shadows the field and already carries the incremented page number.
     */
    private void getmoreProducts(int currentPage) {
        Api.getInstance().getliveReports(text, "10", currentPage + "", new Api.ApiCallback() {
            @Override
            public void done(Object response, ServerError error) {

                // remove(null) takes out one null per call, so the loop runs until all
                // placeholders are gone, before the outcome is even checked.
                while (livereport.getLiveReport().contains(null)) {
                    livereport.getLiveReport().remove(null);
                }

                //notify adapter to remove circular progress bar
                liverreportAdapter.notifyDataSetChanged();

                // setLoaded is reached on a failed request too, so paging can be triggered again
                // after an error. A reply whose status is false adds no rows and skips setLoaded.
                if (response != null && error == null) {
                    livereportmain livereportMore = GsonUtils.getInstance().fromJson(response.toString(), livereportmain.class);
                    if (livereportMore != null && livereportMore.getStatus()) {
                        livereport.getLiveReport().addAll(livereportMore.getLiveReport());
                        liverreportAdapter.notifyDataSetChanged();
                        liverreportAdapter.setLoaded();
                    }
                } else {
                    liverreportAdapter.setLoaded();
                }
            }
        });
    }

    /**
     * True only with an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Blocking POST on a worker thread, with parsing into UserList there and list display on the
     * main thread; all errors are printed and swallowed.
     */
    public class MultiplyTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("preexecute working");
        }

        @Override
        protected void onPostExecute(String s)
        {

           // The dialog is touched only while the fragment is visible and attached.
           if (isVisible() && getActivity() != null)
           {
            dialog.dismiss();
           }

            System.out.println("after multiply2");
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Replaces the current adapter with one built over UserList.
            recyclerView.setAdapter(new getlivereportadapter(getActivity(), UserList));

        }

        @Override
        protected String doInBackground(String... arg0) {

            System.out.println("multiply-in");
            try {

                //Create the url
                URL url = new URL(strUrl);


                try {
                    //Create the connection

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();

                    SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String text = settings.getString(PREFS_KEY, null);


                    // The body "userid=<id>" is sent without URL encoding; if no id was stored,
                    // the text "null" is sent.
                    String urlParameters = "userid=" + text;
                    System.out.println("parameters" + urlParameters);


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


                    // Forces the request out and reads the status; an error status makes
                    // getInputStream throw into the outer catch.
                    con.getResponseCode();

                    BufferedReader br = null;

                    br = new BufferedReader(new InputStreamReader((con.getInputStream())));
                    StringBuilder responseOutput = new StringBuilder();
                    String line = "";
                    try {
                        while ((line = br.readLine()) != null) {
                            responseOutput.append(line);
                        }
                    } catch (Exception readError) {
                        br.close();
                        throw readError;
                    }

                    try {
                        br.close();
                        Output = responseOutput.toString();
                        System.out.println("json aa: " + Output);

                        try {
                            JSONObject jsonRootObject = new JSONObject(Output);

                            JSONArray jsonArray = jsonRootObject.optJSONArray("live_report");
                            // Cleared before the loop, so a failed parse leaves no stale rows.
                            UserList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                time_from = jsonObject.optString("time_from").toString();
                                time_to = jsonObject.optString("time_to").toString();
                                String date1 = jsonObject.optString("date").toString();
                                school_2 = jsonObject.optString("school").toString();
                                id = jsonObject.optString("id").toString();

                                // Legacy Date(String) parse of the row's date; e.g. a date read as
                                // 5 March yields month "Mar" and day "05".
                                String month = (String) DateFormat.format("MMM", new Date(date1));
                                String day = (String) DateFormat.format("dd", new Date(date1));

                                // Every row gets the launcher icon and "From: "/"To: " prefixes
                                // added before display.
                                UserList.add(new User(R.mipmap.ic_launcher, "From: " + time_from, "To: " + time_to, day, "" + month, school_2,id));
                            }
                            System.out.println("Alex: ");

                        } catch (JSONException e) {
                            e.printStackTrace();


                        }

                    } catch (Exception ex) {
                        System.out.print("error msg: " + ex);
                    }
                } catch (Exception ex) {
                    System.out.print("error msg: " + ex);
                }
            } catch (Exception ex) {
                System.out.print("error msg: " + ex);
            }

            return null;
        }

    }

    /**
     * One list row: icon resource, prefixed time range, day, month, school and id.
     */
    public class User {
        int imageResourceId;
        String time_from;
        String time_to;
        String day;
        String month;
        String school;
        String id;


        public User(int imageResourceId, String time_frm, String time_to, String day, String month, String school, String id) {
            this.imageResourceId = imageResourceId;
            this.time_from = time_frm;
            this.time_to = time_to;
            this.day = day;
            this.month = month;
            this.school = school;
            this.id = id;

        }


    }
}
