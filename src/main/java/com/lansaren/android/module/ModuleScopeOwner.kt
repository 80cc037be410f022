package com.lansaren.android.module

/**
 * Declares no members and is only a marker type.
 */
interface ModuleScopeOwner
