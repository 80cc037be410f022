/*
 * Holds either a created-project model or an RsException; both default to null, so a result may
 * carry neither, one or both.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.ProjectCreateModel
import com.lansaren.android.model.RsException

/**
 * 项目创建结果
 */
    class ProjectCreateResult(
        val projectCreateModel: ProjectCreateModel? = null,
        val rsException: RsException? = null
    ) {
        /**
         * Equality compares both nullable fields, so two results whose fields are both null are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ProjectCreateResult) return false

            if (projectCreateModel != other.projectCreateModel) return false
            if (rsException != other.rsException) return false

            return true
        }

        /**
         * A null field contributes 0, so a result with both fields null hashes to 0 * 31 + 0 = 0.
         */
        override fun hashCode(): Int {
            var result = projectCreateModel?.hashCode() ?: 0
            result = 31 * result + (rsException?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ProjectCreateResult(projectCreateModel=$projectCreateModel, rsException=$rsException)"
        }
    }
