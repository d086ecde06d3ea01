/*
 * The start: launches MainActivity in Robolectric, the app's host, the way a phone starts it, with
 * the device on wifi and the stand-ins of StandIns running, and prints the rows the game list
 * shows. Run it with `mvn test -Dtest=StartApp`. Its helpers also serve the tests: they set the
 * device's network, run the main looper and tap the screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.msdk.gamecheck.GameModel;
import com.tencent.msdk.gamecheck.MainActivity;
import com.tencent.msdk.gamecheck.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		setWifi(true);
		ListView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.game_list);
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("game_list " + i + ": " + ((GameModel) adapter.getItem(i)).getName());
		}
	}

	/** Puts the device on wifi, or takes its network away. */
	public static void setWifi(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(manager).setActiveNetworkInfo(on ? wifi : null);
	}

	/** Runs the main looper, as a phone's would, until done holds; fails after 60 seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Touches the middle of the word over the button, down then up, through the activity's window. */
	public static void tapWord(Activity activity, int button) {
		View word = ((ViewGroup) activity.findViewById(button).getParent()).getChildAt(1);
		int[] at = new int[2];
		word.getLocationInWindow(at);
		float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
