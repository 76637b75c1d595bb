/*
 * Exercises AutoBillLogRepository's static store. Two logs are added, list(n) gives them newest
 * first and at most n of them, and read by id gives back the action, the native-log map and the
 * bill id. After clearAll nothing can be read or listed.
 */
package ed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.base.context.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoBillLogRepositoryTest {

    @Test
    public void logsAreListedNewestFirstAndReadByIdUntilCleared() {
        // The application is handed to AppContextHolder before the repository is used at all.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        AutoBillLogRepository.add(new AutoBillLog("a", 1000L, "canceled", null, Collections.singletonMap("draftAmount", 12.5)));
        AutoBillLogRepository.add(new AutoBillLog("b", 2000L, "saved", 42L, null));

        // Log b carries time 2000 against 1000 for a, so it comes first.
        assertEquals("b", AutoBillLogRepository.list(10).get(0).getId());
        assertEquals(1, AutoBillLogRepository.list(1).size());
        AutoBillLog read = AutoBillLogRepository.read("a");
        assertEquals("canceled", read.getAction());
        // The value comes back as a Double, and a delta of 0.0 demands an exact match with 12.5.
        assertEquals(12.5, (Double) read.getNativeLog().get("draftAmount"), 0.0);
        assertEquals(Long.valueOf(42L), AutoBillLogRepository.read("b").getBillId());

        assertTrue(AutoBillLogRepository.clearAll());
        // A removed id reads as null rather than throwing.
        assertNull(AutoBillLogRepository.read("a"));
        assertTrue(AutoBillLogRepository.list(10).isEmpty());
    }
}
