/*
 * Checks which firmware packages the shared DeviceUpdateManager singleton offers a camera. Each
 * test first installs one backend upgrade offer through offer(). It then builds cameras whose
 * installed software is recorded with writeDeviceFirmwareInfo, and asks whether an upgrade is
 * needed, which packages are newer or absent, and which of those still have no saved file. The
 * @Before hook points ProjectFileManager at a fresh temporary root, so package paths, and the
 * files a test creates there, belong to that test alone.
 */
package com.lansaren.dimensionplus.mine.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.lansaren.android.device.RsDeviceSoftware;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.model.ServerFirmwareUpgradeModel;
import com.lansaren.dimensionplus.model.ServerFirmwareVersionModel;
import com.lansaren.dimensionplus.model.ServerFirmwareVersionModel.FirmwareModel;
import com.lansaren.module_device_manage.wifi.models.DeviceInfo;
import com.lansaren.module_device_manage.wifi.models.ScanResultModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which firmware packages the backend offers a camera, as "my devices" and the firmware update decide. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUpdateManagerTest {
    /**
     * One instance for every test in the JVM, so the upgrade models and device firmware info set
     * through it outlive a test; each test therefore calls offer before it builds any camera.
     */
    private static final DeviceUpdateManager UPDATES = DeviceUpdateManager.INSTANCE;

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so a package file
     * saved in one test is gone in the next.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before every test, so getFirmwarePackagePath resolves under this test's folder; without
     * it, a file created in one test could count as already downloaded in another.
     */
    @Before
    public void root() { ProjectFileManager.defaultRoot = folder.getRoot(); }

    /**
     * Builds a package with exactly one release, whose file name is name-version.rpkg: pkg("app",
     * "1.10.0") gives app-1.10.0.rpkg. The tests read that release back with getReleases().get(0).
     */
    private static FirmwareModel pkg(String name, String version) {
        ServerFirmwareVersionModel.VersionModel release = new ServerFirmwareVersionModel.VersionModel();
        release.setVersion(version);
        release.setFilename(name + "-" + version + ".rpkg");
        FirmwareModel model = new FirmwareModel();
        model.setName(name);
        model.setReleases(Arrays.asList(release));
        return model;
    }

    /**
     * Wraps the packages in a single config guarded by snPattern. The manager's upgrade models are
     * replaced with a one-element list, so any earlier offer no longer applies.
     */
    private static void offer(String snPattern, FirmwareModel... packages) {
        ServerFirmwareVersionModel config = new ServerFirmwareVersionModel();
        config.setDeviceSN_Pattern_RE(snPattern);
        config.setPackages(Arrays.asList(packages));
        ServerFirmwareUpgradeModel upgrade = new ServerFirmwareUpgradeModel();
        upgrade.setConfig(config);
        UPDATES.setUpgradeModels(Arrays.asList(upgrade));
    }

    /**
     * The device info is written to the manager before it is returned, so its installed versions
     * are known when needsFirmwareUpgrade is asked. An odd number of installed strings would fail
     * at installed[i + 1].
     */
    private static DeviceInfo camera(String name, String deviceId, String... installed) { // reports name, version pairs
        ScanResultModel scan = ScanResultModel.Companion.ofName(name);
        scan.setDeviceId(deviceId);
        DeviceInfo device = new DeviceInfo(true, DeviceType.GALOIS, scan);
        List<RsDeviceSoftware> software = new ArrayList<>();
        // Steps by two, so each name is paired with the string after it: ("app", "1.9.2", "algo",
        // "2.0.0") gives two software entries.
        for (int i = 0; i < installed.length; i += 2) {
            software.add(new RsDeviceSoftware(installed[i], installed[i + 1], false));
        }
        UPDATES.writeDeviceFirmwareInfo(device, software);
        return device;
    }

    /**
     * The stream keeps the manager's order, so the list assertions check the order of the packages
     * as well as which ones appear.
     */
    private static List<String> names(List<FirmwareModel> models) {
        return models.stream().map(FirmwareModel::getName).collect(Collectors.toList());
    }

    @Test
    public void offersOnlyNewerOrMissingPackagesAndDownloadsOnlyThoseNotYetSavedInsideTheFolder() throws Exception {
        // The pattern matches the camera name built below; without that match nothing would be
        // offered.
        offer("lansarencamera.*", pkg("app", "1.10.0"), pkg("algo", "2.0.0"), pkg("mcu", "3.0.9"), pkg("extra", "1.0.0"));
        // Against the offer: app is older, algo is equal, mcu is newer (3.1.0 against 3.0.9) and
        // extra is not installed, so only app and extra should come back.
        DeviceInfo device = camera("lansarencamera01", "", "app", "1.9.2", "algo", "2.0.0", "mcu", "3.1.0");

        assertTrue(UPDATES.needsFirmwareUpgrade(device));
        // 1.10.0 is newer than 1.9.2 part by part as numbers; equal and older packages are not offered.
        assertEquals(Arrays.asList("app", "extra"), names(UPDATES.getUpgradeFirmwareModels(device)));
        // An empty file at extra's package path counts as already downloaded, which leaves app as
        // the only missing package.
        File saved = new File(UPDATES.getFirmwarePackagePath(DeviceType.GALOIS, pkg("extra", "1.0.0").getReleases().get(0)));
        assertTrue(saved.createNewFile());
        assertEquals(Arrays.asList("app"), names(UPDATES.getMissingFirmwareModels(device)));
        // A file name from the backend that leaves the firmware folder gets no path.
        assertNull(UPDATES.getFirmwarePackagePath(DeviceType.GALOIS, pkg("../../evil", "1.0.0").getReleases().get(0)));
    }

    @Test
    public void serialPatternMatchesTheNameWithoutDashesOrTheDeviceId() {
        // The pattern needs at least one digit after lansarencamera and, as the cases below show,
        // is tried against both the name and the device id.
        offer("lansarencamera[0-9]+", pkg("app", "1.1.0"));

        // With the dashes removed, the name reads lansarencamera01, which matches.
        assertTrue(UPDATES.needsFirmwareUpgrade(camera("lansaren-camera-01", "", "app", "1.0.0")));
        // The name does not match, but the device id does.
        assertTrue(UPDATES.needsFirmwareUpgrade(camera("other-02", "lansarencamera77", "app", "1.0.0")));
        // Neither the name nor the id matches, so no upgrade is reported even though app 1.0.0 is
        // older than the offered 1.1.0.
        assertFalse(UPDATES.needsFirmwareUpgrade(camera("other-03", "x", "app", "1.0.0")));
    }
}
