/*
 * Lets a signed-in user change the password. The button handler replaces apostrophes with
 * backticks in the old, new and confirm fields. Only when new and confirm match does it show a
 * blocking dialog and start MultiplyTask. Its background step posts the stored user id with the
 * URL-encoded old and new passwords and parses the reply's status into msg; onPostExecute then
 * turns msg into one of three toasts before closing the dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class changepassword_fragment extends Fragment implements View.OnClickListener
{
 View myView;
 Button bt;
 EditText et1,et2,et3;
 public static final String PREFS_NAME = "user_id";
 public static final String PREFS_KEY = "user_id";
 String strUrl="http://app.school.example/api/changepassword.aspx";
 public String Output="";
 public String msg="";
 public String old;
 public String newp;
 public String confirmp;
 View myView1;
 ProgressDialog dialog;

 @Nullable
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
 {
  myView =inflater.inflate(R.layout.changepassword,container,false);
  et1 = (EditText)myView.findViewById(R.id.editText1);
   et2 = (EditText)myView.findViewById(R.id.editText2);
   et3 = (EditText)myView.findViewById(R.id.editText3);
  bt= (Button)myView.findViewById(R.id.button2);
  bt.setOnClickListener(this);
  return myView;
 }

 public void onClick(View v)
 {
  switch(v.getId())
  {
   case(R.id.button2):

           old=et1.getText().toString().replace("'", "`");
           newp=et2.getText().toString().replace("'", "`");
           confirmp=et3.getText().toString().replace("'", "`");

           // Two empty fields also match, so a blank new password passes this check and is sent.
           if(newp.equals(confirmp)==true)
           {
            dialog = new ProgressDialog(getActivity());
            dialog.setTitle("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
            new MultiplyTask().execute();
           }
          else
           {
            Toast.makeText(getActivity(),"Password Mismatch!",Toast.LENGTH_LONG).show();
           }
   break;

   default:
   break;
  }
 }

 public class MultiplyTask extends AsyncTask<String, String, String>
 {

  protected void onPreExecute()
  {
   super.onPreExecute();
   // Reset so that a result from an earlier run cannot decide this run's toast.
   msg="";
  }

  protected void onPostExecute(String s)
  {
   // msg "1" comes from a false status and "2" from a true one; the empty value left by a network
   // error, bad JSON or any other status gives the retry message.
   if(msg.equals("1"))
   {
    Toast.makeText(getActivity(),"Old Password is Wrong!",Toast.LENGTH_LONG).show();
   }
   else if(msg.equals("2"))
   {
    Toast.makeText(getActivity(),"Password Changed Successfully!",Toast.LENGTH_LONG).show();
    et1.setText("");
    et2.setText("");
    et3.setText("");
   }
   else
   {
    Toast.makeText(getActivity(),"Password not changed, please try again!",Toast.LENGTH_LONG).show();
   }
   // Closed in every branch, after the toast is shown.
   dialog.dismiss();
  }

  @Override
  protected String doInBackground(String...strings)
  {
   URL url=null;

   try
   {
    url=new URL(strUrl);
   }
   catch (Exception t)
   {

    return null;
   }

   try
   {
    HttpURLConnection con = (HttpURLConnection) url.openConnection();

    SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // Written by Login on success; if it is absent the value is null, and StringBuilder appends
    // the text "null" as the id.
    String text=settings.getString(PREFS_KEY, null);
    String temp1="&password=";
    String temp4="user_id=";
    String temp5="&newpassword=";
    StringBuilder urlParameters=new StringBuilder();
    urlParameters.append(temp4);
    urlParameters.append(text);
    urlParameters.append(temp1);
    // Only the passwords are URL-encoded, after the apostrophe swap in onClick; the stored id is
    // appended as it is.
    urlParameters.append(URLEncoder.encode(old, "UTF-8"));
    urlParameters.append(temp5);
    urlParameters.append(URLEncoder.encode(newp, "UTF-8"));
    String url_para=urlParameters.toString();
    con.setRequestMethod("POST");
    con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
    con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
    con.setDoOutput(true);
    DataOutputStream dstream = new DataOutputStream(con.getOutputStream());
    try
    {
     dstream.writeBytes(url_para);
     dstream.flush();
    }
    finally
    {
     dstream.close();
    }

    // Completes the request; an error status makes getInputStream throw, and the outer catch then
    // leaves msg empty.
    con.getResponseCode();

    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
    StringBuilder responseOutput = new StringBuilder();
    try
    {
     for (String line = br.readLine(); line != null; line = br.readLine())
     {
      responseOutput.append(line);
     }
    }
    finally
    {
     br.close();
     // Runs even when reading fails, releasing both the reader and the connection.
     con.disconnect();
    }


    Output=responseOutput.toString();

    String status="";

    try
    {
      JSONObject jsonRootObject = new JSONObject(Output);
      JSONArray jsonArray = jsonRootObject.optJSONArray("Messages");

      // With several entries, the last one's status is the one kept.
      for(int i=0; i < jsonArray.length(); i++)
      {
        JSONObject jsonObject = jsonArray.getJSONObject(i);

    // Retrive JSON Objects
        status = jsonObject.optString("status").toString();
        jsonObject.optString("Message").toString();
      }

      // Compared case-insensitively; a status that is neither true nor false leaves msg empty.
      if (status.toLowerCase().equals("false"))
       {
        msg = "1";
        }
       else if (status.toLowerCase().equals("true"))
       {
        msg = "2";
       }

         return null;
        }
        catch (JSONException e)
        {
         e.printStackTrace();
        }
     }
        catch (Exception e)
         {
          return null;
         }
       return null;
      }
 }
}
