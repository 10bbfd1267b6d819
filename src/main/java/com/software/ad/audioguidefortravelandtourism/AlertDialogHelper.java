/*
 * Shows a cancelable alert dialog with one OK button and restyles its message, title, divider, top
 * panel and button in black on white. Pressing OK closes the dialog, can raise the soft keyboard
 * for a given field and can start a given activity with FLAG_ACTIVITY_CLEAR_TOP. The context is a
 * static field set by the constructor, so all instances share the most recently passed one.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class AlertDialogHelper {
    /**
     * Shared by every instance and replaced by each constructor call; the OK listener also reads
     * it to reach the input method service and to start the activity.
     */
    private static Context appContext;
    /**
     * Static flag set to true by the OK listener and reset to false at the start of each
     * showDialog call.
     */
    private static boolean result=false;
    public AlertDialogHelper(Context c){
        appContext=c;
    }
    public boolean showDialog(final String title,final String message, final int resIcon, final boolean showKeyboard, final EditText input, final Class DestinationClass) {
        result=false;
        try {
            // With no context nothing is built and false is returned.
            if(appContext==null)
                return result;
            AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.setIcon(resIcon);
            result=false;

            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // input must be non-null whenever showKeyboard is true, since it is passed
                    // straight to showSoftInput.
                    if (showKeyboard) {
                        InputMethodManager keyboard = (InputMethodManager) appContext.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(input, 0);
                    }
                    if(DestinationClass != null){
                        Intent intent = new Intent(appContext,DestinationClass);
                        // NO_HISTORY is discarded by the setFlags call below, which replaces all
                        // flags with FLAG_ACTIVITY_CLEAR_TOP.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) ;
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Only a destination whose class name contains Splash, such as
                        // SplashActivity, is started with the exit extra set to true; others get
                        // no extras.
                        if(DestinationClass.getName().contains("Splash"))
                        {
                            intent.putExtra("exit", true);
                        }
                        appContext.startActivity(intent);
                    }
                    result = true;
                }
            });

            AlertDialog alertDialog = dialog.create();

            // Below API 23 the window is typed as a system alert before it is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alertDialog.show();
            // Styling comes after show because the dialog's content views and buttons are created
            // when it is shown; before that these lookups find nothing.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

            TextView textView = alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(ContextCompat.getColor(appContext, android.R.color.white));

            // Framework ids are resolved by name at run time; an unknown name gives 0 and
            // findViewById then finds nothing.
            int titleId = alertDialog.getContext().getResources()
                    .getIdentifier("android:id/alertTitle", null,null);
            TextView tv=alertDialog.findViewById(titleId);
            tv.setTextColor(appContext.getResources().getColor(android.R.color.black));
            tv.setBackgroundColor(appContext.getResources().getColor(android.R.color.white));

            int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = alertDialog.findViewById(dividerId);
            if (divider != null) divider.setBackgroundColor(Color.RED);

            final int buttonPanelLinearLayoutId = alertDialog.getContext().getResources().getIdentifier("topPanel", "id", "android");
            LinearLayout buttonPanelLinearLayout = alertDialog.findViewById(buttonPanelLinearLayoutId);
            if (buttonPanelLinearLayout!=null) buttonPanelLinearLayout.setBackgroundColor(appContext.getResources().getColor(android.R.color.white));

            // Style the positive button
            Button bt = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            bt.setGravity(Gravity.CENTER);
            bt.setTextColor(Color.BLACK);
            bt.setBackgroundColor(ContextCompat.getColor(appContext, R.color.LightGrey));
        }
        catch(Exception e){e.printStackTrace(); }
        return result;
    }
}
