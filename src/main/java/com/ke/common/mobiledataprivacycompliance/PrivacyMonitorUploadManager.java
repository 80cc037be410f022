/*
 * Collects privacy API calls into a map keyed by report type, risk type, API signature, field and
 * permissions, counting repeats under the lock on that map. The four public record methods differ
 * only in the ReportType they pass and in whether the risk type is fixed at NONE; all end in
 * record, which also forwards every call to Utils.reportPrivacyViolation. reportData drains the
 * map in first-seen order. The constructor is private, so getInstance is the only way in, and init
 * only stores the application.
 */
package com.ke.common.mobiledataprivacycompliance;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the privacy-sensitive API calls that MobileDataPrivacyComplianceHook and
 * MobilePermissionPrivacyComplianceHook pass through or refuse. Each call is counted per
 * report type, risk type and API; debug builds show a violation through
 * Utils.reportPrivacyViolation at once. reportData (on each return to the foreground) writes
 * the collected records to the log and starts a new collection.
 */
public final class PrivacyMonitorUploadManager {

    /**
     * FIELD and PERMISSION are used with RiskType.NONE for ordinary calls; the RISK_ variants
     * carry the risk type chosen by the caller.
     */
    public enum ReportType {
        FIELD,
        RISK_FIELD,
        PERMISSION,
        RISK_PERMISSION
    }

    /**
     * type holds the numeric code 0 to 3; desc is the text Record.toString prints, while the
     * record key uses the constant's name.
     */
    public enum RiskType {
        NONE(0, "正常调用"),
        BEFORE_PRIVACY_AGREE(1, "同意隐私协议前调用"),
        BACKGROUND_ACCESS(2, "应用在后台时调用"),
        ACCESS_DENIED(3, "禁止获取的隐私信息");

        private final int type;
        private final String desc;

        RiskType(int type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * At most 200 distinct keys are kept per collection: once full, calls with a new key are not
     * stored or counted until reportData clears the map, while keys already present keep counting.
     */
    private static final int MAX_RECORDS = 200;
    /**
     * Only the first 30 frames of the current thread are kept, and these begin with the capture
     * calls of this class itself.
     */
    private static final int MAX_STACK_LINES = 30;

    /**
     * volatile so a thread that sees a non-null instance in the unlocked check of getInstance also
     * sees it fully built.
     */
    private static volatile PrivacyMonitorUploadManager sInstance;

    private final Map<String, Record> records = new LinkedHashMap<>();
    private Application application;

    private PrivacyMonitorUploadManager() {
    }

    /**
     * Double-checked locking: the lock is only taken while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static PrivacyMonitorUploadManager getInstance() {
        if (sInstance == null) {
            synchronized (PrivacyMonitorUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new PrivacyMonitorUploadManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void recordPrivacyFieldApiCall(String apiClass, String apiMethod, String descriptor, String field) {
        record(ReportType.FIELD, RiskType.NONE, apiClass, apiMethod, descriptor, field);
    }

    public void recordPrivacyFieldRiskApiCall(RiskType riskType, String apiClass, String apiMethod,
                                              String descriptor, String field) {
        record(ReportType.RISK_FIELD, riskType, apiClass, apiMethod, descriptor, field);
    }

    public void recordPrivacyPermissionApiCall(String apiClass, String apiMethod, String descriptor,
                                               String... permissions) {
        record(ReportType.PERMISSION, RiskType.NONE, apiClass, apiMethod, descriptor, null, permissions);
    }

    public void recordPrivacyPermissionRiskApiCall(RiskType riskType, String apiClass, String apiMethod,
                                                   String descriptor, String... permissions) {
        record(ReportType.RISK_PERMISSION, riskType, apiClass, apiMethod, descriptor, null, permissions);
    }

    private void record(ReportType reportType, RiskType riskType, String apiClass, String apiMethod,
                        String descriptor, String field, String... permissions) {
        // The stack is captured for every call before the lock is taken, even when the record is
        // dropped or already exists.
        List<String> stack = currentStack();
        // The stack is not part of the key, so the same call from different callers merges and
        // keeps the first caller's stack. Example: a field call on class A, method m, descriptor
        // ()V, field f gives FIELD|NONE|A.m()V|f|[], while a permission call has null field and
        // gives ...|null|[p].
        String key = reportType + "|" + riskType + "|" + apiClass + "." + apiMethod + descriptor
                + "|" + field + "|" + Arrays.toString(permissions);
        synchronized (records) {
            Record record = records.get(key);
            if (record == null && records.size() < MAX_RECORDS) {
                record = new Record(reportType, riskType, apiClass, apiMethod, descriptor, field, permissions, stack);
                records.put(key, record);
            }
            // A new Record starts at count 0 and is raised here, so its first call counts 1; a
            // full map leaves record null and nothing is counted.
            if (record != null) {
                record.count++;
            }
        }
        // Runs outside the lock and for every call, including ones not stored because of the cap.
        Utils.reportPrivacyViolation(reportType, riskType, apiClass, apiMethod, stack, field, permissions);
    }

    /**
     * Writes the records collected since the last call to the log and clears them.
     */
    public void reportData() {
        List<Record> pending;
        synchronized (records) {
            // An empty collection writes nothing to the log.
            if (records.isEmpty()) {
                return;
            }
            // Copies and clears under the lock, then logs outside it, so calls arriving meanwhile
            // go into the new collection instead of waiting on the log writes.
            pending = new ArrayList<>(records.values());
            records.clear();
        }
        for (Record record : pending) {
            Log.i(MobileDataPrivacyComplianceManager.TAG, record.toString());
        }
    }

    private static List<String> currentStack() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        List<String> stack = new ArrayList<>();
        for (StackTraceElement element : elements) {
            if (stack.size() >= MAX_STACK_LINES) {
                break;
            }
            stack.add(element.toString());
        }
        return stack;
    }

    private static final class Record {
        final ReportType reportType;
        final RiskType riskType;
        final String apiClass;
        final String apiMethod;
        final String descriptor;
        final String field;
        final String[] permissions;
        final List<String> stack;
        int count;

        Record(ReportType reportType, RiskType riskType, String apiClass, String apiMethod, String descriptor,
               String field, String[] permissions, List<String> stack) {
            this.reportType = reportType;
            this.riskType = riskType;
            this.apiClass = apiClass;
            this.apiMethod = apiMethod;
            this.descriptor = descriptor;
            this.field = field;
            this.permissions = permissions;
            this.stack = stack;
        }

        @Override
        public String toString() {
            // Field is omitted when null and permissions when null or empty; the stack is not
            // printed. Example: FIELD 正常调用 A.m()V field=f count=3.
            return reportType + " " + riskType.getDesc() + " " + apiClass + "." + apiMethod + descriptor
                    + (field != null ? " field=" + field : "")
                    + (permissions != null && permissions.length > 0 ? " permissions=" + Arrays.toString(permissions) : "")
                    + " count=" + count;
        }
    }
}
