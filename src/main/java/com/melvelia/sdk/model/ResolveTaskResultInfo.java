/*
 * Mutable result tree: a list of per-task records, each with an id, a type, an int status and
 * cost, begin and end times, and a list of ResFileEntry records. toString recurses through both
 * list levels by way of each element's toString.
 */
package com.melvelia.sdk.model;

import java.util.List;

public final class ResolveTaskResultInfo {

	public List<ResolveTaskQueryInfo> resolveTaskQueryInfos;

	/**
	 * Shares its simple name with the Parcelable top-level ResolveTaskQueryInfo in the same
	 * package. Inside this file the name means the nested class, so code elsewhere must import or
	 * qualify the one it wants.
	 */
	public static class ResolveTaskQueryInfo {
		public String taskId;
		public String taskType;
		public int taskStatus;
		public int taskCost;
		public long beginTime;
		public long endTime;

		/**
		 * Null until assigned, and it may also be empty for a task with no files.
		 */
		public List<ResFileEntry> resFileEntrys;

		/**
		 * Three strings per result file, with no parsing or validation here.
		 */
		public static class ResFileEntry {
			public String fileId;
			public String fileType;
			public String fileFormat;

			@Override
			public String toString() {
				return "ResFileEntry{" +
						"fileId='" + fileId + '\'' +
						", fileType='" + fileType + '\'' +
						", fileFormat='" + fileFormat + '\'' +
						'}';
			}
		}

		@Override
		public String toString() {
			return "ResolveTaskQueryInfo{" +
					"taskId='" + taskId + '\'' +
					", taskType='" + taskType + '\'' +
					", taskStatus=" + taskStatus +
					", taskCost=" + taskCost +
					", beginTime=" + beginTime +
					", endTime=" + endTime +
					", resFileEntrys=" + resFileEntrys +
					'}';
		}
	}

	@Override
	public String toString() {
		return "ResolveTaskResultInfo{" +
				"resolveTaskQueryInfos=" + resolveTaskQueryInfos +
				'}';
	}
}
