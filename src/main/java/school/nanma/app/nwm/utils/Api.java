/*
 * Sends form-encoded POST requests to pages on the attendance server and hands each result to an
 * ApiCallback. Each request method joins API_URL with a page name, puts the arguments into a
 * HashMap and starts an AsyncHTTPPost. That task calls HttpUtils.postData in the background, then
 * gives the callback either the response text or a ServerError on the UI thread. One static
 * instance and one static Context are shared by all calls. newInstance stores the Context that
 * postData and getImei read, so it should run before them.
 */
package school.nanma.app.nwm.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;

public class Api {
    private static final String TAG = Api.class.getSimpleName();
    /**
     * Base for every request page in this class; each method appends an .aspx page name to it.
     */
    public static final String API_URL = "http://app.attendance-portal.example/API/";
    public static final String IMAGE_URL = "http://logo-host.example/uploads/logo/";
    /**
     * Only newInstance sets this, and getInstance leaves it unchanged. A later newInstance call
     * therefore changes the Context for every task that has not yet reached doInBackground.
     */
    private static Context context;
    private static Api api;

    /**
     * Stores the Context, then returns the shared instance, creating it on the first call.
     */
    public static Api newInstance(Context context) {
        Api.context = context;
        Api.api = getInstance();
        return api;
    }

    /**
     * Returns the single shared instance, creating it lazily without touching the stored Context.
     */
    public static Api getInstance() {
        if (api == null) {
            api = new Api();
        }
        return api;
    }

    /**
     * USER LOGIN
     */
    public void login(String username, String password, ApiCallback callback) {
        String url = API_URL + "validate_login.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        // only the keys are printed so the password stays out of the output
        System.out.println("params......"+params.keySet());




        // The request runs asynchronously, so login returns before the server answers; the outcome
        // arrives only through callback.done.
        new AsyncHTTPPost(url, params, callback).execute();
    }

    public void leaveNotification(String userid, ApiCallback callback) {
        String url = API_URL + "leavenotifications.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid",userid);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    /**
     * Posts to the same page as viewAttendance1 and adds start_date and end_date. Every value goes
     * through as the string given, with no checks.
     */
    public void viewAttendance(String userid, String startdate, String enddate,String size,String index, ApiCallback callback) {
        String url = API_URL + "view_attendance.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("start_date", startdate);
        params.put("end_date", enddate);
        params.put("size",size);
        params.put("index",index);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    public void viewAttendance1(String userid,String size,String index, ApiCallback callback) {
        String url = API_URL + "view_attendance.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("size",size);
        params.put("index",index);
        System.out.println("params........."+params);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    public void addattendence(String userid, String status, String date, String start_time, String end_time,String location, String system_start_time,String system_end_time, String ip, ApiCallback callback ){
        String url = API_URL + "add_attendance.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userid);
        params.put("status", status);
        params.put("date", date);
        params.put("start_time", start_time);
        params.put("end_time", end_time);
        // Apostrophes in location become backticks, e.g. "Lake's Edge" is sent as "Lake`s Edge". A
        // null location throws NullPointerException here, before any request starts.
        params.put("location", location.replace("'","`"));
        params.put("system_start_time", system_start_time);
        params.put("system_end_time", system_end_time);
        params.put("ip", ip);
        System.out.println("params add atten"+params);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    /**
     * Sixteen values go to add_live_report.aspx. The free-text fields, from remark through
     * location, get the apostrophe-to-backtick swap, while userid, date, time_from, time_to, type
     * and system_time are sent unchanged. A null in any swapped field throws on the calling thread
     * and sends nothing.
     */
    public void addlivereport( String userid, String date, String time_from, String time_to, String type, String remark,
                              String school1 , String cperson, String desig, String phone, String address, String district,
                              String sub_district, String revenue_district, String system_time, String location, ApiCallback callback){

        String url = API_URL + "add_live_report.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("date", date);
        params.put("time_from",time_from);
        params.put("time_to", time_to);
        params.put("type", type);
        params.put("remark",remark.replace("'","`"));
        params.put("school", school1.replace("'","`"));
        params.put("cperson",cperson.replace("'","`"));
        params.put("desig", desig.replace("'","`"));
        params.put("phone", phone.replace("'","`"));
        params.put("address", address.replace("'","`"));
        params.put("district", district.replace("'","`"));
        params.put("sub_district", sub_district.replace("'","`"));
        params.put("revenue_district",revenue_district.replace("'","`"));
        params.put("system_time", system_time);
        params.put("location", location.replace("'","`"));
        System.out.println("add live report url..."+url);
        System.out.println("add live report params..."+params);
        new AsyncHTTPPost(url, params, callback).execute();


    }

    /**
     * The same userid, index and size triple that getleavereports sends, here posted to
     * get_live_report.aspx.
     */
    public void getliveReports(String userid,String size, String index, ApiCallback callback){
        String url = API_URL + "get_live_report.aspx";
        HashMap<String, String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("index",index);
        params.put("size",size);
        System.out.println("urllllllllllll"+url);
        System.out.println("params.........."+params);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    public void getleavereports(String userid,String size,String index, ApiCallback callback){
        String url= API_URL + "view_leave_request.aspx";
        HashMap<String,String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("index",index);
        params.put("size",size);
        System.out.println("urllllllllllll"+url);
        System.out.println("params.........."+params);
        new AsyncHTTPPost(url, params, callback).execute();
    }

    /**
     * Passes null parameters, so HttpUtils posts an empty body.
     */
    public void versioncheck(ApiCallback apiCallback) {
        String url = API_URL + "app_version.aspx";
        new AsyncHTTPPost(url,null, apiCallback).execute();
    }

    public void updateleavenotifications(String userid, ApiCallback callback){
        String url = API_URL + "updateleavenotifications.aspx";
        HashMap<String,String> params = new HashMap<>();
        params.put("userid",userid);
        System.out.println("urllllllllllll"+url);
        System.out.println("params.........."+params);
        new AsyncHTTPPost(url,params,callback).execute();
    }

    /**
     * The reason is sent as given, without the backtick swap that addlivereport applies.
     */
    public void leaverequest(String userid, String date, String reason, ApiCallback callback){
        String url = API_URL + "leave_request.aspx";
        HashMap<String,String> params = new HashMap<>();
        params.put("userid",userid);
        params.put("date",date);
        params.put("reason",reason);
        new AsyncHTTPPost(url,params,callback).execute();
    }


    public void getReportdetails(String id, ApiCallback callback){
        String url = API_URL + "livereport_byid.aspx";
        HashMap<String,String> params = new HashMap<>();
        params.put("id",id);
        new AsyncHTTPPost(url,params,callback).execute();
    }

    /**
     * Reads the device ID through the stored Context. A NullPointerException is caught and "1234"
     * is returned instead, for example when newInstance never ran and the Context is null.
     */
    public String getImei(){
        String imei;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }catch (NullPointerException ne){
            ne.printStackTrace();
            imei = "1234";
        }
        return imei;
    }

    /**
     * Runs one POST off the UI thread. doInBackground returns either the body String or a
     * ServerError object, and onPostExecute sorts the two apart. As a raw, inner AsyncTask it
     * keeps a reference to the Api instance.
     */
    class AsyncHTTPPost extends AsyncTask {
        private String url;
        private ProgressDialog pg;
        private HashMap<String, String> params;
        private ApiCallback listener;

        AsyncHTTPPost(String url, HashMap<String, String> params, ApiCallback callback) {
            this.url = url;
            this.params = params;
            this.listener = callback;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object... arg0) {
            Object response;
            try {
                System.out.println("urlllllllllllll"+url);
                // ServerError extends Throwable, not Exception, so this catch is what turns it
                // into an ordinary return value that onPostExecute can inspect.
                response = HttpUtils.postData(context, url, params);
            } catch (ServerError e) {
                response = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(Object args) {
            // With no listener the result is dropped without any logging.
            if (listener != null) {
                // A ServerError result reaches the callback as done(null, error).
                if (args != null && (args instanceof ServerError)) {
                    listener.done(null, (ServerError) args);
                } else if (args != null) {

                    // A null result would skip the callback altogether; postData itself either
                    // returns a string or throws.
                    Log.d(TAG, "Url : " + url);
                    // only the keys are logged so credentials stay out of the log
                    Log.d(TAG, "Params : " + (params != null ? params.keySet() : null));
                    Log.d(TAG, "Response : " + args.toString());
                    listener.done(args, null);
                }
            }
        }
    }

    /**
     * In the calls from onPostExecute exactly one argument is non-null: the response text on
     * success, the ServerError on failure.
     */
    public interface ApiCallback {
        void done(Object response, ServerError error);
    }
}
