package com.torrenia.tsbieexamcenterlocator2018.Webservices;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class JsonApi {

    //Base URL
    public static String BASE_URL = "https://exam.bie.telangana.gov.in/tsbie/api/Hallticket/GetHallTicketOrCenter";

    //Hall ticket PDF URL, the hall ticket number is appended
    public static String HALL_TICKET_URL = "http://203.0.113.10/api/StudenthallTicket/GetHallTicketType?pregno=";



    //Initialize Context
    public static Context context;

    //Initialize client class
    public static AsyncHttpClient client = new AsyncHttpClient();

    //Perform data driven GET operation
    public static void doGetData(RequestParams param, AsyncHttpResponseHandler res){

        // 60000 ms is 60 seconds, set on the shared client used by all requests.
        client.setTimeout(60000);
        client.get(BASE_URL,param,res);
    }

    //Perform data driven POST operation
    public static void doSaveData(String value,RequestParams param, AsyncHttpResponseHandler res){

        client.setTimeout(60000);
        // value joins BASE_URL with no separator; callers supply any slash or query.
        client.post(BASE_URL + value,param,res);
    }
}
