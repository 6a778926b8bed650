// The start: runs the app (TheApplication + SplashActivity) under Robolectric, its host here, with the
// backend and OCR cloud stand-ins up; agrees to the consent dialog and follows the launch to MainActivity.
// Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TestSupport;
import com.tencent.app.ocr.ui.MainActivity;
import com.tencent.app.ocr.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import androidx.viewpager.widget.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = TestSupport.backend();
        OcrCloudServer cloud = TestSupport.ocrCloud();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("[start] SplashActivity shown, waiting for the consent dialog");
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.agress).performClick();
            System.out.println("[start] consent: agree");
            TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ViewPager pager = main.findViewById(R.id.viewPager);
            System.out.println("[start] " + main.getClass().getSimpleName() + " is up, tab " + pager.getCurrentItem()
                    + " (Home) showing");
        } finally {
            backend.stop();
            cloud.stop();
        }
    }
}
