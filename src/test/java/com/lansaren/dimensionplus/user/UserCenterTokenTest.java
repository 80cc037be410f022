package com.lansaren.dimensionplus.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lansaren.android.base.RsBase;
import com.lansaren.dimensionplus.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored login's token times, which the splash reads to send the user back to login or to refresh the token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCenterTokenTest {

    @Before
    public void setUp() {
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
    }

    @After
    public void tearDown() {
        UserCenter.destroy();
    }

    /** The user centre as the next start builds it from a stored login whose token expires in secondsLeft. */
    private static UserCenter storedLogin(long secondsLeft, long criticalPeriod) {
        UserModel user = new UserModel();
        user.user_id = "42";
        user.token = "t";
        user.setTokenExpireAt(secondsLeft == -1 ? -1 : System.currentTimeMillis() / 1000 + secondsLeft);
        user.setTokenCriticalPeriod(criticalPeriod);
        SPAccountUtils.saveUser(user);
        UserCenter.destroy();
        return UserCenter.getInstance();
    }

    @Test
    public void aTokenRunsOutFifteenSecondsBeforeItsExpiryUnlessItNeverExpires() {
        assertTrue(storedLogin(-1, 600).isLogin());
        assertFalse(storedLogin(-1, 600).isTokenOutDate());
        assertFalse(storedLogin(100, -1).isTokenOutDate());
        assertFalse(storedLogin(100, 600).isTokenOutDate());
        assertTrue(storedLogin(10, 600).isTokenOutDate());
    }

    @Test
    public void aRefreshIsDueOnlyWithinTheCriticalPeriodBeforeExpiry() {
        assertTrue(storedLogin(100, 600).isNeedRefreshToken());
        assertFalse(storedLogin(1000, 600).isNeedRefreshToken());
    }
}
