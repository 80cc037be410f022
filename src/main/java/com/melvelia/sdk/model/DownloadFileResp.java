/*
 * Mutable result of a file download, holding type and id strings, three int size counters and the
 * raw bytes.
 */
package com.melvelia.sdk.model;

import java.util.Arrays;

public class DownloadFileResp {
	public String fileType;
	public String fileId;
	public int    fileLength;
	public int    downloadSize;
	public int    dataLen;
	public byte[] data;

	@Override
	public String toString() {
		// Arrays.toString prints every byte, so the output grows with data, and a null array
		// prints null.
		return "DownloadFileResp{" +
				"fileType='" + fileType + '\'' +
				", fileId='" + fileId + '\'' +
				", fileLength=" + fileLength +
				", downloadSize=" + downloadSize +
				", dataLen=" + dataLen +
				", data=" + Arrays.toString(data) +
				'}';
	}
}
