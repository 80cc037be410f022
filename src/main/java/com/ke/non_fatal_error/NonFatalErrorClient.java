package com.ke.non_fatal_error;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.database.LJQInfoType;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.util.UUID;

/**
 * Code/domain based non-fatal error reports (CustomerError, DigHelper): each report is stored
 * as a custom_reporter record of the APM store and uploaded from there. Reports are dropped
 * while ReportSwitch has non-fatal errors switched off. The module/scene based reports are
 * com.ke.non_fatal_error.error.NonFatalErrorClient.
 */
public class NonFatalErrorClient {

    private static final String TAG = "NonFatalErrorClient";

    private final JsonObject mError;

    private NonFatalErrorClient(ErrorBuilder builder) {
        mError = builder.mError;
    }

    public static class ErrorBuilder {

        private final JsonObject mError = new JsonObject();

        /**
         * A report identified by error code, name and domain.
         */
        public ErrorBuilder(int errorCode, String errorName, String errorDomain) {
            mError.addProperty("error_code", errorCode);
            mError.addProperty("error_name", errorName);
            mError.addProperty("error_domain", errorDomain);
        }

        /**
         * A report identified by domain and name, with its description.
         */
        public ErrorBuilder(String errorDomain, String errorName, String errorDescription) {
            mError.addProperty("error_domain", errorDomain);
            mError.addProperty("error_name", errorName);
            mError.addProperty("error_description", errorDescription);
        }

        public ErrorBuilder errorDescription(String errorDescription) {
            mError.addProperty("error_description", errorDescription);
            return this;
        }

        /**
         * Extra fields as a JSON object string; text that is not a JSON object is kept as it is.
         */
        public ErrorBuilder withCustomJson(String customJson) {
            if (customJson == null) {
                return this;
            }
            try {
                mError.add("custom", JsonParser.parseString(customJson).getAsJsonObject());
            } catch (Exception e) {
                mError.addProperty("custom", customJson);
            }
            return this;
        }

        /**
         * The current thread's stack.
         */
        public ErrorBuilder autoStackTrace() {
            JsonArray frames = new JsonArray();
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // frame 0 is getStackTrace, frame 1 this method
            for (int i = 2; i < elements.length; i++) {
                frames.add(elements[i].toString());
            }
            mError.add("stack_trace", frames);
            return this;
        }

        public ErrorBuilder withCustomStackTrace(Throwable throwable) {
            if (throwable != null) {
                mError.addProperty("stack_trace", Log.getStackTraceString(throwable));
            }
            return this;
        }

        /**
         * A stack given as text, e.g. a Dart stack trace.
         */
        public ErrorBuilder withCustomStackTrace(String stackTrace) {
            if (stackTrace != null) {
                mError.addProperty("stack_trace", stackTrace);
            }
            return this;
        }

        public ErrorBuilder languageType(String languageType) {
            mError.addProperty("language", languageType);
            return this;
        }

        public ErrorBuilder componentName(String componentName) {
            mError.addProperty("component_name", componentName);
            return this;
        }

        public ErrorBuilder customErrorDomain(String customErrorDomain) {
            mError.addProperty("custom_error_domain", customErrorDomain);
            return this;
        }

        public ErrorBuilder customErrorCode(int customErrorCode) {
            mError.addProperty("custom_error_code", customErrorCode);
            return this;
        }

        public NonFatalErrorClient build() {
            return new NonFatalErrorClient(this);
        }
    }

    public void upload() {
        uploadWithUrlCallBack(null);
    }

    /**
     * Stores and uploads the report off the calling thread; callBack then receives the address
     * of the report's id.
     */
    public void uploadWithUrlCallBack(final IDTransUrlCallBack callBack) {
        if (!ReportSwitch.getInstance().isOpenNonfatalError()) {
            LJQTools.i(TAG + " non-fatal error reporting is off");
            return;
        }
        final String errorId = UUID.randomUUID().toString();
        mError.addProperty("error_id", errorId);
        mError.addProperty("timestamp", System.currentTimeMillis());
        mError.addProperty("thread", Thread.currentThread().getName());
        mError.addProperty("page", CurrentPageListener.sTaskTopActivityName);
        mError.addProperty("feedback_params", FeedbackListenerManager.getFeedbackAdditionMsg());
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LJQUploadUtils uploadUtils = LJQUploadUtils.getInstance();
                    long row = uploadUtils.syncSaveLJQData(LJQInfoType.CUSTOM_REPORTER, "[" + mError + "]", errorId);
                    uploadUtils.uploadLJQDataByType(LJQInfoType.CUSTOM_REPORTER);
                    if (callBack != null && row >= 0) {
                        callBack.onUrlResponse(uploadUtils.fetchUrl(LJQInfoType.CUSTOM_REPORTER) + "/" + errorId);
                    }
                } catch (Throwable e) {
                    LJQTools.w(TAG + " upload e:" + e);
                }
            }
        });
    }
}
