/*
 * Drives a home screen that records a user's work start and end times and sends queued field
 * reports. A start or end tap resolves the device location through gps(). It then either sends the
 * record at once through the Api singleton or, when offline or when the lookup fails, inserts it
 * into the local StudentDB tables, after which checkpush() shows a push button with the count of
 * queued rows. The push button replays every queued nanma_attendance and livereport row through
 * attendenceAddService and addliveReportService, whose callbacks delete acknowledged rows and call
 * checkpush() again. Most steps share instance fields such as location, userid, date, status and
 * db, so gps() must run before a send and db must be open before checkpush().
 */
package school.nanma.app.nwm;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.nanma.app.nwm.utils.Api;
import school.nanma.app.nwm.utils.AppPermission;
import school.nanma.app.nwm.utils.ServerError;

/**
 * Every click on the four image tiles and the three buttons comes to the single onClick below,
 * because the fragment registers itself as the listener for all of them.
 */
public class home_fragment extends Fragment implements View.OnClickListener{
    AlertDialog alertDialog;
    /**
     * This value is sent as the image_tag entry alongside the first photo's Base64 text when a
     * live report is pushed; the next field plays the same part for the second photo.
     */
    String GetImageNameFromEditText = "varun1";
    String GetImageNameFromEditText1 = "varun2";
    /**
     * Handle to StudentDB, opened in onCreateView. checkpush, insert, insert1, Attendence and both
     * service callbacks query or change it, so it must be open before any of them runs.
     */
    SQLiteDatabase db;
    Button startButton;
    Button endButton;
    Button firstButton;
    View myView;
    View myView1;
    /**
     * These hold the JPEG bytes of the photos last read in Attendence and are overwritten for each
     * report row.
     */
    byte[] byteArray1 ;
    byte[] byteArray2 ;
    private ProgressDialog pushdialog;
    TextView inTimeText;
    TextView subHeaderText;
    TextView summaryText;
    TextView outTimeText;
    TextView dateText;
    TextView headerText;

    TextView titleText;
    public int positionVal;

    public static final String PREFS_NAME = "user_id";
    public static final String PREFS_KEY = "user_id";
    /**
     * Schema for queued live reports. Attendence reads rows with SELECT * by position, so this
     * column order fixes the indexes 0 to 18 used there; photo1 and photo2 hold file names under
     * /sdcard/Nanma/.
     */
    static final String CREATE_LIVEREPORT = "CREATE TABLE IF NOT EXISTS livereport(id INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR,date VARCHAR,timefrm VARCHAR,timeto VARCHAR,type VARCHAR,school VARCHAR,cperson VARCHAR,designation VARCHAR,phone VARCHAR,address VARCHAR,dist VARCHAR,subdist VARCHAR,edudist VARCHAR,remark VARCHAR,photo1 VARCHAR,photo2 VARCHAR,location VARCHAR,systime VARCHAR);";

    /**
     * These are the default shared preferences. The user id itself is read from the separate
     * preferences file named user_id, the same text as PREFS_NAME and PREFS_KEY.
     */
    private SharedPreferences loginstatus;
    String ConvertImage1;
    String ConvertImage2;
    String strUrl="http://app.attendance.example/API/add_attendance.aspx";
    ByteArrayOutputStream byteArrayOutputStream1;
    ByteArrayOutputStream byteArrayOutputStream2;
    public  String id;
    public  String id1;
    /**
     * Scratch fields shared by the click handlers and Attendence. Each send overwrites them before
     * calling attendenceAddService, and the fallback branch in Attendence resends whatever they
     * still hold.
     */
    String userid,date,status,start_time,end_time, system_start_time,system_end_time,ip;
    /**
     * Holds the last result of gps(), normally the address text or an error text, which insert,
     * insert1 and the direct sends store or send. It keeps its earlier value when gps() finds
     * location turned off.
     */
    public  String location="";
    ArrayList<String> rowId = new ArrayList<>();
    public  String Output="";
    public  String msg="";
    /**
     * Gate for Attendence: only the push button sets it to yes and the start and end buttons reset
     * it to no, so Attendence does nothing unless the last button click was a push.
     */
    public  String ispush="no";

    /**
     * Incremented once for each parsed reply in attendenceAddService.
     */
    public int tableIndex=-1;
    String ImageTag = "image_tag";
    Bitmap FixBitmap1;
    Bitmap FixBitmap2;
    ImageView img1,img2,img3,img4;
    Button pushbutton,leavebutton;
    LinearLayout l1;
    gps_tracker gps;
    ProgressDialog dialog;
    /**
     * Builder and first-entry flag for bufferedWriterDataFN1; both are reset at the start of every
     * call, so one call's output never leaks into the next.
     */
    private StringBuilder stringBuilder;
    private boolean check = true;
    public home_fragment() {

    }

    AlertDialog.Builder builder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView =inflater.inflate(R.layout.home, container, false);

        try {

            // Asks for fine and coarse location with request code 1 only when fine location is not
            // yet granted. The request does not block, so gps() below runs before the user
            // answers.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        }catch (Exception e){}

        // Fills location with the current address at startup. An offline start or end tap does not
        // call gps() again, so it stores this value.
        gps();
        loginstatus = PreferenceManager.getDefaultSharedPreferences(getActivity());
        FragmentManager fragmentManager=getFragmentManager();
        img1 = (ImageView) myView.findViewById(R.id.imageView1);
        img2 = (ImageView) myView.findViewById(R.id.imageView2);
        img3= (ImageView) myView.findViewById(R.id.imageView3);
        img4= (ImageView) myView.findViewById(R.id.imageView4);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);

        startButton = (Button) myView.findViewById(R.id.button3);
        endButton = (Button) myView.findViewById(R.id.button4);
        startButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        inTimeText = (TextView) myView.findViewById(R.id.textView10);
        outTimeText = (TextView) myView.findViewById(R.id.textView12);
        pushbutton = (Button) myView.findViewById(R.id.pushbutton);
        leavebutton = (Button) myView.findViewById(R.id.leavebutton);

        pushbutton.setOnClickListener(this);
        leavebutton.setOnClickListener(this);

        // Runs after the time views are bound because its asynchronous callback writes into
        // inTimeText and outTimeText; any exception from it is ignored.
        try {

            viewAttendance();
        }catch (Exception e1){

        }
        try {
            // Opens or creates the private StudentDB and both queue tables. The schemas must exist
            // before checkpush() queries them just below.
            db = getActivity().openOrCreateDatabase("StudentDB", Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS nanma_attendance(id INTEGER PRIMARY KEY AUTOINCREMENT,userid VARCHAR,status VARCHAR,date VARCHAR,starttime VARCHAR,endtime VARCHAR,location VARCHAR,sysstarttime VARCHAR,sysendtime VARCHAR,ip VARCHAR);");
            db.execSQL(CREATE_LIVEREPORT);

        }catch(Exception e){}
        checkpush();
        // Leave status is fetched only when a network is up; otherwise the leave row keeps the
        // visibility it has in the layout.
        if(isNetworkAvailable()) {
            checkleave();
        }
        return myView;
    }

    public void checkleave(){
        leaveNotificationApi();
    }

    /**
     * Counts the queued rows for the stored user in both tables and shows the push row with their
     * total, or hides it when both are empty. Example: 2 attendance rows and 1 live report give
     * the label Push Details To Server ( 3 ).
     */
    public void checkpush(){
        int count=0,count1=0;
        String usr="",chk="0";
        SharedPreferences settings;

        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
        usr   = settings.getString("user_id",null);

        // String.valueOf turns a missing user id into the text null, so the query then matches
        // rows stored under that same text, which is how insert and insert1 store it.
        Cursor c=db.rawQuery("SELECT * FROM nanma_attendance where userid=?",new String[]{String.valueOf(usr)});
        count=c.getCount();
        if(count>0)
            chk="1";

        Cursor c1=db.rawQuery("SELECT * FROM livereport where userid=?",new String[]{String.valueOf(usr)});
        count1=c1.getCount();
        if(count1>0)
            chk="1";

        if(chk.equals("1")) {
            LinearLayout pushLayout = (LinearLayout) myView.findViewById(R.id.linear4);
            pushLayout.setVisibility(View.VISIBLE);
            pushbutton.setVisibility(View.VISIBLE);
            pushbutton.setText("Push Details To Server  ( " + (count+count1) + " )");
        }else{
            LinearLayout pushLayout = (LinearLayout) myView.findViewById(R.id.linear4);
            pushbutton.setVisibility(View.GONE);
            pushLayout.setVisibility(View.GONE);
        }
        c.close();
        c1.close();
    }

    @Override
    public void onClick(View v) {

        // One transaction is begun for every click but is committed only by the navigation cases.
        // Each of those pushes the current screen onto the back stack under the name tag.
        FragmentManager fragmentManager=getFragmentManager();
        FragmentTransaction tx=fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.imageView1 :
                tx.replace(R.id.content_frame, new view_leave()).addToBackStack("tag").commit();

                break;
            case R.id.imageView2 :
                tx.replace(R.id.content_frame, new view_live_report()).addToBackStack("tag").commit();
                break;
            case R.id.imageView3 :
                tx.replace(R.id.content_frame, new live_report()).addToBackStack("tag").commit();
                break;
            case R.id.imageView4 :
                tx.replace(R.id.content_frame, new leaverequest()).addToBackStack("tag").commit();
                break;
            case R.id.button3:
                ispush="no";
                if(isNetworkAvailable()) {
                    // gps() returns 1 once location is resolved, 0 after showing the settings
                    // prompt, and 2 when an exception stops it. With 1 the start is sent now, with
                    // 2 it is queued locally, and with 0 nothing further happens.
                    String gpsStatus = gps();
                    if (gpsStatus.equals("1")) {

                        SharedPreferences settings;

                        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
                        userid   = settings.getString("user_id",null);

                        Calendar cal = Calendar.getInstance();
                        // This dd-MMM-yyyy text is parsed back below. The first pattern expects a
                        // comma form and fails on it, so the second pattern reads it, and the
                        // result is reformatted as MM/dd/yyyy for the Api.
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                        date = df.format(cal.getTime());

                        start_time = DateFormat.getTimeInstance().format(new Date());

                        end_time = "";
                        status = "start";
                        system_start_time = start_time;
                        system_end_time = "";
                        ip = "";

                        String date1 = date;
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                        Date testDate = null;

                        try {
                            testDate = sdf.parse(date1);
                        } catch (Exception ex) {
                            try {
                                testDate = sdf1.parse(date1);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }

                        SimpleDateFormat formatter = null;
                        String newFormat;
                        try {
                            formatter = new SimpleDateFormat("MM/dd/yyyy");
                            newFormat = formatter.format(testDate);
                        } catch (Exception e) {
                            // Reached only when testDate stayed null. Calendar months are
                            // zero-based, so month index 0 is sent as 1, and day and month are not
                            // zero padded, unlike the MM/dd pattern.
                            Calendar ca2 = Calendar.getInstance();
                            int day = ca2.get(Calendar.DAY_OF_MONTH);
                            int month = ca2.get(Calendar.MONTH);
                            int year = ca2.get(Calendar.YEAR);
                            date1 = (month + 1) + "/"  + day + "/" + year;
                            newFormat = date1;
                        }

                        // A null id means the reply deletes no local row. viewAttendance runs
                        // right after, so the times it shows may be read before the server has
                        // stored this send.
                        attendenceAddService(null,userid,status,newFormat,start_time,end_time,location,system_start_time,system_end_time,ip);
                        viewAttendance();

                    } else if (gpsStatus.equals("0")) {
                    } else if (gpsStatus.equals("2")) {
                        // The location lookup failed, so the start is queued in nanma_attendance
                        // with the location last left by gps().
                        insert();
                    }
                }else{
                    // Offline: the start is queued without calling gps(), so the row carries
                    // whatever location the last gps() call stored.
                    insert();
                }
                break;
            case R.id.button4:

                ispush="no";
                if(isNetworkAvailable()) {
                    String gpsStatus = gps();
                    if (gpsStatus.equals("1")) {

                        SharedPreferences settings;

                        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
                        userid   = settings.getString("user_id",null);
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                        date = df.format(cal.getTime());

                        // Mirrors the start case with the roles swapped: only end_time and
                        // system_end_time carry the current time, and the start values are blank.
                        start_time = "";

                        end_time = DateFormat.getTimeInstance().format(new Date());
                        status = "end";
                        system_start_time = "";
                        system_end_time = end_time;
                        ip = "";

                        String date1 = date;
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                        Date testDate = null;

                        try {
                            testDate = sdf.parse(date1);
                        } catch (Exception ex) {
                            try {
                                testDate = sdf1.parse(date1);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }

                        SimpleDateFormat formatter = null;
                        String newFormat;
                        try {
                            formatter = new SimpleDateFormat("MM/dd/yyyy");
                            newFormat = formatter.format(testDate);
                        } catch (Exception e) {
                            Calendar ca2 = Calendar.getInstance();
                            int day = ca2.get(Calendar.DAY_OF_MONTH);
                            int month = ca2.get(Calendar.MONTH);
                            int year = ca2.get(Calendar.YEAR);
                            date1 = (month + 1) + "/"  + day + "/" + year;
                            newFormat = date1;
                        }

                        attendenceAddService(null,userid,status,newFormat,start_time,end_time,location,system_start_time,system_end_time,ip);
                        viewAttendance();

                    } else if (gpsStatus.equals("0")) {
                    } else if (gpsStatus.equals("2")) {
                        insert1();
                    }
                }else{
                    insert1();
                }
                break;
            case R.id.pushbutton:
                // Opens the gate that Attendence checks. Queued rows are sent only when online,
                // with location resolved and the phone permission granted through AppPermission;
                // otherwise nothing happens.
                ispush="yes";
                if(isNetworkAvailable()) {
                    String gpsStatus = gps();
                    if (gpsStatus.equals("1")) {
                        SharedPreferences settings;

                        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
                        userid   = settings.getString("user_id",null);

                        if (AppPermission.checkPermission(getActivity(), "phone")) {
                            Attendence();
                            viewAttendance();

                        }
                    } else if (gpsStatus.equals("0")) {
                    } else if (gpsStatus.equals("2")) {
                    }
                }
                break;
            case R.id.leavebutton:
                tx.replace(R.id.content_frame, new view_leave()).addToBackStack("tag").commit();
                break;
            default:
                break;
        }

    }
    /**
     * Queues a start record for offline use. It builds the date as the start button does, inserts
     * a row with status start and an empty end time, then calls checkpush() to refresh the count.
     * Any exception is swallowed, so a failed insert shows nothing to the user.
     */
    public void insert(){

        try {
            SharedPreferences settings;

            settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
            String text   = settings.getString("user_id",null);


            Calendar cal = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            date = df.format(cal.getTime());
            String start_time = DateFormat.getTimeInstance().format(new Date());
            String date1 = date;
            // This pattern has spaces, so parsing the dashed text fails and the dd-MMM-yyyy
            // fallback supplies testDate.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
            Date testDate = null;
            try {
                testDate = sdf.parse(date1);
            } catch (Exception ex) {
                try {
                    testDate = sdf1.parse(date1);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            SimpleDateFormat formatter = null;
            String newFormat;
            try {
                formatter = new SimpleDateFormat("MM/dd/yyyy");
                newFormat = formatter.format(testDate);
            } catch (Exception e) {
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                date1 = (month + 1) + "/"  + day +  "/" + year;
                newFormat = date1;
            }
            // Single quotes in the location become backticks, and start_time is stored both as
            // starttime and as sysstarttime. Attendence later reads status, date, starttime,
            // endtime and location back by column index.
            db.execSQL("INSERT INTO nanma_attendance (userid,status,date,starttime,endtime,location,sysstarttime,sysendtime,ip) VALUES(?,'start',?,?,'',?,?,'','');",
                    new Object[]{String.valueOf(text), newFormat, start_time, location.replace("'","`"), start_time});
            checkpush();
        }catch(Exception e){}
    }
    /**
     * Queues an end record, the counterpart of insert: status end, an empty start time, and the
     * current time in both endtime and sysendtime.
     */
    public void insert1(){

        try{
            SharedPreferences settings;

            settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
            String text   = settings.getString("user_id",null);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            date = df.format(cal.getTime());
            String end_time = DateFormat.getTimeInstance().format(new Date());

            String date1 = date;
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
            Date testDate = null;
            try {
                testDate = sdf.parse(date1);
            } catch (Exception ex) {
                try {
                    testDate = sdf1.parse(date1);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            SimpleDateFormat formatter = null;
            String newFormat;
            try {
                formatter = new SimpleDateFormat("MM/dd/yyyy");
                newFormat = formatter.format(testDate);

            } catch (Exception e) {
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                date1 = (month + 1) + "/"  + day + "/" + year;
                newFormat = date1;
            }
            db.execSQL("INSERT INTO nanma_attendance (userid,status,date,starttime,endtime,location,sysstarttime,sysendtime,ip) VALUES(?,'end',?,'',?,?,'',?,'');",
                    new Object[]{String.valueOf(text), newFormat, end_time, location.replace("'","`"), end_time});
            checkpush();
        }catch(Exception e){}
    }
    /* Returns "1" when the location was resolved, "0" when location is off, "2" on failure */
    public  String gps(){
        // Starts at 2 so that any exception from the tracker or the geocoder, which the outer
        // catch swallows, reports a failure.
        String str="2";
        try {

            // A new gps_tracker is built on every call and kept in the gps field.
            gps = new gps_tracker(getActivity());
            if (gps.canGetLocation()) {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                // The coordinates are written first but replaced by the address text at the end of
                // this branch. Callers see the coordinates only if an exception stops the geocoder
                // steps before that.
                location=latitude+","+longitude;

                Geocoder geocoder;
                String ret = "";
                geocoder = new Geocoder(getActivity(), Locale.ENGLISH);

//Geocoder is used to get address from given latitude and longitude

                try {
                    // Asks for at most one address, in English. Its address lines are joined with
                    // a newline after each, so a two-line address ends with a trailing newline.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {

                        Address returnedAddress = addresses.get(0);

                        StringBuilder strReturnedAddress = new StringBuilder("");

                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {

                            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");

                        }
                        ret = strReturnedAddress.toString();
                    } else {
                        ret = "No Address returned!";
                    }
                } catch (IOException e) {

                    e.printStackTrace();

                    // An I/O failure still counts as resolved: location becomes this text and the
                    // method returns 1.
                    ret = "Can't get Address!";
                    System.out.println("gps error: " + e);
                }
                location =ret;
                str="1";
            }else{
                // Location is off: the tracker shows its settings prompt and location keeps its
                // earlier value.
                gps.showSettingsAlert();
                str="0";
            }
        }catch(Exception e){}
        return str;

    }
    /**
     * Returns false when there is no active network or it is not connected; the server itself is
     * not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * These hold the last entry of the most recent leave notification reply. Because they are
     * fields, an empty reply leaves the previous values in place.
     */
    String leave_date = "",
            leave_reason = "",
            leave_status = "",
            leave_remark = "";


    /* Get Leave Service  */
    public void leaveNotificationApi() {

        SharedPreferences settings;

        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
        String usr   = settings.getString("user_id",null);

        // The callback decides whether the leave row is shown. It does nothing when the reply is
        // null or carries an error.
        Api.getInstance().leaveNotification(usr, new Api.ApiCallback() {
            @Override
            public void done(Object response, ServerError error) {
                if (response != null && error == null) {
                    try {
                        // getJSONArray throws when the key is missing; the catch below logs that
                        // and leaves the views as they were.
                        JSONArray jsonArray = new JSONObject(response.toString()).getJSONArray("leave_notification");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            leave_date = jsonArray.getJSONObject(i).getString("date").toString();
                            leave_reason = jsonArray.getJSONObject(i).getString("reason").toString();
                            leave_status = jsonArray.getJSONObject(i).getString("status").toString();
                            leave_remark = jsonArray.getJSONObject(i).getString("remark").toString();
                        }
                        // Example: a reply with three entries leaves the third entry's date. If
                        // that date is empty, or the array was empty on the first call, the row
                        // and its button are hidden.
                        if(leave_date.equals("")){

                            LinearLayout leavelinear = (LinearLayout) myView.findViewById(R.id.linear5);
                            leavelinear.setVisibility(View.GONE);
                            leavebutton.setVisibility(View.GONE);
                            leavebutton.setText("View Leave Status");


                        }else{

                            LinearLayout leavelinear = (LinearLayout) myView.findViewById(R.id.linear5);
                            leavelinear.setVisibility(View.VISIBLE);
                            leavebutton.setVisibility(View.VISIBLE);
                            leavebutton.setText("View Leave Status");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    String intime="";
    String outime="";
    /* Get Attendance Service  */
    public void viewAttendance() {
        // Only today is requested: the default-locale medium date string is sent as both ends of
        // the range, with the flag values 1 and 0, and the reply fills the in and out time views.
        SharedPreferences settings;

        settings = getActivity().getSharedPreferences("user_id",Context.MODE_PRIVATE);
        String usr   = settings.getString("user_id",null);

        String date= DateFormat.getDateInstance().format(new Date());
        Api.getInstance().viewAttendance(usr,date,date,"1","0", new Api.ApiCallback() {
            @Override
            public void done(Object response, ServerError error) {
                if (response != null && error == null) {
                    try {
                        JSONObject LeaveJson = new JSONObject(response.toString());
                        // optJSONArray gives null when the key is absent, so the loop runs only
                        // after has confirms the key.
                        JSONArray jsonArray=LeaveJson.optJSONArray("attendance");

                        if(LeaveJson.has("attendance")){

                            // Each entry overwrites intime and outime, so the views show the last
                            // record's times. The fields persist between calls, so an empty array
                            // shows the previous times again.
                            for(int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.optJSONObject(i);
                                intime = obj.optString("start_time").toString();
                                outime = obj.optString("end_time").toString();

                            }
                            inTimeText.setText(intime);
                            outTimeText.setText(outime);

                        }else if(LeaveJson.has("Messages")){

                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                }
            }
        });
    }

    /* Push locally stored attendance and live reports to the server */
    public void Attendence(){
        // Sends every queued row for userid, which the push click reads just before. Each
        // attendance row goes through attendenceAddService with its own id so the reply can delete
        // it, and each live report goes through addliveReportService.
        if(ispush.equals("yes")) {


            // Rows come from SELECT *, so the indexes below follow the CREATE TABLE order: 2
            // status, 3 date, 4 starttime, 5 endtime, 6 location.
            Cursor c = db.rawQuery("SELECT * FROM nanma_attendance where userid=?", new String[]{String.valueOf(userid)});

            if (c.getCount() > 0) {

                while (c.moveToNext()) {

                    id = c.getString(0);

                    date = c.getString(3);
                    status = c.getString(2);
                    // A start row sends its time as both start values and blanks the end values;
                    // any other status is treated as an end row.
                    if(status.equals("start")){

                        start_time = c.getString(4);
                        end_time = "";
                        system_start_time = start_time;
                        system_end_time="";

                    }else{
                        end_time = c.getString(5);
                        start_time="";
                        system_end_time=end_time;
                        system_start_time="";
                    }
                    // Overwrites the shared location field with the stored text, so later sends
                    // use the last queued row's location until gps() runs again.
                    location = c.getString(6).replace("'","`");
                    ip = "";

                    String date1 = date;
                    // Queued dates are already MM/dd/yyyy, so the first pattern normally parses
                    // them and the output is the same text. The dd-MMM-yyyy pattern is a second
                    // try, and today's date is the last fallback.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                    Date testDate = null;

                    try {
                        testDate = sdf.parse(date1);
                    } catch (Exception ex) {
                        try {
                            testDate = sdf1.parse(date1);
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }

                    SimpleDateFormat formatter = null;
                    String newFormat;
                    try {
                        formatter = new SimpleDateFormat("MM/dd/yyyy");
                        newFormat = formatter.format(testDate);
                    } catch (Exception e) {
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int month = cal.get(Calendar.MONTH);
                        int year = cal.get(Calendar.YEAR);
                        date1 = (month + 1) + "/"  + day + "/" + year;
                        newFormat = date1;
                    }

                    // The loop does not wait for replies, so several requests and progress dialogs
                    // can be open at once and replies may arrive in any order.
                    attendenceAddService(id,userid,status,newFormat,start_time,end_time,location,system_start_time,system_end_time,ip);
                }
            }

            // Live report columns by index: 2 date, 3 to 5 times and type, 6 to 14 contact,
            // district and remark fields, 15 and 16 photo file names, 17 location and 18 systime.
            Cursor c1 = db.rawQuery("SELECT * FROM livereport  where userid=?", new String[]{String.valueOf(userid)});

            if (c1.getCount() > 0) {

                while (c1.moveToNext()) {

                    System.out.println("c1 count"+c1.getCount());
                    id1 = c1.getString(0);
                    String date1 = c1.getString(2);

                    String timefrm = c1.getString(3);
                    String timeto = c1.getString(4);
                    String type = c1.getString(5);
                    String school1 = c1.getString(6);
                    String cperson = c1.getString(7);
                    String design = c1.getString(8);
                    String phone = c1.getString(9);
                    String address1 = c1.getString(10);
                    String dist = c1.getString(11);
                    String subdist = c1.getString(12);
                    String revdist = c1.getString(13);
                    String remark1 = c1.getString(14);
                    String img1 = c1.getString(15);
                    String img2 = c1.getString(16);
                    String photo1="";
                    String photo2="";
                    // Photo names are resolved under /sdcard/Nanma/. A missing file leaves its
                    // photo string empty, so the report is sent without that photo.
                    File file   = new File("/sdcard/Nanma/"+img1);
                    File file1   = new File("/sdcard/Nanma/"+img2);
                    byteArrayOutputStream1 = new ByteArrayOutputStream();
                    byteArrayOutputStream2 = new ByteArrayOutputStream();
                    if(file.exists()){
                        Bitmap bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath());

                        // Each existing photo is re-encoded as JPEG at quality 100 and Base64
                        // encoded with line breaks (Base64.DEFAULT). It is then URL encoded
                        // together with its image_tag entry into one form string.
                        bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream1);
                        byteArray1 = byteArrayOutputStream1.toByteArray();
                        ConvertImage1 = Base64.encodeToString(byteArray1, Base64.DEFAULT);

                        HashMap<String, String> HashMapParams = new HashMap<String, String>();

                        HashMapParams.put(ImageTag, GetImageNameFromEditText);
                        HashMapParams.put("photo1", ConvertImage1);
                        try {
                            // The returned form string, holding both the photo and the image_tag
                            // pair in whatever order the HashMap iterates, becomes the photo1
                            // argument.
                            photo1 = bufferedWriterDataFN1(HashMapParams);

                        }
                        catch (Exception r) {
                            System.out.println("error1: "+r);
                        }

                    }
                    if(file1.exists()){
                        Bitmap bitmap2 = BitmapFactory.decodeFile(file1.getAbsolutePath());

                        bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
                        byteArray2 = byteArrayOutputStream2.toByteArray();
                        ConvertImage2 = Base64.encodeToString(byteArray2, Base64.DEFAULT);

                        HashMap<String, String> HashMapParams = new HashMap<String, String>();

                        HashMapParams.put(ImageTag, GetImageNameFromEditText1);
                        HashMapParams.put("photo2", ConvertImage2);
                        try {
                            photo2 = bufferedWriterDataFN1(HashMapParams);

                        }
                        catch (Exception r) {
                            System.out.println("error2: "+r);
                        }
                    }
                    // This local name shadows the location field, so this report's location does
                    // not change it.
                    String location     = c1.getString(17).replace("'","`");
                    String systime      = c1.getString(18);

                    // The File objects are passed along so the reply can delete the photos
                    // together with the row.
                    addliveReportService(id1,userid,date1,timefrm,timeto,type,remark1,school1,cperson,design,phone,address1,dist,subdist,revdist,systime,photo1,photo2,location,file,file1);

                }
            }else if (c.getCount() == 0) {
                // Runs only when neither table has rows for this user, since the loop above has
                // already sent each attendance row. It sends the status, times and location
                // currently held in the fields once through the Api, shows the reply as a toast
                // and deletes no local row.
                final ProgressDialog dialog;

                // Uses the date field as the last click left it. A null or unparseable value falls
                // through both patterns to today's date.
                String date1 = date;
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy");
                Date testDate = null;

                try {
                    testDate = sdf.parse(date1);
                } catch (Exception ex) {
                    try {
                        testDate = sdf1.parse(date1);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }

                SimpleDateFormat formatter = null;
                String newFormat;
                try {
                    formatter = new SimpleDateFormat("MM/dd/yyyy");
                    newFormat = formatter.format(testDate);
                } catch (Exception e) {
                    Calendar cal = Calendar.getInstance();
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    int month = cal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);
                    date1 = (month + 1) + "/"  + day + "/" + year;
                    newFormat = date1;
                }
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Sending datas");
                dialog.show();

                // Unlike attendenceAddService, this reply only shows the last message as a toast;
                // nothing is deleted and checkpush() is not called.
                Api.getInstance().addattendence(userid, status, newFormat, start_time, end_time, location, system_start_time, system_end_time, ip, new Api.ApiCallback() {
                    @Override
                    public void done(Object response, ServerError error) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (response != null && error == null) {

                            String status="";
                            String message="";
                            try {
                                JSONObject jsonObject = new JSONObject(response.toString());

                                JSONArray jsonArray=jsonObject.optJSONArray("Messages");

                                // Only the last entry's status and message survive the loop, and
                                // that message is the one toasted.
                                for(int i = 0; i < jsonArray.length(); i++) {


                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                    status   = jsonObject1.optString("status").toString();


                                    message   = jsonObject1.optString("Message").toString();

                                }

                                msg=message;
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }
                        }
                    }
                });
            }
            // Both cursors are closed only here, after their loops. The callbacks capture ids as
            // final parameters, so closing the cursors does not affect them.
            c.close();
            c1.close();
        }
    }

    /**
     * Builds a form-urlencoded string: each key and value is UTF-8 URL encoded and joined as
     * key=value, with & between pairs. Example: entries a to x y and b to 1 give a=x+y&b=1, in
     * HashMap iteration order.
     */
    private String bufferedWriterDataFN1(HashMap<String, String> HashMapParams) throws UnsupportedEncodingException {

        stringBuilder = new StringBuilder();
        check = true;

        for (Map.Entry<String, String> KEY : HashMapParams.entrySet()) {

            // The first entry clears check and gets no leading &; every later entry is preceded by
            // one.
            if (check)

                check = false;
            else
                stringBuilder.append("&");

            stringBuilder.append(URLEncoder.encode(KEY.getKey(), "UTF-8"));

            stringBuilder.append("=");

            stringBuilder.append(URLEncoder.encode(KEY.getValue(), "UTF-8"));
        }

        return stringBuilder.toString();
    }


    /**
     * Sends one queued live report and, on the reply, deletes its row and photo files when the
     * server accepts it or already has it. systime and both photo form strings are joined with &
     * into a single argument, so a missing first photo yields an empty segment, as in systime
     * followed by && and the photo2 text.
     */
    private void addliveReportService(final String id1, String userid, String date1, String timefrm, String timeto, String type, String remark1, String school1, String cperson, String design, String phone, String address1, String dist, String subdist, String revdist, String systime, String photo1, String photo2, String location, final File file, final File file1) {

        final ProgressDialog dialog;

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Sending datas");
        dialog.show();

        Api.getInstance().addlivereport(userid, date1, timefrm, timeto, type, remark1, school1, cperson, design, phone, address1, dist, subdist, revdist, systime+"&"+photo1+"&"+photo2, location, new Api.ApiCallback() {

            @Override
            public void done(Object response, ServerError error) {
                // The dialog is dismissed for every reply, including errors, before any parsing.
                dialog.dismiss();
                try {
                    if (response != null && error == null) {

                        String message = "";
                        String userid1="";
                        boolean stat=false;
                        // Only the last Messages entry's status, message and user_id survive the
                        // loop.
                        JSONArray jsonArray = new JSONObject(response.toString()).optJSONArray("Messages");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            stat   = jsonObject1.optBoolean("status");

                            message = jsonObject1.optString("Message").toString();

                            userid1  = jsonObject1.optString("user_id").toString();

                        }

                        // The local row and its photo files are removed when the server reports
                        // success or answers "Allready inserted" (any case), so a duplicate does not
                        // stay queued. Any other answer keeps both for the next push.
                        if(stat) {
                            db.execSQL("DELETE FROM livereport WHERE id=?", new Object[]{id1});
                            file.delete();
                            file1.delete();
                        }else if(message.equalsIgnoreCase("Allready inserted")){
                            db.execSQL("DELETE FROM livereport WHERE id=?", new Object[]{id1});
                            file.delete();
                            file1.delete();
                        }
                        // checkpush() reaches views and preferences through getActivity(), so it
                        // runs only while the fragment is still attached.
                        if (getActivity() != null) {
                            checkpush();
                        }
                        msg=message;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * id is the local nanma_attendance row that the reply may delete, null for a start or end sent
     * right away. The other values are sent as given.
     */
    private void attendenceAddService(final String id, String userid, String status, String newFormat, String start_time, String end_time, String location, String system_start_time, String system_end_time, String ip) {

        // Each send shows its own progress dialog, which is dismissed for any reply.
        final ProgressDialog dialog;

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Sending datas");
        dialog.show();


        Api.getInstance().addattendence(userid, status, newFormat, start_time, end_time, location, system_start_time, system_end_time, ip, new Api.ApiCallback() {
            @Override
            public void done(Object response, ServerError error) {
                dialog.dismiss();
                try {
                    if (response != null && error == null) {

                        String status="";
                        String message="";
                        JSONArray jsonArray=new JSONObject(response.toString()).optJSONArray("Messages");

                        for(int i = 0; i < jsonArray.length(); i++) {


                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            status   = jsonObject1.optString("status");


                            message   = jsonObject1.optString("Message").toString();
                            if (getActivity() != null) {
                                // One toast is shown for each Messages entry.
                                Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
                            }

                        }

                        msg=message;
                        tableIndex++;
                        // The row is deleted when the status is true or false, so only a reply
                        // with some other status, or none, keeps it queued. With a null id the
                        // DELETE matches no row, because id = NULL is never true in SQL.
                        if(status.equals("true")){
                            db.execSQL("DELETE FROM nanma_attendance WHERE id=?", new Object[]{id});

                        }else if(status.equals("false")){
                            db.execSQL("DELETE FROM nanma_attendance WHERE id=?", new Object[]{id});

                        }
                        // The reply can come after the fragment has left its activity.
                        if (getActivity() != null) {
                            checkpush();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the size of the StudentDB file in megabytes. The first division by 1024 is integer
     * division, so it truncates to whole kilobytes before dividing by 1024.0. Example: 3,500,000
     * bytes gives 3417 and then about 3.34.
     */
    private double getDbSize() {
        File sd = getActivity().getDatabasePath("StudentDB");
        long  length = sd.length();
        double megabytesSqlite = length/1024/1024.0;
        return megabytesSqlite;
    }
}
