package eclipse.v4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import eclipse.Util;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Tests of the library's fragments and dialogs: each runs in a started activity with an AppCompat
 * theme (the design widgets need it), handed to Util.
 */
public abstract class WithStartedActivity {
  FragmentActivity activity;

  @Before
  public void startActivity() {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
    Util.init(activity);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets millis of the main looper's time pass, running what falls due. */
  static void later(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  <T extends Fragment> T embed(T fragment) {
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    idle();
    return fragment;
  }

  /** Opens another page over the embedded fragment and comes back to it with back, so its view is built again. */
  void leaveAndComeBack() {
    activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
    activity.getSupportFragmentManager().executePendingTransactions();
    activity.getSupportFragmentManager().popBackStackImmediate();
    idle();
  }

  AlertDialog show(DialogFragment dialog) {
    dialog.show(activity.getSupportFragmentManager(), "shown");
    idle();
    return (AlertDialog) dialog.getDialog();
  }

  /** Lays view out on a 480x800 screen, as the phone would before showing it. */
  static void layout(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 480, 800);
  }
}
