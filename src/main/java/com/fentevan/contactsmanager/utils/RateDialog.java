/*
 * Shows a rating dialog inflated from lout_rate. The rate button opens the app's store listing,
 * built from the package name, in a viewing activity. The cancel button finishes the activity and
 * exits the process when the context is MainActivity, and otherwise only dismisses the dialog.
 * Both listeners use the rateDialog field, which is assigned before the dialog is shown.
 */
package com.fentevan.contactsmanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.activity.MainActivity;

public class RateDialog {
    Context context;
    public AlertDialog rateDialog;

    public RateDialog(Context context) {
        this.context = context;
    }

    public void showRateDialog(){
        try {


            View rootView = LayoutInflater.from(context).inflate(R.layout.lout_rate, null);
            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            mBuilder.setView(rootView);
            TextView title = (TextView) rootView.findViewById(R.id.title1);
            title.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            TextView cancelBtn = (TextView) rootView.findViewById(R.id.btnCancel);
            Button rateBtn = (Button) rootView.findViewById(R.id.btnRateNow);
            rateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(storeLink));
                    context.startActivity(intent);
                    rateDialog.dismiss();

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (context instanceof MainActivity) {
                            ((Activity) context).finish();
                            // Ends the whole process, so for MainActivity the dismiss below is
                            // never reached.
                            System.exit(0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    rateDialog.dismiss();
                }
            });

            // Assigned after the listeners are built but before show, so their dismiss calls find
            // it.
            rateDialog = mBuilder.create();
            rateDialog.show();
            rateDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
