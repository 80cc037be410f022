/*
 * Performs uploads on the calling thread: it reads pending rows of one type from LJQDbUtils,
 * builds upload beans through LJQDigNetBeanFactory and posts them through LJQApiService.
 * Afterwards it deletes or flags the rows according to the outcome.
 */
package com.ke.httpserver.upload;

import android.text.TextUtils;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.bean.LJQDigNetBean;
import com.ke.httpserver.database.LJQDbUtils;
import com.ke.httpserver.database.LJQInfoType;

import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;

/**
 * 顾名思义，这里所有接口都是【同步方式】请求，
 * 一般情况请在子线程调用，以免造成主线程卡顿
 */
public class LJQSyncApiClient {

    public LJQApiService mApiService;//网络服务类

    public LJQSyncApiClient() {
        mApiService = new LJQApiService(null);
    }

    public LJQSyncApiClient(List<Interceptor> interceptorList) {
        mApiService = new LJQApiService(interceptorList);
    }

    /**
     * 同步执行post请求
     */
    public boolean syncPostUpload(String url, LJQDigNetBean infoBean) {
        if (mApiService != null) {
            if (null != infoBean) {
                // A post counts as sent whenever syncPostUploadEvent returns a non-null result;
                // the url argument is used here rather than the bean's own url field.
                boolean isSent = null != mApiService.syncPostUploadEvent(url, infoBean);
                LJQTools.i("syncPostUpload>>isSent:" + isSent + ";infoBean:" + infoBean.cydetec_base_framework);
                return isSent;
            }
        }
        return false;
    }

    /**
     * 根据传入的info type发送同步请求
     */
    public boolean syncUploadByType(@LJQInfoType String type) {
        List<LJQDBBean> list = LJQDbUtils.getUploadDataByType(type);
        if (LJQTools.isEmpty(list)) {
            LJQTools.i("syncUploadByType>> table[%s] no data need to upload.", type);
            return false;
        }

        // These four types go out as one merged request. Every other type is sent one row per
        // request, so a failed row does not hold back the others and each row's flag reflects its
        // own result.
        if ("netstats".equals(type) || "basic".equals(type) || "netstats_detail".equals(type)
                || "custom_event".equals(type)) {/*组装请求，批量上传*/
            LJQDigNetBean digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(type, list);
            boolean isSuc = syncPostUpload(digNetBean.url, digNetBean);
            updateDBStateAfterUpload(digNetBean, isSuc);

            return isSuc;/*成功标志*/
        } else {/*逐条上传*/
            int sucCount = 0;
            for (LJQDBBean dbBean : list) {
                LJQDigNetBean digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(dbBean);
                boolean isSuc = syncPostUpload(digNetBean.url, digNetBean);
                updateDBStateAfterUpload(digNetBean, isSuc);//需要实时更新缓存状态，与其他数据类型切割
                if (isSuc) {
                    sucCount++;
                }
            }

            return sucCount == list.size();//有一个失败的，就直接返回失败
        }
    }

    /**
     * Sends the given rows as a single request under the given type and updates their flags,
     * without reading from the database first.
     */
    public boolean syncUploadNetworkDatas(@LJQInfoType String type, List<LJQDBBean> list) {
        LJQDigNetBean digNetBean = LJQDigNetBeanFactory.inflateToDigNetBean(type, list);
        boolean isSucc = syncPostUpload(digNetBean.url, digNetBean);
        updateDBStateAfterUpload(digNetBean, isSucc);

        return isSucc;
    }

    /**
     * 上传完之后，根据成功与否，设置数据库各数据的上传标识
     */
    public void updateDBStateAfterUpload(LJQDigNetBean digNetBean, boolean isUploadSuccess) {
        if (digNetBean == null) return;

        if (LJQTools.isOpenLog()) {
            LJQTools.i("updateDBStateAfterUpload>>digNetBean:" + Arrays.toString(digNetBean.ids));
        }
        // After success, crash rows stay in the table with flag 1 and rows of other types are
        // deleted by id. After failure, every id is flagged -1, so the rows are kept.
        if (isUploadSuccess) {//上传成功，把对应的ID删除,crash的话需要修改标记
            if (TextUtils.equals("crash", digNetBean.type)) {
                LJQUploadUtils.getInstance().updateUploadFlagById("crash", digNetBean.ids, 1);
            } else {
                LJQDbUtils.deleteLJQInfos(digNetBean.type, digNetBean.ids);
            }

        } else {//上传失败，修改对应的状态
            LJQUploadUtils.getInstance().updateUploadFlagById(digNetBean.type, digNetBean.ids, -1);
        }
    }
}
