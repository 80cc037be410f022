/*
 * Uploads files to S3 through the AWS Android TransferUtility behind the ITransfer callback
 * contract. uploadFileChecked reads region, bucket, prefix, host and acceleration from the
 * credential values, builds a client through AwsUtil and starts the upload. It then blocks on lock
 * until a transfer listener callback notifies it. Each started upload is recorded under its entity
 * id in transfers, and beginBatch cancels and drops those records for the batch's entities before
 * passing control to the base class.
 */
package com.lansaren.android.filetransfer.aws;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.lansaren.android.filetransfer.base.Credential;
import com.lansaren.android.filetransfer.base.FileEntity;
import com.lansaren.android.filetransfer.base.FileEntityKt;
import com.lansaren.android.filetransfer.base.ITransfer;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class AwsFileTransfer extends ITransfer {
    /**
     * Replaced on every uploadFileChecked call, and read by the COMPLETED callback to build the
     * object URL.
     */
    public AmazonS3Client s3Client;
    /**
     * Holds, for each entity id, every utility and observer pair started for it since the last
     * beginBatch that included that id, so repeated uploads of one id add more entries.
     */
    public final Map<String, List<AbstractMap.SimpleEntry<TransferUtility, TransferObserver>>> transfers = new HashMap<>();

    public AwsFileTransfer(Context context) {
        // Initializes the SDK's shared network-loss handler with this context before any
        // TransferUtility is built here.
        TransferNetworkLossHandler.getInstance(context);
    }

    @Override
    public void download(@NonNull Context context, @NonNull String cloudProvider, @NonNull FileEntity entity,
                           @NonNull Object lock, @NonNull Function0<Credential> credentialProvider,
                           @NonNull Function0<Unit> onStart, @NonNull Function1<? super Integer, Unit> onProgress,
                           @NonNull Function0<Unit> onResult, @NonNull Function1<? super Throwable, Unit> onError,
                           @NonNull Function1<? super String, Unit> onSuccess) {
    }

    @Override
    public void uploadFileChecked(@NonNull Context context, @NonNull String cloudProvider, @NonNull FileEntity entity,
                                  @NonNull Object lock, @NonNull Function0<Credential> credentialProvider,
                                  @NonNull Function0<Unit> onStart, @NonNull Function1<? super Integer, Unit> onProgress,
                                  @NonNull Function1<? super String, Unit> onSuccess, @NonNull Function1<? super Throwable, Unit> onError,
                                  @NonNull Function1<? super String, Unit> checkBlock) {
        // Setup runs inside this try, so any failure, including a NumberFormatException from the
        // acceleration flag, goes to onError and notifies lock instead of leaving the caller
        // waiting.
        try {
            //1. 获取配置
            Credential credential = credentialProvider.invoke();
            Map<String, String> values = credential.getValues();

            // Each setting is looked up under its capitalized key first, then the lowercase one;
            // for example, values {"region": "ap-beijing"} yield "ap-beijing", which mapRegionName
            // later turns into "cn-north-1".
            String region = values.get("Region") == null ? values.get("region") : values.get("Region");
            String bucket = values.get("Bucket") == null ? values.get("bucket") : values.get("Bucket");
            String prefix = values.get("Prefix") == null ? values.get("prefix") : values.get("Prefix");
            String host = values.get("Host") == null ? values.get("host") : values.get("Host");
            String forceReadIsAccelerate = values.get("forceReadIsAccelerate");
            String isAcceleratedString = values.get("IsAccelerate") == null ? values.get("isAccelerate") : values.get("IsAccelerate");
            boolean isAccelerate = false;
            // Acceleration is on only when the value parses to exactly 1: "1" enables it, "0" or a
            // missing or empty value leaves it off, and non-numeric text throws into the catch
            // below.
            if (!TextUtils.isEmpty(isAcceleratedString)) {
                isAccelerate = Integer.parseInt(isAcceleratedString) == 1;
            }
            //2. 创建文件上传对象
            AWSCredentialsProvider provider = new AWSCredentialsProvider() {
                @Override
                public AWSCredentials getCredentials() {
                    Map<String, String> values = credentialProvider.invoke().getValues();
                    // The secret id, secret key and session token fall back from the
                    // temporary-credential key names to secretId, secretKey and token.
                    String tmpSecretId = values.get("TmpSecretId") == null ? values.get("secretId") : values.get("TmpSecretId");
                    String tmpSecretKey = values.get("TmpSecretKey") == null ? values.get("secretKey") : values.get("TmpSecretKey");
                    String sessionToken = values.get("SessionToken") == null ? values.get("token") : values.get("SessionToken");
                    return new BasicSessionCredentials(tmpSecretId, tmpSecretKey, sessionToken);
                }

                @Override
                public void refresh() {
                    // getCredentials asks credentialProvider every time, so there is nothing to refresh.
                }

            };
            // With acceleration on, AwsUtil ignores host and leaves the endpoint to the SDK.
            s3Client = AwsUtil.createS3Client(AwsUtil.mapRegionName(region), host, isAccelerate, provider);
            TransferUtility transferUtility =
                    TransferUtility.builder()
                            .context(context)
                            .s3Client(s3Client)
                            .build();
            //3. 上传文件
            File file = new File(entity.getPath());
            String objectKey = FileEntityKt.normalizePath(prefix + entity.getS3Path());
            // Invoked before the upload is created, so if upload throws, the caller sees onStart
            // followed by onError.
            onStart.invoke();
            TransferObserver observer = transferUtility.upload(bucket, objectKey, file);
            //3.1 添加到缓存
            if (this.transfers.get(entity.getId()) == null) {
                this.transfers.put(entity.getId(), new ArrayList<>());
            }
            this.transfers.get(entity.getId()).add(new AbstractMap.SimpleEntry<>(transferUtility, observer));
            //3.2 监听上传进度
            // Set once the waiting caller has been released, so a FAILED state that follows onError
            // does not notify again and release the next file's wait.
            final boolean[] released = {false};
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // This branch, the terminal-state branch after it and onError below notify
                    // lock and release the waiting caller.
                    if (state == TransferState.COMPLETED) {
                        synchronized (lock) {
                            String downloadUrl = s3Client.getResourceUrl(bucket, objectKey);
                            // A null URL becomes an empty string, so onSuccess never receives
                            // null.
                            if (downloadUrl == null) {
                                downloadUrl = "";
                            }
                            onSuccess.invoke(downloadUrl);
                            released[0] = true;
                            lock.notifyAll();
                        }
                    } else if (state == TransferState.CANCELED || state == TransferState.FAILED) {
                        synchronized (lock) {
                            if (!released[0]) {
                                released[0] = true;
                                lock.notifyAll();
                            }
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // A zero total is skipped so that no division by zero is cast to an int; for
                    // example, 512 of 2048 bytes gives 25.0f, reported as 25.
                    if (bytesTotal != 0) {
                        float result = bytesCurrent * 100.0f / bytesTotal;
                        onProgress.invoke((int) result);
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Reports the error and frees the waiting caller while holding lock, so the
                    // notify cannot run before the caller has entered wait.
                    synchronized (lock) {
                        onError.invoke(ex);
                        released[0] = true;
                        lock.notifyAll();
                    }
                }
            });

        } catch (Exception e) {
            onError.invoke(e);
            // Like wait below, this notifyAll works only if the calling thread already owns lock's
            // monitor.
            lock.notifyAll();
            return;
        }
        try {
            // The caller must own lock's monitor on entry; wait releases it, which lets the
            // listener's synchronized blocks run and notify, and the result has already gone
            // through onSuccess or onError when this returns.
            lock.wait();
        } catch (InterruptedException e) {
            // Only the interruption is reported; the upload started above is not cancelled here.
            onError.invoke(e);
        }
    }

    @Nullable
    @Override
    public Throwable beginBatch(@NonNull Context context,
                                @NonNull String cloudProvider,
                                List<FileEntity> entities,
                                @NonNull Object lock,
                                @NonNull Function0<Unit> onStart,
                                @NonNull Function1<? super Exception, Unit> onError) {
        // For each entity, every recorded transfer is cancelled by its observer id on the utility
        // that started it, and the id's list is then removed; any exception stops the cleanup, is
        // reported and returned, and super.beginBatch is not called.
        try {
        //上传之前清理之前的task
            for (FileEntity entity : entities) {
                if (this.transfers.get(entity.getId()) != null) {
                    for (AbstractMap.SimpleEntry<TransferUtility, TransferObserver> pair : this.transfers.get(entity.getId())) {
                        pair.getKey().cancel(pair.getValue().getId());
                    }
                    this.transfers.remove(entity.getId());

                }

            }
        }catch (Exception e){
            onError.invoke(e);
            return e;
        }
        return super.beginBatch(context, cloudProvider, entities, lock, onStart, onError);
    }
}
