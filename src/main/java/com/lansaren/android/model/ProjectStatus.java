/*
 * Defines integer project status codes and turns them into user-facing labels from the
 * application's string resources; for every code that has a label, getStatueName reads
 * RsBase.application, which must be set by then.
 */
package com.lansaren.android.model;

import com.lansaren.android.base.R;
import com.lansaren.android.base.RsBase;

public class ProjectStatus {
    /**
     * Only some of these codes have a label in getStatueName; the rest come back as their number.
     */
    public static final int DEFAULT_STATUS = 0;
    public static final int PROCESSING_STATUS = 1;
    public static final int PROCESSING_FAILED_STATUS = 2;
    public static final int WAIT_FOR_PROCESS = 3;
    public static final int COMPLETED_STATUS = 4;
    public static final int PROCESSING_SUCCESS_REMOTE = 5;
    public static final int BLOCK_STATUS = 6;
    public static final int UPLOADING_FAIL_SERVER = 7;
    public static final int UPLOADING_POINCARE_SERVER = 10;

    public static final int PROCESSING_SUCCESS = 1010;//扫描结束开始上传
    public static final int SHOOTING = 1020;//开始拍摄
    public static final int UPLOADING = 1030;//离线或本地编辑上传中
    public static final int UPLOADING_FAIL = 1031;
    public static final int UPLOADING_SUCCESS = 1032;

    /**
     * flagServerData changes only the labels for PROCESSING_FAILED_STATUS and
     * PROCESSING_SUCCESS_REMOTE; every other case ignores it.
     */
    public static String getStatueName(int status, boolean flagServerData) {

        String name = "";
        switch (status) {
            // DEFAULT_STATUS and SHOOTING map to the same shooting label.
            case DEFAULT_STATUS:
                name = RsBase.application.getString(R.string.base_project_status_shotting);
                break;
            case PROCESSING_STATUS:
                name = RsBase.application.getString(R.string.base_project_status_process);
                break;
            case PROCESSING_FAILED_STATUS:
                // With server data a failed status reads base_project_status_sure instead of the
                // processing-failure string.
                name = flagServerData ? RsBase.application.getString(R.string.base_project_status_sure) : RsBase.application.getString(R.string.base_project_status_process_fail);
                break;
            case COMPLETED_STATUS:
                name = RsBase.application.getString(R.string.base_project_status_process_finish);
                break;
            case PROCESSING_SUCCESS_REMOTE:
                name = flagServerData ? RsBase.application.getString(R.string.base_project_status_uploaded) : RsBase.application.getString(R.string.base_project_status_process_finish);
                break;
            case SHOOTING:
                name = RsBase.application.getString(R.string.base_project_status_shotting);
                break;
            case UPLOADING:
                name = RsBase.application.getString(R.string.base_project_status_uploading);
                break;
            case UPLOADING_FAIL:
                name = RsBase.application.getString(R.string.base_project_status_upload_fail);
                break;
            // Codes without a case, such as WAIT_FOR_PROCESS or UPLOADING_SUCCESS, become their
            // decimal text: 1032 gives "1032".
            default:
                name += status;
                break;
        }

        return name;
    }
}
