/*
 * Shows a crash screen from the "EXCEPTION" and "STACKTRACE" intent extras. When the report button
 * is tapped, it hands an email, with a subject and body built from those extras, to whichever app
 * handles ACTION_SEND. onCreate must run first, because it fills the two fields that onClick later
 * reads. The static helpers build device and app info strings from any Context, so they need no
 * instance of this activity. A back press ends the activity and kills its own process.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vorlonsoft.android.rate.R;

import app.util.LocaleWrapper;

public class ActivityException extends Activity implements View.OnClickListener {

    private String exceptionMessage;
    private String stackTrace;
    private Button reportButton;

    /**
     * Body layout is an "Info:" header, the three device lines, the app name and version plus
     * package line, a gap, then the trace under an EXCEPTION DETAILS heading. A null trace is
     * printed as the text "null" by String.format.
     */
    private String buildDetails(String stacktrace) {
        return String.format("Info:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s", getDeviceInfo(), buildAppInfo(this),
                stacktrace);
    }

    /**
     * If the version lookup failed, the bracket holds the app name followed by a space and nothing
     * else.
     */
    private String buildSubject(String exception) {
        return String.format("[%s %s] Exception report - %s", getString(R.string.app_name),
                getVersionName(getPackageName(), this), exception);
    }

    public static String buildAppInfo(Context context) {
        String appStr = "AppInfo: " + context.getString(R.string.app_name);
        String version = getVersionName(context.getPackageName(), context);
        String packageName = "Package: " + context.getPackageName();
        return appStr + " " + version + "\n" + packageName;
    }

    /**
     * The lookup reads the package of the given context, and any failure leaves the result as an
     * empty string rather than throwing.
     */
    public static String getVersionName(String packageName, Context context) {
        String vName = "";
        try {
            vName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return vName;
    }

    public static String getDeviceInfo() {
        String manufacterStr = "Manufactor: " + Build.MANUFACTURER;
        String modelStr = "Model: " + Build.MODEL;
        String versionInfoStr = "Android version: " + Build.VERSION.RELEASE;
        return manufacterStr + "\n" + modelStr + "\n" + versionInfoStr;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context. Any Throwable, including
     * no app being able to handle the intent, is only printed and never reaches the caller.
     */
    public static void sendReportEmail(Context context, String email, String subject, String stackTrace) {
        try {

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, stackTrace);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // wrap can return null, in which case the unwrapped context is attached so the activity
        // still gets a base context.
        Context localeAwareContext = LocaleWrapper.wrap(context);
        if (localeAwareContext != null) {
            super.attachBaseContext(localeAwareContext);
        } else {
            super.attachBaseContext(context);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish and killProcess run in this order, and any exception from this block is
        // swallowed.
        try {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            Intent main = new Intent(ActivityException.this, MainActivity.class);
            startActivity(main);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Only the report button is handled; clicks from any other view are ignored.
        if (v.getId() == mobi.qualeren.calculator.plus.R.id.btnReport) {
            sendReportEmail(ActivityException.this, "crash-reports@calc.example",
                    buildSubject(exceptionMessage), buildDetails(stackTrace));
            // The activity closes as soon as the email intent is handed off, whether or not
            // sending succeeded.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mobi.qualeren.calculator.plus.R.layout.activity_exception);
        // Either extra may be missing, leaving the field null; it then reaches the subject or body
        // as "null".
        exceptionMessage = getIntent().getStringExtra("EXCEPTION");
        stackTrace = getIntent().getStringExtra("STACKTRACE");
        reportButton = findViewById(mobi.qualeren.calculator.plus.R.id.btnReport);
        reportButton.setOnClickListener(this);
    }
}
