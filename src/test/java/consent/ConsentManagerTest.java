/*
 * Checks ConsentManager.requestConsent against UserMessagingPlatform, whose update result, delay,
 * consent status and form are set per test. Callback codes are collected into a list and the
 * logged CMP values are read back through EventLogger. A success reports 0 and then 3, while a
 * failure or timeout reports only 1. Timing is checked by advancing the main-looper clock: a 5 s
 * timeout, retries 62, 64 and 68 s after a failure, and a reload 60 s after a reset. tearDown
 * resets the singleton and UMP before and after each test.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import callback.ConsentCallback;
import constant.EventKeys;
import services.AppServices;
import util.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    /**
     * The first test calls setUp again partway through, so it has to clear this list by hand.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final ConsentCallback callback = (code, message) -> codes.add(code);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resets first, so a test never inherits state left by a test class that ran earlier.
        tearDown();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A fresh ConsentManager and a default UMP, also for the test classes that run next. */
    @After
    public void tearDown() throws Exception {
        Field instance = ConsentManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserMessagingPlatform.resetForTest();
    }

    /**
     * Advances the main-looper clock by the given seconds and runs every task that falls due.
     */
    private static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private void request() {
        ConsentManager.getInstance().requestConsent(activity, 0, callback);
        // Runs the callbacks that the request posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static String logged(String key) {
        return EventLogger.getString(key);
    }

    @Test
    public void firstRequestReportsInfoThenAdsAllowedOrNot() throws Exception {
        request();
        // With the default UMP, no consent is required: the codes are 0 then 3, and isConsentDone
        // stays false.
        assertEquals(Arrays.asList(0, 3), codes);
        assertSame(ConsentManager.getInstance(), AppServices.adapters().getAdapter("skm_google_cmp"));
        assertEquals("first_flow", logged(EventKeys.CMP_FLOW));
        assertEquals("not_request", logged(EventKeys.CMP_LOAD_RESULT));
        assertEquals("not_required", logged(EventKeys.CMP_CONSENT_STATUS));
        assertFalse(ConsentManager.getInstance().isConsentDone());

        // Consent required: the form is shown and stores the purpose consents.
        setUp();
        codes.clear();
        UserMessagingPlatform.setConsent(ConsentStatus.REQUIRED, false);
        UserMessagingPlatform.setForm(ConsentStatus.OBTAINED, true, "1111111111", null);
        request();
        assertEquals(Arrays.asList(0, 3), codes);
        assertEquals("next_flow", logged(EventKeys.CMP_FLOW));
        assertEquals("show_success", logged(EventKeys.CMP_LOAD_RESULT));
        assertEquals("obtained", logged(EventKeys.CMP_CONSENT_STATUS));
        // The consents stored by the form are read from the default shared preferences.
        assertEquals("1111111111", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("IABTCF_PurposeConsents", null));
        assertTrue(ConsentManager.getInstance().isConsentDone());

        // The form fails and ads may not be requested: code 1.
        setUp();
        codes.clear();
        UserMessagingPlatform.setConsent(ConsentStatus.REQUIRED, false);
        // When the form fails, code 1 follows the 0 and the consent status stays at request.
        UserMessagingPlatform.setForm(ConsentStatus.OBTAINED, true, "1", new FormError(1, "form failed"));
        request();
        assertEquals(Arrays.asList(0, 1), codes);
        assertEquals("show_fail", logged(EventKeys.CMP_LOAD_RESULT));
        assertEquals("request", logged(EventKeys.CMP_CONSENT_STATUS));
    }

    @Test
    public void gatheredConsentAnswersAtOnceWithoutUmp() {
        request();
        codes.clear();
        // Consent is already gathered, so the answer is 0 alone, given synchronously, and the
        // update request count stays at 1.
        ConsentManager.getInstance().requestConsent(activity, 0, callback);
        assertEquals(Arrays.asList(0), codes);
        assertEquals(1, UserMessagingPlatform.updateRequests);
        assertTrue(ConsentManager.getInstance().isConsented());
    }

    @Test
    public void pendingRequestIsDroppedAndTimeoutReportsOnce() {
        List<Integer> second = new ArrayList<>();
        // The update answers after 10 s. The second request, made while the first is pending, is
        // dropped.
        UserMessagingPlatform.setUpdateResult(null, 10_000);
        ConsentManager.getInstance().requestConsent(activity, 0, callback);
        ConsentManager.getInstance().requestConsent(activity, 0, (code, message) -> second.add(code));
        idle(4);
        assertTrue(codes.isEmpty());
        // The timeout fires at 4 + 1 = 5 s and reports 1 a single time.
        idle(1);
        assertEquals(Arrays.asList(1), codes);
        assertEquals("time_out", logged(EventKeys.CMP_LOAD_RESULT));
        // The late update reaches no callback and, in mode 1, shows no form.
        idle(10);
        assertEquals(Arrays.asList(1), codes);
        assertTrue(second.isEmpty());
        // The dropped request never started an update of its own.
        assertEquals(1, UserMessagingPlatform.updateRequests);
        assertTrue(ConsentManager.getInstance().isAvailable());
    }

    @Test
    public void updateFailureRetriesThreeTimesWithBackoff() {
        // Each update fails, so the first request answers 1 at once.
        UserMessagingPlatform.setUpdateResult(new FormError(2, "offline"), 0);
        request();
        assertEquals(Arrays.asList(1), codes);
        assertEquals("update_fail", logged(EventKeys.CMP_LOAD_RESULT));
        long[] waits = {62, 64, 68};
        // The update count rises one second after each wait and not before: 1 becomes 2 at 62 s, 3
        // after another 64 s, and 4 after 68 s more.
        for (int i = 0; i < waits.length; i++) {
            idle(waits[i] - 1);
            assertEquals(i + 1, UserMessagingPlatform.updateRequests);
            idle(1);
            assertEquals(i + 2, UserMessagingPlatform.updateRequests);
        }
        // There are no more retries after the third, and the retries report nothing to the
        // callback.
        idle(600);
        assertEquals(4, UserMessagingPlatform.updateRequests);
        assertEquals(Arrays.asList(1), codes);
    }

    @Test
    public void resetReloadsInModeOneAfterSixtySeconds() {
        request();
        codes.clear();
        UserMessagingPlatform.setConsent(ConsentStatus.REQUIRED, false);
        UserMessagingPlatform.setForm(ConsentStatus.OBTAINED, true, "11", null);
        // The reset clears consent at once and reloads 60 s later: the count is 1 at 59 s and 2 at
        // 60 s.
        ConsentManager.getInstance().resetConsent();
        assertFalse(ConsentManager.getInstance().isConsented());
        idle(59);
        assertEquals(1, UserMessagingPlatform.updateRequests);
        idle(1);
        assertEquals(2, UserMessagingPlatform.updateRequests);
        idle(10);
        // The reload loads the form but neither shows it nor calls back.
        assertEquals(0, UserMessagingPlatform.formsShown);
        assertTrue(codes.isEmpty());
        // The ad gate (SKMAdManager) would now ask for consent: form ready, not consented.
        ConsentAdapter gate = AppServices.getConsentService();
        assertTrue(gate.isAdRequired() && gate.isAvailable() && !gate.isConsented());
        // The loaded form waits for the next request.
        request();
        assertEquals(1, UserMessagingPlatform.formsShown);
        assertEquals(Arrays.asList(3), codes);
        assertTrue(gate.isConsented() && !gate.isAdRequired());
    }

    @Test
    public void resetBeforeAnyRequestOrDuringARetryReloadsOnce() {
        // A reset before any request schedules no reload.
        ConsentManager.getInstance().resetConsent();
        idle(600);
        assertEquals(0, UserMessagingPlatform.updateRequests);
        // A failure's retry (62 s) is replaced by the reset's reload (60 s).
        UserMessagingPlatform.setUpdateResult(new FormError(2, "offline"), 0);
        request();
        UserMessagingPlatform.setUpdateResult(null, 0);
        ConsentManager.getInstance().resetConsent();
        idle(600);
        // Two updates in total, meaning the failed request and the reset's reload. No further
        // retry follows.
        assertEquals(2, UserMessagingPlatform.updateRequests);
    }

    @Test
    public void requestDuringARetryIsAnsweredByIt() {
        List<Integer> second = new ArrayList<>();
        UserMessagingPlatform.setUpdateResult(new FormError(2, "offline"), 0);
        request();
        // This request is answered by the retry due at 62 s: 10 + 52. The retry reports 0 then 3
        // to the second callback, while the first callback keeps only its 1.
        idle(10);
        UserMessagingPlatform.setUpdateResult(null, 0);
        ConsentManager.getInstance().requestConsent(activity, 0, (code, message) -> second.add(code));
        idle(52);
        assertEquals(Arrays.asList(0, 3), second);
        assertEquals(Arrays.asList(1), codes);
    }
}
