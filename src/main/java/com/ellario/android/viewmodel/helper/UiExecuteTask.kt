/*
 * Wraps a lambda as a callable object that runs it when invoked.
 */
package com.ellario.android.viewmodel.helper

class UiExecuteTask(
    private val task: () -> Unit
) : () -> Unit {
    override fun invoke() {
        task()
    }
}
