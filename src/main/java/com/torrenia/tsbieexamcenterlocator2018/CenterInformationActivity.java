/*
 * Shows the details of one exam centre whose code arrives in the launching intent under
 * "centercode". onCreate shows a progress dialog the user can't cancel, starts the request in
 * getCenterInfo and then binds the views. The response callback later fills those views and sets
 * the lat, lang and collegeName fields, which the map button reads when tapped. Until a successful
 * response sets them, lat and lang stay null and the button shows the location alert. Any parse or
 * null failure in the response dismisses the dialog and closes the task with finishAffinity.
 */
package com.torrenia.tsbieexamcenterlocator2018;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrenia.tsbieexamcenterlocator2018.Model.CollegeInfo;
import com.torrenia.tsbieexamcenterlocator2018.Utils.Utils;
import com.torrenia.tsbieexamcenterlocator2018.Webservices.JsonApi;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterInformationActivity extends AppCompatActivity {
    /**
     * Read once in onCreate and passed to getCenterInfo; getStringExtra gives null if the intent
     * has no such extra.
     */
    String centerCode;
    TextView textViewCollegeId,textViewCollegeName,textViewCollegeAddress,textViewDisctrict,textViewMandal;
    /**
     * Holds the object parsed from the response array; its fields are read only after the parsing
     * loop ends.
     */
    CollegeInfo collegeInfo;
    ProgressDialog mProgressDialog;
    /**
     * Written only by the success callback. lat and lang become "" when the server sends blanks,
     * while collegeName is left unset when the name is blank.
     */
    String collegeName,lat,lang;
    ImageView imageView;
    LinearLayout buttonLocateOnMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_information);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.tsbie_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        centerCode = getIntent().getStringExtra("centercode");
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        // Not cancelable, so back presses can't dismiss it; only the response callbacks do.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The views are bound after this call, so the callbacks that use them must arrive after
        // onCreate returns.
        getCenterInfo(centerCode,1);
        textViewCollegeId = (TextView)findViewById(R.id.txt_college_id);
        textViewCollegeName = (TextView)findViewById(R.id.txt_college_name);
        textViewCollegeAddress = (TextView)findViewById(R.id.txt_college_address);
        textViewDisctrict = (TextView)findViewById(R.id.txt_district);
        textViewMandal = (TextView)findViewById(R.id.txt_mandal);
        imageView = (ImageView)findViewById(R.id.imageView);
        buttonLocateOnMap = (LinearLayout)findViewById(R.id.btn_locate_on_map);

        buttonLocateOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the coordinates, so an offline user sees the
                // connection alert even when a location is known.
                if (Utils.checkInternetConnection(CenterInformationActivity.this)) {
                    // null means no successful response has arrived yet, and "" means the server
                    // sent blank coordinates.
                    if(lat != null && lang != null && !lat.equals("") && !lang.equals("")){
                    Intent intent= new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/map?q=loc:"+lat+","+lang+"("+collegeName+")"));
                    // Pins the intent to one maps package and activity, so the system does not
                    // offer a chooser.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);

                    }else{
                        Utils.showAlert(CenterInformationActivity.this,"TSBIE","Location Is Not Available");
                    }
                }else {
                    Utils.showAlert(CenterInformationActivity.this,"TSBIE","Please Check Your Internet/Wifi Connection");
                }
            }
        });

    }

    //ON BACKPRESS//
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //actionBar back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the action-bar home icon through the same back path, so both close this
                // screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * value carries whatever the type selects. From this screen it is always a centre code.
     */
    private void getCenterInfo(String value,int type) {
        RequestParams requestParams = new RequestParams();
        //for hall ticket type=0 and for center type=1//
        requestParams.put("type",type);
        requestParams.put("value",value);
        // Every path in both callbacks below dismisses the progress dialog shown in onCreate.
        JsonApi.doGetData(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mProgressDialog.dismiss();
                Toast.makeText(CenterInformationActivity.this, "Unable To Get Data", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The reply must be a JSON array; anything else throws JSONException and ends
                    // in the first catch.
                    JSONArray  jsonArray = new JSONArray(responseString);
                    // Each element overwrites collegeInfo, so with several elements only the last
                    // is shown; an array of two centres displays the second.
                    for (int i=0;i<jsonArray.length();i++){
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // The cast throws ClassCastException for an element that is not an object,
                        // which the last catch handles.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        collegeInfo = gson.fromJson(jsonObject.toString(),CollegeInfo.class);
                        // Dismissal happens only inside the loop, so with an empty array it
                        // doesn't happen here. collegeInfo then stays null on a first response,
                        // and the next line's NullPointerException reaches a catch that dismisses.
                        mProgressDialog.dismiss();
                    }
                    // A blank error message, "" or a single space, marks success; any other text
                    // counts as a failed lookup.
                    if(collegeInfo.getErrormessage().equals("") || collegeInfo.getErrormessage().equals(" ")){
                        //Set Data
                        //College Code
                        if(doCheckForData(collegeInfo.getCentrecode())){
                            textViewCollegeId.setText(collegeInfo.getCentrecode());
                        }else {
                            textViewCollegeId.setText("Not Available ");
                        }

                        //College Name
                        if(doCheckForData(collegeInfo.getCentrename())){
                            textViewCollegeName.setText(collegeInfo.getCentrename());
                            // Kept for the map label only when non-blank.
                            collegeName = collegeInfo.getCentrename();
                        }else {
                            textViewCollegeName.setText("Not Available");
                        }

                        //College Address
                        if(doCheckForData(collegeInfo.getCentreaddress())){
                            textViewCollegeAddress.setText(collegeInfo.getCentreaddress());
                        }else {
                            textViewCollegeAddress.setText("Not Available");
                        }

                        //District
                        if(doCheckForData(collegeInfo.getDistrictname())){
                            textViewDisctrict.setText(collegeInfo.getDistrictname());
                        }else {
                            textViewDisctrict.setText("Not Available");
                        }

                        //mandal
                        if(doCheckForData(collegeInfo.getMandal())){
                            textViewMandal.setText(collegeInfo.getMandal());
                        }else {
                            textViewMandal.setText("Not Available");
                        }

                        //latitude
                        if(doCheckForData(collegeInfo.getLatitude())){
                            lat=collegeInfo.getLatitude();
                        }else {
                            lat="";
                        }

                        //longitude
                        if(doCheckForData(collegeInfo.getLongitude())){
                          lang = collegeInfo.getLongitude();
                        }else {
                           lang="";
                        }

                        //Load College Photo
                        if(doCheckForData(collegeInfo.getCentrephoto())){
                            // fit() sizes the load to the view's measured bounds and centerCrop
                            // fills it by cropping the overflow. The placeholder shows while
                            // loading and again if the load fails.
                            Picasso.with(CenterInformationActivity.this)
                                    .load(collegeInfo.getCentrephoto())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(R.drawable.nopreviewavailable)
                                    .error(R.drawable.nopreviewavailable)
                                    .into(imageView);

                        }

                    }else {
                        Utils.showAlert(CenterInformationActivity.this,"TSBIE","Please Check Hall Ticket Number");
                    }
                } catch (JSONException e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterInformationActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the user leaves rather than returning to the search
                    // screen.
                    finishAffinity();
                }catch(NullPointerException e){
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterInformationActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
                catch (Exception e){
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(CenterInformationActivity.this, "Unable To Connect Server.Please Try Again Later", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            }
        });
    }

    /**
     * Returns true only when value holds a non-whitespace character: "  " trims to "" and gives
     * false. value must be non-null.
     */
    public boolean doCheckForData(String value){
        if(value.trim().equals("")){
            return false;
        }else {
            return true;
        }
    }
}
