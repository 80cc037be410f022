package com.lansaren.android.module;

/**
 * Owner of a {@link ModuleScope} (an activity or fragment). Java, so that Kotlin implementers
 * override {@code getModuleScope()} while Kotlin callers read {@code owner.moduleScope}.
 */
public interface ModuleScopeOwner {
    ModuleScope getModuleScope();
}
