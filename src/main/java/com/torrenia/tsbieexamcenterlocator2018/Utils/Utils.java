/*
 * Static helpers the screens call: a connectivity check that needs only a Context, and a dialog
 * with one OK button.
 */
package com.torrenia.tsbieexamcenterlocator2018.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    //Check whether the device has a connected network
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline here, just like a network that exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    //Show an alert with a button that closes it
    public static void showAlert(Context context, String title, String message) {
        // The dialog is built and shown at once, so this has to be called on a thread with a
        // looper, normally the main thread.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
