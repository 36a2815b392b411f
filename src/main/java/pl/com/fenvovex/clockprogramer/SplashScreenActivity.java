package pl.com.fenvovex.clockprogramer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import pl.com.fenvovex.clockprogramer.utils.NavigationUtils;

public class SplashScreenActivity extends Activity {

    private boolean isTime; //Flag time is passed
    private Timer timer; //Splash timer.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        isTime = false;

        // The timer callback runs on the Timer's background thread, not the UI thread. It starts
        // navigation from there after 2000 ms.
        startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash screen out of the back stack once another activity
        // covers it. The timer goes with it, so a splash left early opens nothing.
        timer.cancel();
        finish();
    }

    /**
     * Start showing splash timer.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isTime = true;
                goToMainActivityIfCan();
            }
        }, 2000);
    }

    /**
     * Call main activity when time is passed.
     */
    private void goToMainActivityIfCan(){
        // The launching intent's data string is forwarded to the main view. Null is passed when
        // there is no intent or no data.
        Intent intent = getIntent();

        if(intent != null){
            if(intent.getData() != null){
                NavigationUtils.goToMainViewActivity(this, intent.getDataString());
            }else {
                NavigationUtils.goToMainViewActivity(this, null);
            }
        }else {
            NavigationUtils.goToMainViewActivity(this, null);
        }

    }

}
