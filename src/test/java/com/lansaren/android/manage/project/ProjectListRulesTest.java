/*
 * Plain JUnit, with no Android runtime. It checks the backend query FilterParams builds from
 * filter keys, and which ProjectModel ProjectMixResult.resolveProject returns for a phone and
 * server pair, including the fields it copies between them.
 */
package com.lansaren.android.manage.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lansaren.android.model.ProjectModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The home list's rules: its filter becomes the backend's query; a card shows the phone's or the server's copy. */
public class ProjectListRulesTest {

    @Test
    public void filterKeysBecomeBackendCodesTheFirstRangeAndSortCountAndNoKeysIsDefault() {
        FilterParams params = FilterParams.Companion.createFromFilterOptions(Arrays.asList(
                "not_uploaded", "bogus", "generate_failed", "week", "today", "modify_time_asc", "create_time_desc"));

        // not_uploaded maps to init and generate_failed to failed; the unknown key bogus is
        // dropped.
        assertEquals(Arrays.asList("init", "failed"), params.getStatus());
        // Of week and today, the first wins: a 7-day span in seconds (604800) ending within 2 s of
        // now. Of the two sort keys, modify_time_asc, the first, sets both sortBy and sortOrder.
        assertEquals(7 * 24 * 3600L, params.getEndClientCreateTime() - params.getStartClientCreateTime());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - params.getEndClientCreateTime()) <= 2);
        assertEquals("modify_time", params.getSortBy());
        assertEquals("asc", params.getSortOrder());
        assertFalse(params.isDefault());
        assertTrue(FilterParams.Companion.createFromFilterOptions(Collections.emptyList()).isDefault());
    }

    private static ProjectModel project(int status) {
        ProjectModel model = new ProjectModel();
        model.setStatus(status);
        return model;
    }

    @Test
    public void theServerCopyWinsAndAFinishedServerStatusIsCopiedToThePhone() {
        ProjectModel local = project(1020);
        ProjectModel server = project(2);
        ProjectMixResult mix = new ProjectMixResult("l", "s", 0, 0, local, server, "", "", 0, 0);

        // With phone status 1020 and server status 2, the server copy is returned, its upload
        // progress becomes 100, and the phone copy's status is overwritten with 2.
        assertSame(server, mix.resolveProject());
        assertEquals(100, server.getUploadProgress());
        assertEquals(2, local.getStatus());
    }

    @Test
    public void aFailedUploadOnThePhoneShowsThePhoneCopyWithTheServersVrFlag() {
        ProjectModel local = project(1030);
        ProjectModel server = project(2);
        server.setGenerateVr(true);
        ProjectMixResult mix = new ProjectMixResult("l", "s", 0, 0, local, server, "", "", 0, 0);

        // Phone status 1030 outranks server status 2: the phone copy is returned, keeps 1030, and
        // takes generateVr true from the server copy.
        assertSame(local, mix.resolveProject());
        assertTrue(local.getGenerateVr());
        assertEquals(1030, local.getStatus());
    }
}
