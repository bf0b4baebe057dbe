/*
 * Entry screen where the user looks up an exam centre by hall ticket number or by centre code. The
 * radio group sets flag to 0 or 1 and toggles which input is visible. The show button reads the
 * matching input, checks its length and calls getCenterInfo with the value and flag. getCenterInfo
 * sends both as request parameters. On a blank error message in the reply it opens
 * CenterDetailsAcivity for a hall ticket or CenterInformationActivity for a centre code, passing
 * the trimmed value; otherwise it shows an alert. Back must be pressed twice within two seconds to
 * leave.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrenia.tsbieexamcenterlocator2018.Model.CollegeInfo;
import com.torrenia.tsbieexamcenterlocator2018.Utils.Utils;
import com.torrenia.tsbieexamcenterlocator2018.Webservices.JsonApi;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * Set only by onCreateDialog and separate from mProgressDialog, which covers the lookup
     * requests.
     */
    private ProgressDialog pDialog;
    /**
     * True for two seconds after a first back press; a second press in that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    ProgressDialog mProgressDialog;
    String hallTicketNumber,centerCode;
    /**
     * 0 selects hall ticket lookup and 1 centre code, the same values sent as the request type; it
     * is 0 until the radio selection changes.
     */
    int flag=0;
    /**
     * The object parsed from a lookup reply; only its error message is read on this screen.
     */
    CollegeInfo collegeInfo;
    RadioGroup radioGroup;
    EditText editTextHallTicket,editTextCenterCode;
    TextView buttonShow,buttonClear,textViewMail,textViewContactNumber;
    /**
     * The only id for which onCreateDialog builds a dialog.
     */
    static final int progress_bar_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.tsbie_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        editTextHallTicket = (EditText)findViewById(R.id.edt_hallTicketNumber);
        editTextCenterCode = (EditText)findViewById(R.id.edt_centerCode);
        textViewMail = (TextView)findViewById(R.id.text_mail);
        // ORs in the underline flag so the paint flags already set are kept.
        textViewMail.setPaintFlags(textViewMail.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        textViewMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is the label's current text, and the chooser lets the user pick
                // which app handles the mailto URI.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",""+textViewMail.getText().toString(), null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        textViewContactNumber = (TextView)findViewById(R.id.txt_contact_number);
        textViewContactNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer, and the user still has to place the call.
                intent.setData(Uri.parse("tel:"+textViewContactNumber.getText().toString()));
                startActivity(intent);
            }
        });
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        // Either branch clears the hall ticket text, while the centre code text is kept across
        // switches.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rdbtn_hallTicket){
                    editTextHallTicket.setVisibility(View.VISIBLE);
                    editTextHallTicket.setText("");
                    editTextCenterCode.setVisibility(View.GONE);
                    flag=0;
                }else {
                    editTextHallTicket.setVisibility(View.GONE);
                    editTextCenterCode.setVisibility(View.VISIBLE);
                    editTextHallTicket.setText("");
                    flag=1;
                }
            }
        });

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        // Show and clear are TextViews used as buttons.
        buttonShow = (TextView) findViewById(R.id.btn_show);
        buttonClear = (TextView)findViewById(R.id.btn_clear);
        buttonShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Connectivity is checked first. An exception while reading inputs or starting
                    // the request becomes a toast instead of ending the screen.
                    if (Utils.checkInternetConnection(MainActivity.this)) {
                        // flag alone decides which field is read.
                        if(flag==0){
                            hallTicketNumber = editTextHallTicket.getText().toString();
                        // On bad input, validation puts an error on the field and returns false,
                        // so no request is sent.
                        if (validateHallTicket(hallTicketNumber)) {
                            //get college details by Hall Ticket//
                            getCenterInfo(hallTicketNumber,flag);
                        }
                        }else {
                            // validateCenterCode reads the centerCode field instead of taking a
                            // parameter, so this assignment must come first.
                            centerCode = editTextCenterCode.getText().toString();
                            if(validateCenterCode()){
                                getCenterInfo(centerCode,flag);
                            }
                        }
                    } else {
                        Utils.showAlert(MainActivity.this, "TSBIE", "Please Check Your Internet/Wifi Connection");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                }

            }
        });


        //on Clear
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are cleared and re-enabled whichever mode is selected.
                editTextHallTicket.getText().clear();
                editTextHallTicket.setEnabled(true);
                editTextHallTicket.setFocusableInTouchMode(true);

                editTextCenterCode.getText().clear();
                editTextCenterCode.setEnabled(true);
                editTextCenterCode.setFocusableInTouchMode(true);
            }
        });
    }
    // validate center code
    private boolean validateCenterCode() {

        // Blank input and anything shorter than five characters are rejected: "1234" gets the
        // correct-code error and "12345" passes. Length is the only check, with no upper limit.
        if (centerCode.equals("")) {
            editTextCenterCode.setError("Please Enter Center Code");
        } else if (centerCode.length() < 5) {
            editTextCenterCode.setError("Please Enter Your Correct Center Code");

        } else {
            return true;
        }
        return false;
    }

    //validate hallticket
    private boolean validateHallTicket(String hallTicket) {

        // Only length is checked. "" gets the enter error, nine characters get the 10-digit error,
        // and ten or more pass, including longer values and non-digits.
        if (hallTicket.equals("")) {
            editTextHallTicket.setError("Please Enter Hall Ticket Number");
        } else if (hallTicket.length() < 10) {
            editTextHallTicket.setError("Please Enter Your 10 Digit Hall Ticket Number");

        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // A second press inside the window falls through to the default back handling, which
        // finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag resets, so a later single press warns again instead of
            // exiting.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    /**
     * The flag parameter shadows the field of the same name. The callbacks use the flag and value
     * captured at call time, so changing the radio selection mid-request does not change which
     * screen opens.
     */
    private void getCenterInfo(String value,int flag) {
        // Shown for each request because this screen can send many lookups; every callback path
        // below dismisses it.
        mProgressDialog.show();
        RequestParams requestParams = new RequestParams();
        //for hall ticket type=0 and for center type=1//
        requestParams.put("type",flag);
        requestParams.put("value",value);
        JsonApi.doGetData(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Unable To Get Data", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
               try {
                    // Each element overwrites collegeInfo, so with several elements the last
                    // decides the outcome.
                    JSONArray  jsonArray = new JSONArray(responseString);
                    for (int i=0;i<jsonArray.length();i++){
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        collegeInfo = gson.fromJson(jsonObject.toString(),CollegeInfo.class);
                        mProgressDialog.dismiss();
                    }
                   // A blank error message, "" or " ", means a match was found. The value is
                   // trimmed before it is passed on, although the request sent it untrimmed.
                   if(collegeInfo.getErrormessage().equals("") || collegeInfo.getErrormessage().equals(" ")){
                       mProgressDialog.dismiss();
                       if(flag==0){
                           // The extra keys differ: "hallTicketNumber" here, and "centercode" for
                           // the centre screen, which reads that key in its onCreate.
                           startActivity(new Intent(MainActivity.this, CenterDetailsAcivity.class).putExtra("hallTicketNumber", value.trim()));
                       }else {
                           startActivity(new Intent(MainActivity.this, CenterInformationActivity.class).putExtra("centercode", value.trim()));
                       }
                   }else {
                       mProgressDialog.dismiss();
                       // The alert names the field that matches the flag captured for this
                       // request.
                       if(flag==0){
                           Utils.showAlert(MainActivity.this,"TSBIE","Please Check Hall Ticket Number");
                       }else {
                           Utils.showAlert(MainActivity.this,"TSBIE","Please Check Center Code");
                       }

                   }
                } catch (JSONException e) {
                   mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    // A parse or null failure closes the task through finishAffinity, not only
                    // this lookup.
                    finishAffinity();
                }catch(NullPointerException e){
                   mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
                catch (Exception e){
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            }
        });
    }

    //Dialog
    @Override
    protected Dialog onCreateDialog(int id) {
        // The horizontal style with a maximum of 100 gives a determinate bar; any other id returns
        // null, so no dialog appears.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }
}
