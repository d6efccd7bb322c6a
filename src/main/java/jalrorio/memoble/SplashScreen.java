/*
 * Launch screen: shows the splash layout, starts App Center analytics and crash reporting and logs
 * one event, then after one second opens MainActivity and finishes itself.
 */
package jalrorio.memoble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;
import com.microsoft.appcenter.crashes.Crashes;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // The no-argument Handler posts to this thread's looper; finish() keeps the splash out of
        // the back stack.
        new Handler().postDelayed(() -> {
            //go to MainActivity class
            Intent i = new Intent(SplashScreen.this, MainActivity.class);
            startActivity(i);
            finish();
        }, 1000);

        crashAppCenter();

        ImageView ivLogoJalrorio = findViewById(R.id.ivLogoJalrorio);
        ivLogoJalrorio.setVisibility(View.GONE);

    }


    private void crashAppCenter() {

        AppCenter.start(getApplication(), "YOUR_APPCENTER_APP_SECRET",
                Analytics.class, Crashes.class);

        // Sends a "BuildConfig" event with FLAVOR set to "partner".
        EventProperties properties = new EventProperties();
        properties.set("FLAVOR", "partner");
        Analytics.trackEvent("BuildConfig",  properties);
    }


}
