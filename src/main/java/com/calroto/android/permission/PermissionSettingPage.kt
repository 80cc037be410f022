/*
 * Opens a settings screen for this app's permissions and returns the request code under which the
 * result will arrive. getPermissionIntent picks a vendor screen by manufacturer. It probes each
 * candidate with hasActivity and moves to the next when one does not resolve. If the final choice
 * still does not resolve, it returns the standard app details intent. navigate starts the chosen
 * intent for result and falls back to that details intent if the start throws.
 */
package com.calroto.android.permission

internal class PermissionSettingPage(val activity: android.app.Activity, val requestCode: Int) :
    com.calroto.android.permission.SettingPage() {

    override fun navigate(): Int {
        val intent = getPermissionIntent(activity)
        try {
            // The start can still throw after the resolve check, for example for a screen that
            // cannot be launched from outside. The catch then opens the details page with the same
            // request code.
            activity.startActivityForResult(intent, requestCode)
        } catch (exception: Exception) {
            val detailsIntent = getDetailsIntent(activity)
            activity.startActivityForResult(detailsIntent, requestCode)
        }
        // This is the code passed in, so callers match it in onActivityResult.
        return requestCode
    }

    companion object {

        /**
         * Read once on first use of the companion and lowercased so the contains checks below
         * ignore case; for example, Xiaomi becomes xiaomi.
         */
        private val manufacturer: String =
            android.os.Build.MANUFACTURER.lowercase(java.util.Locale.getDefault())

        private fun getPermissionIntent(context: android.content.Context): android.content.Intent {
            val intent = android.content.Intent()
            // The package name goes under several extra keys and also into a package: data Uri, so
            // whichever one a target screen reads, it finds it.
            intent.putExtra("extra_pkgname", context.packageName)
            intent.putExtra("packagename", context.packageName)
            intent.putExtra("packageName", context.packageName)
            intent.putExtra("pkg", context.packageName)
            intent.data =
                android.net.Uri.fromParts("package", context.packageName, null as String?)

            when {
                manufacturer.contains("xiaomi") -> {
                    intent.setClassName(
                        "com.miui.securitycenter",
                        "com.miui.appmanager.ApplicationsDetailsActivity"
                    )

                    // setClassName overwrites the component, so each fallback replaces the
                    // previous candidate only when that candidate resolves to no activity.
                    if (!hasActivity(context, intent)) {
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                        )
                    }

                    if (!hasActivity(context, intent)) {
                        intent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity"
                        )
                    }
                }
                manufacturer.contains("oppo") -> {
                    intent.setClassName(
                        "com.coloros.securitypermission",
                        "com.coloros.securitypermission.permission.PermissionGroupsActivity"
                    )

                    if (!hasActivity(context, intent)) {
                        intent.setClassName(
                            "com.android.permissioncontroller",
                            "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"
                        )
                    }
                }
                else -> {
                    intent.setClassName(
                        "com.android.permissioncontroller",
                        "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"
                    )
                }
            }
            val activityFound = hasActivity(context, intent)
            "defaultApi2 hasActivity = $activityFound"
            if (!activityFound) {
                return getDetailsIntent(
                    context
                )
            }
            return intent
        }


        private fun getDetailsIntent(context: android.content.Context): android.content.Intent {
            val localIntent = android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            localIntent.data =  android.net.Uri.fromParts("package", context.packageName, null as String?)
            return localIntent
        }

        private fun hasActivity(
            context: android.content.Context,
            target: android.content.Intent
        ): Boolean {
            // True when the package manager finds at least one activity for the intent among
            // default-category matches. Zero means the candidate is skipped.
            return context.packageManager.queryIntentActivities(
                target,
                android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
            ).size > 0
        }
    }
}
