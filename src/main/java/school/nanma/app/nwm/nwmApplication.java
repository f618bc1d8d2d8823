/*
 * Process-wide setup. It starts ACRA crash reporting and creates the Api singleton that fragments
 * later fetch with Api.getInstance().
 */
package school.nanma.app.nwm;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import school.nanma.app.nwm.utils.Api;

@ReportsCrashes(mailTo = "crashreports@example.com", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class nwmApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        Api.newInstance(this);
    }
}
