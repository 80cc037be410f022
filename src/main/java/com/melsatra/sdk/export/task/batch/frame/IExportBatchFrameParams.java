package com.melsatra.sdk.export.task.batch.frame;

/**
 * Settings read by a batch cover-frame export. The low-bitrate preference only matters when such a
 * URL exists; SimpleExportBatchFrameParams supplies default values.
 */
public interface IExportBatchFrameParams {

    /**
     * 封面类型
     *
     * @return 封面类型
     */
    int getFrameType();

    /**
     * 设置封面类型
     *
     * @param frameType 封面类型
     */
    void setFrameType(int frameType);

    /**
     * 如果存在低码率 URL，是否优先导出该地址
     *
     * @return 是否优先使用低码率 URL
     */
    boolean isUseLrvUrlsIfAvailable();

    /**
     * 如果存在低码率 URL，是否优先导出该地址
     *
     * @param useLrvUrlsIfAvailable 是否优先使用低码率 URL
     */
    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);

    /**
     * 是否使用软件解码器
     *
     * @return 是否使用软件解码器
     */
    boolean isUseSoftwareDecoder();

    /**
     * 设置是否使用软件解码器
     *
     * @param useSoftwareDecoder 是否使用软件解码器
     */
    void setUseSoftwareDecoder(boolean useSoftwareDecoder);
}
