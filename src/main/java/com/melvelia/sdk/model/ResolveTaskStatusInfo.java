/*
 * Mutable list of task id and int status pairs, a lighter form than the per-task records in
 * ResolveTaskResultInfo.
 */
package com.melvelia.sdk.model;

import java.util.List;

public final class ResolveTaskStatusInfo {
	/**
	 * Null until assigned, and toString prints each entry through the nested class's toString.
	 */
	public List<ResolveTaskQueryStatus> resolveTaskQueryStatuses;

	public static class ResolveTaskQueryStatus {
		public String taskId;
		public int taskStatus;

		@Override
		public String toString() {
			return "ResolveTaskStatusInfo{" +
					"taskId='" + taskId + '\'' +
					", taskStatus=" + taskStatus +
					'}';
		}
	}

	@Override
	public String toString() {
		return "ResolveTaskStatusInfo{" +
				"resolveTaskQueryStatuses=" + resolveTaskQueryStatuses +
				'}';
	}
}
