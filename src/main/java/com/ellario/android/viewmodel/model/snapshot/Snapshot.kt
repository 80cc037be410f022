/*
 * Base class for snapshots, and its onlyStateSnapshot flag starts false.
 */
package com.ellario.android.viewmodel.model.snapshot

open class Snapshot {
    var onlyStateSnapshot: Boolean = false // 是否只是状态恢复
}
