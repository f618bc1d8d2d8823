/*
 * Shows the details of one live report inside a Fragment. onCreateView inflates the layout, takes
 * the report id from the fragment arguments and calls getReport. getReport shows a blocking
 * progress dialog and asks Api for the report. Its callback copies the "live_report" JSON entries
 * into the string fields, writes them into TextViews, and hides rows according to the report type.
 * MultiplyTask does the same work through a direct HTTP POST: it parses on a worker thread, fills
 * the views in onPostExecute and dismisses the dialog. Both paths share myView, dialog, reportId
 * and the string fields, so myView must be inflated before either one touches the views.
 */
package school.nanma.app.nwm;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class view_livereport_details extends Fragment {

    /**
     * Preferences file and key are both "user_id"; onCreateView reads the stored value and writes
     * it to the log.
     */
    public static final String PREFS_NAME = "user_id";
    public static final String PREFS_KEY = "user_id";

    /**
     * REPORT_ID names a preferences file and REPORT_KEY the key looked up in onCreateView.
     */
    public static final String REPORT_ID = "report_id";
    public static final String REPORT_KEY = "report_id";
    View myView;
    /**
     * Endpoint that MultiplyTask posts the report id to.
     */
    String strUrl = "http://reports.example/API/livereport_byid.aspx";
    /**
     * Raw response body collected by MultiplyTask before parsing.
     */
    public String Output = "";

    /**
     * Report fields are set from each element of the "live_report" array in turn, so the last
     * element wins. If the array is empty or missing they keep their earlier values, which are
     * null on first load.
     */
    public String from;
    public String to;
    public String date;
    public String school_2;
    public String type1;
    public String contactperson;
    public String design;
    public String phone;
    public String address;
    public String location;
    public String distr;
    public String subdist;
    public String revdist;

    public String remark;

    /**
     * Taken from the "reportId" argument; it stays null when the fragment has no arguments, and it
     * is sent both to Api and in the POST body.
     */
    private String reportId;
    /**
     * Shared by getReport, which creates it, and MultiplyTask.onPostExecute, which dismisses it.
     */
    ProgressDialog dialog;

    /**
     * Looked up again from myView each time results are shown, not cached in onCreateView.
     */
    TextView t1;
    TextView t2;
    TextView t3;
    TextView t4;
    TextView t5;
    TextView t6;
    TextView t7;
    TextView t8;
    TextView t9;
    TextView t10;
    TextView t11;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment returns the view and the container attaches
        // it.
        myView = inflater.inflate(R.layout.view_livereport_details, container, false);
        System.out.println("view live report");
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = settings.getString(PREFS_KEY, null);
        System.out.println("id here: " + id);
        SharedPreferences settings_report = getActivity().getSharedPreferences(REPORT_ID, Context.MODE_PRIVATE);
        String reportid = settings.getString(REPORT_KEY, null);
        System.out.println("Refer id here: " + reportid);

        // getArguments is null when the fragment was created without a Bundle.
        if (getArguments() != null) {
            reportId = getArguments().getString("reportId", null);
        }

        // Called only after myView is assigned, because the callback looks up its TextViews in
        // myView.
        getReport();
        return myView;
    }

    private void getReport() {

        // The non-cancelable dialog blocks the screen until the callback dismisses it, which
        // happens first thing whether or not the call succeeded.
        dialog= new ProgressDialog(getActivity());
        dialog.setTitle("Please Wait...");
        dialog.setCancelable(false);
        dialog.show();

        Api.getInstance().getReportdetails(reportId, new Api.ApiCallback() {
            @Override
            public void done(Object response, ServerError error) {
                dialog.dismiss();
                // On an error or a null response nothing is updated, so the views keep their
                // layout defaults.
                if (response != null && error == null) {

                    JSONArray jsonArray;
                    JSONObject jsonObj;

                    try {

                        // Expects an object such as {"live_report":[{"date":...,"type":...}]}.
                        jsonObj = new JSONObject(response.toString());


                        // optJSONArray gives null when the key is missing or not an array; the
                        // loop condition then runs zero times.
                        jsonArray = jsonObj.optJSONArray("live_report");

                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

                            // getJSONObject throws when an element is not an object, which ends
                            // the loop but keeps fields already set.
                            JSONObject report = jsonArray.getJSONObject(i);

                            // optString returns "" for a missing key, so a parsed element never
                            // leaves a field null.
                            from = report.optString("time_from").toString();
                            to = report.optString("time_to").toString();
                            date = report.optString("date").toString();
                            school_2 = report.optString("school").toString();
                            type1 = report.optString("type").toString();
                            address = report.optString("address").toString();
                            location = report.optString("location").toString();
                            distr = report.optString("district").toString();
                            contactperson = report.optString("contact_person").toString();
                            subdist = report.optString("sub_district").toString();
                            design = report.optString("designation").toString();
                            revdist = report.optString("revenue_district").toString();
                            phone = report.optString("phone").toString();
                            remark = report.optString("remark").toString();

                        }
                    } catch (JSONException jse) {
                    }

                    // A separate try, so the views are still filled after a parse failure, using
                    // whatever the fields hold.
                    try {

                        t1 = (TextView) myView.findViewById(R.id.textView1);
                        t2 = (TextView) myView.findViewById(R.id.textView2);
                        t3 = (TextView) myView.findViewById(R.id.textView3);
                        t4 = (TextView) myView.findViewById(R.id.textView4);
                        t5 = (TextView) myView.findViewById(R.id.textView5);
                        t6 = (TextView) myView.findViewById(R.id.textView6);
                        t7 = (TextView) myView.findViewById(R.id.textView7);
                        t8 = (TextView) myView.findViewById(R.id.textView8);
                        t9 = (TextView) myView.findViewById(R.id.textView9);

                        t1.setText(date);
                        // For example, time_from "09:00" and time_to "11:00" give "From: 09:00 -
                        // To: 11:00".
                        t2.setText("From: " + from + " - To: " + to);
                        t4.setText(school_2);
                        t5.setText(contactperson);
                        t6.setText(design);
                        t7.setText(phone);
                        // Address followed by three labelled lines for district, sub district and
                        // revenue district.
                        t8.setText(address + " \n District:" + distr + " \n Sub District: " + subdist + " \n Revenue District: " + revdist);
                        t9.setText(remark);
                        t3.setText(type1);

                        // Three cases: "School Visit" keeps everything, "Other" hides t4–t8 and
                        // linear1–3, and any other type hides linear2 and t5–t7. equals is
                        // case-sensitive. A null type1 throws here, the catch below prints it, and
                        // the texts stay set with nothing hidden.
                        if (type1.equals("School Visit")) {

                        } else {
                            if (type1.equals("Other")) {
                                t4.setVisibility(View.GONE);
                                t5.setVisibility(View.GONE);
                                t6.setVisibility(View.GONE);
                                t7.setVisibility(View.GONE);
                                t8.setVisibility(View.GONE);
                                LinearLayout l1 = (LinearLayout) myView.findViewById(R.id.linear1);
                                LinearLayout l2 = (LinearLayout) myView.findViewById(R.id.linear2);
                                LinearLayout l3 = (LinearLayout) myView.findViewById(R.id.linear3);
                                l1.setVisibility(View.GONE);
                                l2.setVisibility(View.GONE);
                                l3.setVisibility(View.GONE);
                            } else {
                                LinearLayout l2 = (LinearLayout) myView.findViewById(R.id.linear2);
                                l2.setVisibility(View.GONE);
                                t5.setVisibility(View.GONE);
                                t6.setVisibility(View.GONE);
                                t7.setVisibility(View.GONE);
                            }
                        }


                    } catch (Exception ex) {
                        System.out.println(ex);
                    }

                }
            }
        });
    }

    /**
     * Fetches the same report on a worker thread with HttpURLConnection. doInBackground writes the
     * fields, and onPostExecute reads them on the UI thread after it finishes.
     */
    public class MultiplyTask extends AsyncTask<String, String, String> {

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Same view and visibility rules as the getReport callback, so a layout change has
                // to be made in both places.
                t1 = (TextView) myView.findViewById(R.id.textView1);
                t2 = (TextView) myView.findViewById(R.id.textView2);
                t3 = (TextView) myView.findViewById(R.id.textView3);
                t4 = (TextView) myView.findViewById(R.id.textView4);
                t5 = (TextView) myView.findViewById(R.id.textView5);
                t6 = (TextView) myView.findViewById(R.id.textView6);
                t7 = (TextView) myView.findViewById(R.id.textView7);
                t8 = (TextView) myView.findViewById(R.id.textView8);
                t9 = (TextView) myView.findViewById(R.id.textView9);


                t1.setText(date);
                t2.setText("From: " + from + " - To: " + to);
                t4.setText(school_2);
                t5.setText(contactperson);
                t6.setText(design);
                t7.setText(phone);
                t8.setText(address + " \n District:" + distr + " \n Sub District: " + subdist + " \n Revenue District: " + revdist);
                t9.setText(remark);
                t3.setText(type1);

                if (type1.equals("School Visit")) {

                } else {
                    if (type1.equals("Other")) {
                        t4.setVisibility(View.GONE);
                        t5.setVisibility(View.GONE);
                        t6.setVisibility(View.GONE);
                        t7.setVisibility(View.GONE);
                        t8.setVisibility(View.GONE);
                        LinearLayout l1 = (LinearLayout) myView.findViewById(R.id.linear1);
                        LinearLayout l2 = (LinearLayout) myView.findViewById(R.id.linear2);
                        LinearLayout l3 = (LinearLayout) myView.findViewById(R.id.linear3);
                        l1.setVisibility(View.GONE);
                        l2.setVisibility(View.GONE);
                        l3.setVisibility(View.GONE);
                    } else {
                        LinearLayout l2 = (LinearLayout) myView.findViewById(R.id.linear2);
                        l2.setVisibility(View.GONE);
                        t5.setVisibility(View.GONE);
                        t6.setVisibility(View.GONE);
                        t7.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                System.out.println(ex);
            }

            // Dismisses the dialog only after the views are updated; this relies on getReport
            // having created it.
            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // Every path returns null, so results reach onPostExecute through the fields rather
            // than through its result argument.
            URL url;

            try {
                // A malformed URL ends the task early; onPostExecute still runs and shows the
                // current field values.
                url = new URL(strUrl);
            } catch (Exception e) {
                return null;
            }

            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Form-style body; a null reportId is concatenated as the text "null".
                String urlParameters = "id=" + reportId;

                // add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

                // send post request
                con.setDoOutput(true);
                // setDoOutput must come before getOutputStream. writeBytes keeps only the low byte
                // of each char, which is enough for ASCII ids.
                DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
                dstream.writeBytes(urlParameters);
                dstream.flush();
                dstream.close();

                // getInputStream throws for error status codes, which jumps to the outer catch and
                // leaves the fields unchanged.
                int responseCode = con.getResponseCode();

                BufferedReader br = new BufferedReader(new InputStreamReader((con.getInputStream())));

                StringBuilder responseOutput = new StringBuilder();
                try {
                    String output;

                    // readLine drops line breaks, so the lines are joined with no separator, which
                    // JSON parsing tolerates.
                    while ((output = br.readLine()) != null) {
                        responseOutput.append(output);
                    }
                } finally {
                    // The finally closes the reader even when a read throws.
                    br.close();
                }
                Output = responseOutput.toString();

                JSONArray jsonArray;
                JSONObject jsonObj;

                try {

                    // Parsed on the worker thread. AsyncTask makes these writes visible to
                    // onPostExecute.
                    jsonObj = new JSONObject(Output);


                    jsonArray = jsonObj.optJSONArray("live_report");

                    // There is no null check here. A missing "live_report" makes length() throw
                    // NullPointerException, which the outer catch absorbs.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject report = jsonArray.getJSONObject(i);

                        from = report.optString("time_from").toString();
                        to = report.optString("time_to").toString();
                        date = report.optString("date").toString();
                        school_2 = report.optString("school").toString();
                        type1 = report.optString("type").toString();
                        address = report.optString("address").toString();
                        location = report.optString("location").toString();
                        distr = report.optString("district").toString();
                        contactperson = report.optString("contact_person").toString();
                        subdist = report.optString("sub_district").toString();
                        design = report.optString("designation").toString();
                        revdist = report.optString("revenue_district").toString();
                        phone = report.optString("phone").toString();
                        remark = report.optString("remark").toString();

                    }
                } catch (JSONException jse) {
                }

            } catch (Exception e) {

            }

            // The response stays available in Output, and the parsed values stay in the fields.
            return null;
        }
    }
}
