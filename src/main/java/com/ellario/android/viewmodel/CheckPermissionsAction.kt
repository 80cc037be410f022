/*
 * Callable action that, when invoked, publishes a permission flag fixed at construction to the
 * view model's permission-check result.
 */
package com.ellario.android.viewmodel

internal class CheckPermissionsAction(
    private val viewModel: RtkViewModel,
    private val hasPermissions: Boolean
) : () -> Unit {
    override fun invoke() {
        viewModel._permissionCheckResult.value = hasPermissions
    }
}
