/*
 * Declares an empty AWS configuration type with no members.
 */
package com.lansaren.android.filetransfer.aws;

public class AwsConfig {
}
