/*
 * Extends the raw BaseResultModel with errmsg and retcode fields, so the inherited data field is
 * typed as Object.
 */
package com.lansaren.dimensionplus.model;

public class UploadFileModel extends BaseResultModel{
    public String errmsg;
    public int retcode;

}
