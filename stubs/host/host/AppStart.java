/* The start: launches the app under Robolectric as Android would, against the server stand-in, and prints
 * what its first screens show. Run with: mvn -q test -Dtest=AppStart */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prireto.samsung.transform.Drip;
import prireto.samsung.transform.DripWidget;
import prireto.samsung.transform.Lead;
import prireto.samsung.transform.R;
import prireto.samsung.transform.splash;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer.start();
        splash launcher = Robolectric.buildActivity(splash.class).setup().get();
        Intent main = Host.await(() -> shadowOf(launcher).getNextStartedActivity());
        Drip drip = Robolectric.buildActivity(Drip.class, main).setup().get();
        Lead lead = (Lead) drip.getLocalActivityManager().getCurrentActivity();
        Host.await(() -> Lead.downloadTasks.stream().allMatch(t -> t.getStatus() == android.os.AsyncTask.Status.FINISHED));

        System.out.println("== " + drip.getString(R.string.app_name) + ": Latest ==");
        for (int i = 0; i < lead.tabAdapter.getCount(); i++) {
            View row = lead.tabAdapter.getView(i, null, lead.tabLay);
            System.out.println(text(row, R.id.date) + "  " + text(row, R.id.excerpt));
        }

        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(DripWidget.class, R.layout.dripplerwidgetlayout);
        Robolectric.buildService(DripWidget.UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        View shown = shadowOf(widgets).getViewFor(widget);
        System.out.println("== Widget ==");
        System.out.println(text(shown, R.id.WidgetPostTime) + "  " + text(shown, R.id.WidgetText));
    }

    private static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }
}
