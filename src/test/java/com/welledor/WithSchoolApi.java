package com.welledor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welledor.connection.AppSyncManager;
import com.welledor.connection.BusinessLogicManager;
import com.welledor.connection.ConnectionManager;
import com.welledor.connection.DatabaseManager;
import com.welledor.connection.SharedPreferenceManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolapi.SchoolApiStub;

/** Runs each test against a new stand-in of the school's web API. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithSchoolApi {
    protected SchoolApiStub api;

    @Before
    public void startApi() throws Exception {
        api = new SchoolApiStub();
        ConnectionManager.BASE_URL = api.baseUrl();
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).close();
        // The singletons keep the first context they get, and each test has a new Application.
        for (Class<?> type : new Class<?>[] {ConnectionManager.class, DatabaseManager.class,
                SharedPreferenceManager.class, AppSyncManager.class, BusinessLogicManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for work that the app does on other threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
