package cz.fenviren.ecoparkingcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import cz.fenviren.ecoparkingcz.core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The build's pipeline: the manifest's App starts under Robolectric, and a string and a layout
 * made by aapt from src/main/res resolve through R.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPipelineTest {

    @Test
    public void appStartsAndResourcesResolve() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof App);
        assertEquals("EcoParking", App.getContext().getString(R.string.app_name));
        View login = LayoutInflater.from(application).inflate(R.layout.activity_login, null);
        assertNotNull(login.findViewById(R.id.fragment_placeholder));
    }
}
