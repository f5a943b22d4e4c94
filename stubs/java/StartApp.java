// The start: plays the device's part (Robolectric) with the school portal stand-in (stubs/java/portal),
// launches the activity the manifest names as launcher and prints its screen. Run: mvn -q test -Dtest=StartApp
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import in.co.evmetra.mychat.QuickstartPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.SchoolPortal;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SchoolPortal portal = SchoolPortal.start();
        QuickstartPreferences.url_name = portal.urlName();
        QuickstartPreferences.attach_url_name = portal.urlName();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Screen: " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        portal.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (shown.length() > 0 && !shown.equals("[null]")) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof AdapterView) {
            Adapter items = ((AdapterView<?>) view).getAdapter();
            System.out.println(indent + view.getClass().getSimpleName() + ":");
            for (int i = 0; items != null && i < items.getCount(); i++) System.out.println(indent + "  - " + items.getItem(i));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
