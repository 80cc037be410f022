/*
 * Binds ProjectModel items to project cards and picks which views, status badge and preview image
 * each card shows based on the project's status. bindCard hides every state view first, then turns
 * on the ones the status needs. For status 1030 it stores an UploadCallback in pendingUploads,
 * keyed by project id. onReceiveMsg routes ProjectEvent progress and finish events to that
 * callback. If no callback is stored, it updates the matching models and rebinds their rows
 * instead. The constructor registers with EventBus, and the owner must call unregisterBus to undo
 * that.
 */
package com.lansaren.dimensionplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydetec.common.utils.text.TextUtil;
import com.cydetec.common.utils.display.DensityUtil;
import com.cydetec.common.utils.io.FileUtil;
import com.cydetec.common.vr.view.gyroscope.GyroscopeBitmapTransform;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.cydetec.imageloader2.loader.LJImageLoader;
import com.lansaren.dimensionplus.CyclopsAndroidApplication;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.eventmessage.ProjectEvent;
import com.lansaren.dimensionplus.model.ProjectModel;
import com.lansaren.dimensionplus.uitls.PermissionUtil;
import com.lansaren.dimensionplus.uitls.ScreenUtil;
import com.lansaren.dimensionplus.uitls.StorageManager2;
import com.lansaren.dimensionplus.uitls.ToastUtils;
import com.lansaren.dimensionplus.view.AspectRatioCardView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 项目实体列表适配器
 */

public class ProjectItemAdapter extends BaseQuickAdapter<ProjectModel, BaseViewHolder> {
    /**
     * Project id to callback for cards bound in status 1030. Each callback holds the view holder
     * and model from that bind. A new bind for the same id replaces the old entry. The success and
     * failure events remove it.
     */
    private Map<String, UploadCallback> pendingUploads = new HashMap();

    @Override
    protected void convert(BaseViewHolder helper, ProjectModel item) {
        // Every card bind goes through bindCard.
        bindCard(helper, item);
    }

    public ProjectItemAdapter(Context context) {
        super(R.layout.layout_project_card);
        // Registration is what lets onReceiveMsg receive ProjectEvent messages; unregisterBus
        // reverses it.
        EventBus.getDefault().register(this);
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    interface UploadCallback {
        void onUploadProgress(String projectId, int progress);

        void onUploadFinished(boolean isSuccess);
    }

    protected void bindCard(final BaseViewHolder helper, final ProjectModel project) {
        helper.setText(R.id.tv_name, project.getName())
                .addOnClickListener(R.id.layout_more)
                .addOnClickListener(R.id.layout_share)
                .addOnClickListener(R.id.card_display_photo)
                .addOnClickListener(R.id.iv_project_state)
                .addOnClickListener(R.id.layout_upload);
        // Tags the name view with the project id, so a callback can check whether a recycled
        // holder still shows the same project.
        helper.setTag(R.id.tv_name, project.getProject_id());
        AspectRatioCardView aspectRatioCardView = helper.getView(R.id.card_display_photo);
        // The card spans the screen width, and its height follows the aspect ratio: a width of
        // 1080 px gives about 470 px (1080 / 2.2945206). The same size is used for the preview
        // transform below.
        int width = ScreenUtil.getScreenWidth(mContext);
        aspectRatioCardView.getLayoutParams().width = width;
        aspectRatioCardView.setAspectRatio(2.2945206F);
        // A create time that splits on whitespace into exactly two parts shows only the first
        // part; any other value is shown whole.
        String[] createTimeStr = project.getCreate_time().split("\\s+");
        if (createTimeStr.length == 2) {
            helper.setText(R.id.tv_date, createTimeStr[0]);
        } else {
            helper.setText(R.id.tv_date, project.getCreate_time());
        }

        final ImageView iv_camera = helper.getView(R.id.iv_state1_camera);
        final TextView tv_no_photo = helper.getView(R.id.tv_state1_no_photo);
        final RelativeLayout layout_progress_uploading = helper.getView(R.id.layout_state3_progress_uploading);
        final ProgressBar pb_uploading = helper.getView(R.id.progress_state3_uploading);
        final TextView tv_uploading = helper.getView(R.id.tv_state3_uploading);
        final ImageView iv_logo = helper.getView(R.id.iv_state3_logo);
        final GyroscopeImageView iv_preview = helper.getView(R.id.gyro_state3_preview);
        final ImageView iv_status = helper.getView(R.id.iv_project_state);
        final ImageView iv_displayimage = helper.getView(R.id.iv_state3_local_preview);
        final LinearLayout layout_share = helper.getView(R.id.layout_share);
        final LinearLayout layout_upload = helper.getView(R.id.layout_upload);
        // Holders are recycled, so every state view is reset to hidden here; otherwise a previous
        // project's badge or progress would remain visible.
        iv_camera.setVisibility(View.GONE);
        tv_no_photo.setVisibility(View.GONE);
        layout_progress_uploading.setVisibility(View.GONE);
        pb_uploading.setVisibility(View.GONE);
        tv_uploading.setVisibility(View.GONE);
        iv_logo.setVisibility(View.GONE);
        iv_preview.setVisibility(View.GONE);
        iv_status.setVisibility(View.GONE);
        iv_displayimage.setVisibility(View.GONE);
        layout_share.setVisibility(View.GONE);
        layout_upload.setVisibility(View.GONE);

        // A status 0 or 1020 project whose local display.jpg exists under the hidden "." + id
        // folder is set to 1020 on the model itself. It then shows that image, gets the 1020 badge
        // and upload button, and skips the camera placeholder.
        if (project.getStatus() == 0 || project.getStatus() == 1020) {
            if (StorageManager2.getInstance().getProjectRootDir() != null) {
                File outputFile = new File(StorageManager2.getInstance().getProjectRootDir(), "." + project.getProject_id() + "/display.jpg");
                if (FileUtil.isFileExists(outputFile.getPath())) {
                    project.setStatus(1020);
                    iv_displayimage.setVisibility(View.VISIBLE);
                    LJImageLoader.with(CyclopsAndroidApplication.context).dontAnimate().file(outputFile).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_displayimage);
                }
            }
        }
        // Zero means no status badge is drawn.
        int imgID = 0;
        switch (project.getStatus()) {
            case 0:
                iv_camera.setVisibility(View.VISIBLE);
                tv_no_photo.setVisibility(View.VISIBLE);
                imgID = 0;
                break;
            case 1:
                imgID = R.drawable.project_state_processing;
                loadDisplayImage(project.getProject_id(), iv_displayimage);
                break;
            // Status 4 falls through into the status 5 handling. Its badge is kept if set. Without
            // status permission imgID stays 0, and the check at 354 also needs that permission, so
            // no badge is shown.
            case 4:
                if (PermissionUtil.hasStatusPermission()) {
                    imgID = R.drawable.handlefinish;
                } else {
                    imgID = 0;
                }
                // status 4 shares the preview handling of status 5
            case 5:
                if (PermissionUtil.hasStatusPermission() && imgID == 0) {
                    imgID = R.drawable.project_state_published;
                }
                // Published cards show a gyroscope preview, cropped by GyroscopeBitmapTransform to
                // the card's width and height, when a title picture url is present.
                iv_preview.setVisibility(View.VISIBLE);
                iv_logo.setVisibility(View.VISIBLE);
                if (PermissionUtil.hasOperatePermission()) {
                    layout_share.setVisibility(View.VISIBLE);
                }

                if (project.getWork_info() != null && !TextUtil.isEmpty(project.getWork_info().getTitle_picture_url())) {
                    Glide.with(mContext).load(project.getWork_info().getTitle_picture_url())
                            .apply(RequestOptions.bitmapTransform(new GyroscopeBitmapTransform(width, (int) (width / aspectRatioCardView.getAspectRatio()), project.getWork_info().getTitle_picture_url())))
                            .into(iv_preview);
                }

                break;
            case 2:
                imgID = R.drawable.project_state_process_fail;
                // A failed card still shows the local display image when present and offers upload
                // to users with operate permission.
                if (StorageManager2.getInstance().getProjectRootDir() != null) {
                    File outputFile = new File(StorageManager2.getInstance().getProjectRootDir(), "." + project.getProject_id() + "/display.jpg");
                    if (FileUtil.isFileExists(outputFile.getPath())) {
                        iv_displayimage.setVisibility(View.VISIBLE);
                        LJImageLoader.with(CyclopsAndroidApplication.context).dontAnimate().file(outputFile).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_displayimage);
                    }
                }
                if (PermissionUtil.hasOperatePermission()) {
                    layout_upload.setVisibility(View.VISIBLE);
                }
                break;
            case 1020:
                imgID = R.drawable.project_state_shooting;
                if (PermissionUtil.hasOperatePermission()) {
                    layout_upload.setVisibility(View.VISIBLE);
                }
                break;
            case 1031:
                imgID = R.drawable.project_state_uploading_fail;
                loadDisplayImage(project.getProject_id(), iv_displayimage);
                break;
            // Uploading cards show the last stored progress right away and register a callback so
            // later progress updates only touch this holder's views.
            case 1030:
                if (PermissionUtil.hasStatusPermission()) {
                    imgID = R.drawable.project_state_uploading;
                } else {
                    imgID = 0;
                }
                loadDisplayImage(project.getProject_id(), iv_displayimage);
                layout_progress_uploading.setVisibility(View.VISIBLE);
                pb_uploading.setVisibility(View.VISIBLE);
                tv_uploading.setVisibility(View.VISIBLE);
                pb_uploading.setProgress(project.getUploadProgress());
                this.pendingUploads.put(project.getProject_id(), new UploadCallback() {
                    @Override
                    public void onUploadProgress(String id, int progress) {
                        // Progress is ignored if the holder has since been rebound to another
                        // project, but the model's progress is only updated when it matches.
                        if (id.equals(helper.getView(R.id.tv_name).getTag())) {
                            layout_progress_uploading.setVisibility(View.VISIBLE);
                            pb_uploading.setVisibility(View.VISIBLE);
                            tv_uploading.setVisibility(View.VISIBLE);
                            pb_uploading.setProgress(progress);
                            project.setUploadProgress(progress);
                        }

                    }

                    @Override
                    public void onUploadFinished(boolean isSuccess) {
                        // Success moves the model to status 1 and failure to 1031. Rebinding at
                        // the holder's current position then redraws the card under its new
                        // status.
                        if (isSuccess) {
                            project.setStatus(1);
                        } else {
                            project.setStatus(1031);
                        }

                        ProjectItemAdapter.this.notifyItemChanged(helper.getAdapterPosition());
                    }
                });
                break;
            default:
                imgID = 0;
                break;
        }

        // The badge is 20dp high and keeps the drawable's aspect ratio: if 20dp is 60 px, a 90×30
        // bitmap gets width 180.
        if (imgID != 0) {
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), imgID);
            float ratio = (float) bmp.getWidth() / (float) bmp.getHeight();
            int height = DensityUtil.dip2px(mContext, 20.0F);
            iv_status.getLayoutParams().width = (int) ((float) height * ratio);
            iv_status.getLayoutParams().height = height;
            iv_status.setImageResource(imgID);
            iv_status.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the project's local display.jpg when the project root exists and the file is present;
     * otherwise the view stays hidden from the reset in bindCard.
     */
    private void loadDisplayImage(String id, ImageView iv_displayimage) {
        if (StorageManager2.getInstance().getProjectRootDir() != null) {
            File outputFile = new File(StorageManager2.getInstance().getProjectRootDir(), "." + id + "/display.jpg");
            if (FileUtil.isFileExists(outputFile.getPath())) {
                iv_displayimage.setVisibility(View.VISIBLE);
                LJImageLoader.with(CyclopsAndroidApplication.context).dontAnimate().file(outputFile).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_displayimage);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ProjectEvent message) {
        // Only messages with status 0 are handled; all others are dropped.
        if (message.getStatus() == 0) {
            ProjectModel projectModel = message.getProjectModel();
            List<ProjectModel> data = this.getData();
            switch (message.getType()) {
                case 4:
                    // The loop does not stop at the first match, so every row with the same
                    // project id is rebound.
                    for (int i = 0; i < data.size(); ++i) {
                        if (data.get(i).getProject_id().equals(projectModel.getProject_id())) {
                            this.notifyItemChanged(i);
                        }
                    }
                    break;
                case 26626048:
                    projectModel.getUploadProgress();
                    // With a stored callback, progress updates the views in place. Otherwise the
                    // matching rows are set to 1030 and rebound, and that bind registers a
                    // callback for later events.
                    if (this.pendingUploads.containsKey(projectModel.getProject_id())) {
                        this.pendingUploads.get(projectModel.getProject_id()).onUploadProgress(projectModel.getProject_id(), projectModel.getUploadProgress());
                    } else {
                        for (int i = 0; i < data.size(); ++i) {
                            if (data.get(i).getProject_id().equals(projectModel.getProject_id())) {
                                data.get(i).setStatus(1030);
                                data.get(i).setUploadProgress(projectModel.getUploadProgress());
                                this.notifyItemChanged(i);
                            }
                        }
                    }

                    break;
                case 26626050:
                    // On success the callback switches the model to status 1 and is then removed.
                    // Without a callback, the matching rows are set to status 1 directly.
                    if (this.pendingUploads.containsKey(projectModel.getProject_id())) {
                        this.pendingUploads.get(projectModel.getProject_id()).onUploadFinished(true);
                        this.pendingUploads.remove(projectModel.getProject_id());
                    } else {
                        for (int i = 0; i < data.size(); ++i) {
                            if (data.get(i).getProject_id().equals(projectModel.getProject_id())) {
                                data.get(i).setStatus(1);
                                this.notifyItemChanged(i);
                            }
                        }
                    }
                    break;
                case 26626051:
                    // On failure the callback switches the model to 1031 and is removed. The
                    // failure toast is shown whether or not a callback existed.
                    if (this.pendingUploads.containsKey(projectModel.getProject_id())) {
                        this.pendingUploads.get(projectModel.getProject_id()).onUploadFinished(false);
                        this.pendingUploads.remove(projectModel.getProject_id());
                    }
                    ToastUtils.show("上传失败");
                    break;
                default:
                    break;
            }
        }

    }
}
