/*
 * Shows a student's exam centre details for a hall ticket number passed in the launching intent.
 * onCreate starts a lookup through JsonApi, and its success handler parses the JSON array into a
 * CollegeInfo, fills the text views, stores the centre coordinates and name, and loads the centre
 * photo. Two pairs of buttons share identical handlers: one pair opens the stored coordinates in a
 * maps app, the other requests the hall ticket URL and then creates a DownloadTask for it. One
 * non-cancelable progress dialog is shared by the lookup and the downloads, and the request
 * callbacks dismiss it.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrenia.tsbieexamcenterlocator2018.Model.CollegeInfo;
import com.torrenia.tsbieexamcenterlocator2018.Utils.CheckPermissions;
import com.torrenia.tsbieexamcenterlocator2018.Utils.DownloadTask;
import com.torrenia.tsbieexamcenterlocator2018.Utils.Utils;
import com.torrenia.tsbieexamcenterlocator2018.Webservices.JsonApi;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterDetailsAcivity extends AppCompatActivity {

    //TextViews
    TextView textViewCollegeId;
    TextView textViewCollegeName;
    TextView textViewCollegeAddress;
    TextView textViewStudentName;
    TextView textViewFatherName;
    TextView textViewHallTicketNumber;
    TextView textViewDisctrict;
    TextView textViewMandal;

    //College Info
    CollegeInfo collegeInfo;
    /**
     * Read once in onCreate and reused both as the lookup value and as the suffix of the hall
     * ticket download URL.
     */
    String hallTicketNumber;
    private ProgressDialog pDialog;
    //ImageView
    ImageView imageView;

    //Progress Dialog
    ProgressDialog mProgressDialog;

    //Buttons
    LinearLayout buttonLocateOnMap;
    LinearLayout buttonDownloadHallTicket;
    LinearLayout buttonLocateOnMap1;
    LinearLayout buttonDownloadHallTicket1;

    public static final int progress_bar_type = 0;

    //Location Details
    String lat = "", lang = "";


    //College Name
    String collegeName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_details_acivity);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.tsbie_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // getStringExtra returns null when the launching intent carries no "hallTicketNumber"
        // extra.
        hallTicketNumber = getIntent().getStringExtra("hallTicketNumber");
        mProgressDialog = new ProgressDialog(this);
        // Because the dialog is not cancelable, Back and outside touches cannot close it, so only
        // the dismiss calls in the callbacks and the delayed runnable remove it.
        mProgressDialog.setCancelable(false);
        // The request is started before the views below are bound, so the response handler depends
        // on every findViewById assignment having run by the time it fills them.
        getCenterInfo(hallTicketNumber, 0);


        textViewCollegeId = (TextView) findViewById(R.id.txt_college_id);
        textViewCollegeName = (TextView) findViewById(R.id.txt_college_name);
        textViewCollegeAddress = (TextView) findViewById(R.id.txt_college_address);
        textViewStudentName = (TextView) findViewById(R.id.txt_student_name);
        textViewFatherName = (TextView) findViewById(R.id.txt_father_name);
        textViewHallTicketNumber = (TextView) findViewById(R.id.txt_hall_ticket_number);
        textViewDisctrict = (TextView) findViewById(R.id.txt_district);
        textViewMandal = (TextView) findViewById(R.id.txt_mandal);
        imageView = (ImageView) findViewById(R.id.imageView);
        buttonLocateOnMap = (LinearLayout) findViewById(R.id.btn_locate_on_map);
        buttonLocateOnMap1 = (LinearLayout) findViewById(R.id.btn_locate_on_map_1);
        buttonDownloadHallTicket = (LinearLayout) findViewById(R.id.btn_download_pdf);
        buttonDownloadHallTicket1 = (LinearLayout) findViewById(R.id.btn_download_pdf_1);
        buttonLocateOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkInternetConnection(CenterDetailsAcivity.this)) {
                    // lat and lang start as "" and only become non-empty after a successful lookup
                    // with both coordinates, so pressing this before then shows the alert instead.
                    if (!lat.equals("") && !lang.equals("")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/map?q=loc:" + lat + "," + lang + "(" + collegeName + ")"));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        Utils.showAlert(CenterDetailsAcivity.this, "TSBIE", "Location Is Not Available");
                    }
                } else {
                    Utils.showAlert(CenterDetailsAcivity.this, "TSBIE", "Please Check Your Internet/Wifi Connection");
                }
            }
        });
        // Same behaviour as the first map button; both read the shared lat, lang and collegeName
        // fields.
        buttonLocateOnMap1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.checkInternetConnection(CenterDetailsAcivity.this)) {
                    if (!lat.equals("") && !lang.equals("")) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/map?q=loc:" + lat + "," + lang + "(" + collegeName + ")"));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    } else {
                        Utils.showAlert(CenterDetailsAcivity.this, "TSBIE", "Location Is Not Available");
                    }
                } else {
                    Utils.showAlert(CenterDetailsAcivity.this, "TSBIE", "Please Check Your Internet/Wifi Connection");
                }
            }
        });
        buttonDownloadHallTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request starts, and both getHallticketPDF
                // callbacks dismiss it.
                mProgressDialog.show();
                mProgressDialog.setMessage("Downloading.....");
                getHallticketPDF();
            }
        });
        buttonDownloadHallTicket1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressDialog.show();
                mProgressDialog.setMessage("Downloading.....");
                getHallticketPDF();
            }
        });

    }

    //Setup Actionbar Behaviour


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default Back handling.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar Up arrow is routed through onBackPressed, so it behaves exactly
                // like Back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sends "type" and "value" as request parameters; the only caller passes type 0 with the hall
     * ticket number from the intent.
     */
    private void getCenterInfo(String hallticketNumber, final int type) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("value", hallticketNumber);
        mProgressDialog.setMessage("Loading....");
        mProgressDialog.show();
        JsonApi.doGetData(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                mProgressDialog.dismiss();
                Toast.makeText(CenterDetailsAcivity.this, "Unable To Get Data", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {


                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Each element overwrites collegeInfo, so only the last object in the array is
                    // used; an empty array leaves collegeInfo null, and the error-message check
                    // below then throws a NullPointerException that is caught further down.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        collegeInfo = gson.fromJson(obj.toString(), CollegeInfo.class);

                    }
                    // An error message counts as set unless it is exactly "" or exactly " "; a
                    // value such as two spaces is still treated as an error. A null message throws
                    // and ends in the NullPointerException catch.
                    if (!collegeInfo.getErrormessage().equals("") && !collegeInfo.getErrormessage().equals(" ")) {
                        Utils.showAlert(CenterDetailsAcivity.this, "TSBIE", "Please Check Hall Ticket Number");

                    } else {

                        // Each field falls back to "Not Available" when doCheckForData finds it
                        // blank; a null field throws instead.
                        if (doCheckForData(collegeInfo.getCentrecode())) {
                            textViewCollegeId.setText(collegeInfo.getCentrecode());
                        } else {

                            textViewCollegeId.setText("Not Available ");
                        }
                        if (doCheckForData(collegeInfo.getCentrename())) {
                            textViewCollegeName.setText(collegeInfo.getCentrename());
                            // collegeName is only assigned when the centre name is present, and it
                            // becomes the label in the map URI.
                            collegeName = collegeInfo.getCentrename();
                        } else {
                            textViewCollegeName.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getCentreaddress())) {
                            textViewCollegeAddress.setText(collegeInfo.getCentreaddress());
                        } else {
                            textViewCollegeAddress.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getName())) {
                            textViewStudentName.setText(collegeInfo.getName());
                        } else {
                            textViewStudentName.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getFathername())) {
                            textViewFatherName.setText(collegeInfo.getFathername());
                        } else {
                            textViewFatherName.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getHallticketno())) {
                            textViewHallTicketNumber.setText(collegeInfo.getHallticketno());
                        } else {
                            textViewHallTicketNumber.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getDistrictname())) {
                            textViewDisctrict.setText(collegeInfo.getDistrictname());
                        } else {
                            textViewDisctrict.setText("Not Available");
                        }
                        if (doCheckForData(collegeInfo.getMandal())) {
                            textViewMandal.setText(collegeInfo.getMandal());
                        } else {
                            textViewMandal.setText("Not Available");
                        }
                        //Setup LatLang
                        if (doCheckForData(collegeInfo.getLatitude())) {
                            // Coordinates are copied as the server's strings, unparsed; a blank
                            // value resets them to "" so the map buttons show the "Location Is Not
                            // Available" alert.
                            lat = collegeInfo.getLatitude();
                        } else {
                            lat = "";
                        }
                        if (doCheckForData(collegeInfo.getLongitude())) {
                            lang = collegeInfo.getLongitude();
                        } else {
                            lang = "";
                        }
                        // When the photo URL is blank no load is made and the ImageView keeps its
                        // layout content; otherwise the same drawable serves as both the
                        // placeholder and the error image.
                        if (doCheckForData(collegeInfo.getCentrephoto())) {
                            Picasso.with(CenterDetailsAcivity.this)
                                    .load(collegeInfo.getCentrephoto())
                                    .fit()

                                    .centerCrop()
                                    .placeholder(R.drawable.nopreviewavailable)
                                    .error(R.drawable.nopreviewavailable)
                                    .into(imageView);
                        }

                    }
                    // The dismissal is scheduled on both the error-message path and the data path;
                    // if scheduling throws, the exception is only printed and nothing dismisses
                    // the dialog.
                    try {
                        // Keep the loading dialog up briefly before dismissing it
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mProgressDialog.dismiss();

                            }
                        }, 2000L);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    // Malformed JSON in the response lands here; the dialog is dismissed, a toast
                    // is shown, and finishAffinity closes this activity together with those below
                    // it in the task.
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterDetailsAcivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                } catch (NullPointerException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterDetailsAcivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterDetailsAcivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }


            }


        });
    }

    /**
     * Returns false for values that are empty after trimming and true otherwise: "  " gives false,
     * " A1 " gives true. A null value throws a NullPointerException rather than returning.
     */
    public boolean doCheckForData(String value) {

        if (value.trim().equals("")) {

            return false;
        }
        return true;
    }


    private void getHallticketPDF() {

        AsyncHttpClient client = new AsyncHttpClient();
        // The URL is the hall ticket number appended directly to JsonApi.HALL_TICKET_URL with no
        // encoding. AsyncHttpClient reports non-2xx statuses and network errors through onFailure,
        // which both end in the "No Data Found" toast.
        client.get(JsonApi.HALL_TICKET_URL + hallTicketNumber, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(CenterDetailsAcivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response body is not used; a successful response only leads to creating a
                // DownloadTask for the same URL, and only when CheckPermissions reports
                // read-storage access.
                if (CheckPermissions.checkReadExternalStoragePermission(CenterDetailsAcivity.this)) {
                    new DownloadTask(CenterDetailsAcivity.this, JsonApi.HALL_TICKET_URL + hallTicketNumber);
                }
                // The dialog is dismissed whether or not the permission check passed, so without
                // permission the press ends with no download and no message.
                mProgressDialog.dismiss();

            }
        });
    }
}
