/*
 * Holds the settings for reaching an OSS service: the endpoint, callback and STS server addresses,
 * the bucket name and the access key pair. It also holds distinct integer codes for transfer
 * results and two request codes. Every field has a default, so a bare OssConfig() is complete, and
 * any field can be overridden by name.
 */
package com.lansaren.android.filetransfer.oss

import androidx.annotation.Keep

@Keep
data class OssConfig(

    //设置访问OSS信息
    val OSS_ENDPOINT: String = "https://oss-cn-hangzhou.aliyuncs.com",  //设置OSS Endpoint
    val OSS_CALLBACK_URL: String = "https://oss-demo.aliyuncs.com:23450", //设置Callback的URL地址

    //设置STS信息(如需使用STS授权鉴权方式访问 需要填入以下信息)
    val STS_SERVER_URL: String = "http://****/sts/getsts",  //设置您的获取sts服务器地址

    //其他信息
    val BUCKET_NAME: String = "yourBucketName",   //设置您的bucketName
    val OSS_ACCESS_KEY_ID: String = "yourAccessKeyId",     //设置您的AK
    val OSS_ACCESS_KEY_SECRET: String = "yourAccessKeySecret",   //设置您的SK

    val DOWNLOAD_SUC: Int = 1,
    val DOWNLOAD_Fail: Int = 2,
    val UPLOAD_SUC: Int = 3,
    val UPLOAD_Fail: Int = 4,
    val UPLOAD_PROGRESS: Int = 5,
    val LIST_SUC: Int = 6,
    val HEAD_SUC: Int = 7,
    val RESUMABLE_SUC: Int = 8,  //断点上传
    val SIGN_SUC: Int = 9,  //访问鉴权
    val BUCKET_SUC: Int = 10,  //存储空间指定确定
    val GET_STS_SUC: Int = 11,  //获取sts
    val MULTIPART_SUC: Int = 12,  //分片上传
    val STS_TOKEN_SUC: Int = 13, //通过sts访问
    val FAIL: Int = 9999,

    // 请求码
    val REQUESTCODE_AUTH: Int = 10111,
    val REQUESTCODE_LOCALPHOTOS: Int = 10112

)
