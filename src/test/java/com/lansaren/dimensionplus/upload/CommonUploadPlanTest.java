/*
 * Calls CommonUploadPlan.submitUploadPlan directly with a key built by UploadHelper and reads the
 * UploadException it returns, rather than catching a thrown one. The first call uses a key for a
 * project that was never saved. The second saves a Galois-type project through ProjectDataManager
 * and maps its id before calling, so the lookup succeeds and the missing device id is what refuses
 * the plan.
 */
package com.lansaren.dimensionplus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lansaren.android.UploadException;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.utils.UploadHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upload plan is refused, before any request, for a project the phone does not hold or a Galois one without its device id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUploadPlanTest {

    @Test
    public void refusesAnUnknownProjectAndAGaloisProjectWithoutDeviceId() {
        // Initialises RsBase with the test application and four suppliers that all answer false,
        // before any project-store or upload call.
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
        UploadException unknown = CommonUploadPlan.INSTANCE.submitUploadPlan(
                UploadHelper.INSTANCE.buildProjectKey("nowhere"), "1", Collections.emptyList());
        // Matched by suffix only, so any prefix that the plan puts before the reason does not
        // matter.
        assertTrue(unknown.getMessage(), unknown.getMessage().endsWith("local projectModel is null"));

        ProjectModel galois = new ProjectModel();
        galois.setProjectId("g");
        // No device id is set on the model, and that is the condition this case checks.
        galois.setDevice_type(DeviceType.GALOIS.getValue());
        ProjectDataManager.Companion.saveProject("test", galois, false);
        // Links the id g to a local id of the same value, so the key built from g reaches the
        // saved model.
        ProjectDataManager.Companion.projectIdMapToLocal("g", "g");
        UploadException refused = CommonUploadPlan.INSTANCE.submitUploadPlan(
                UploadHelper.INSTANCE.buildProjectKey("g"), "1", Collections.emptyList());
        // An exact match, so this refusal comes from the Galois device-id check and not from a
        // failed lookup.
        assertEquals("伽罗华项目没有deviceId,需要进入项目连接一下伽罗华", refused.getMessage());
    }
}
