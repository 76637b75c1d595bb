/*
 * Checks that PrefUtils keeps user values apart per user id, taken from a supplier on every call,
 * while app values are shared by every user.
 */
package lib.base.core.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefUtilsTest {

  /**
   * Changed during the test; because the supplier reads this field each time, assigning it
   * switches the logged-in user.
   */
  private String uid = "u1";

  @Test
  public void userValuesFollowTheLoggedInUserWhileAppValuesAreShared() {
    PrefUtils.init(RuntimeEnvironment.getApplication(), () -> uid);
    PrefUtils.putUser("main_daily_stat_cout", 7);
    PrefUtils.getStore(PrefUtils.STORE_USER).put("apiconfu_headerimg", "a.png");
    PrefUtils.put("open_upgrade_alert", true);

    // For u2 no user key exists, so the defaults 3 and null come back, while the app-wide flag set
    // under u1 still reads true.
    uid = "u2";
    assertFalse(PrefUtils.hasUserKey("main_daily_stat_cout"));
    assertEquals(3, PrefUtils.getUserInt("main_daily_stat_cout", 3));
    assertEquals(null, PrefUtils.getUserString("apiconfu_headerimg", null));
    assertTrue(PrefUtils.getBoolean("open_upgrade_alert", false));

    uid = "";
    PrefUtils.putUser("main_daily_stat_cout", 1);
    uid = "u1";
    assertEquals(7, PrefUtils.getUserInt("main_daily_stat_cout", 3));
    assertEquals("a.png", PrefUtils.getUserString("apiconfu_headerimg", null));

    // Removing a user key for u1 leaves the app-wide key in place.
    PrefUtils.removeUserKey("main_daily_stat_cout");
    assertFalse(PrefUtils.hasUserKey("main_daily_stat_cout"));
    assertTrue(PrefUtils.hasKey("open_upgrade_alert"));
  }
}
