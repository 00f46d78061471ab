package com.example.bishe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.HomePageActivity;
import com.activity.MainActivity;

import imserver.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn -B test -Dtest=StartApp), not a test of a job: Robolectric is the host.
 * Brings up the IM server stand-in, launches the splash with the manifest's Application, lets it hand
 * over to MainActivity and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		ImServer server = ImServer.start(18060);
		try {
			Robolectric.buildActivity(HomePageActivity.class).setup();
			final Intent[] next = new Intent[1];
			TestSupport.waitFor("the splash to hand over", () ->
					(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
			TestSupport.idle();
			StringBuilder out = new StringBuilder("Main screen tabs:");
			for (int id : new int[] {R.id.shouye, R.id.server, R.id.message, R.id.me}) {
				out.append(" [").append(((TextView) main.findViewById(id)).getText()).append(']');
			}
			out.append("\nFirst tab shows:");
			visibleText(main.getSupportFragmentManager().getFragments().get(0).getView(), out);
			System.out.println(out);
		} finally {
			server.stop();
		}
	}

	private static void visibleText(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleText(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
