/*
 * Host stand-in: there is no Android device here, so the app's host is Robolectric. The README's
 * start command runs this class: it starts the shop stand-in, brings up MainActivity as the
 * launcher would, lets it load the home page and prints the text the screen shows.
 */
package shopstandin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.pid102697.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        try (ShopServer server = ShopServer.start(80, 443)) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            do {
                background.runAll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } while (background.hasQueuedTasks());
            print(activity.getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
