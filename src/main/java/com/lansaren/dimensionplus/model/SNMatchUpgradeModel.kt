/*
 * Carries the upgrade decision for a device serial number: an optional force flag, a description
 * text and the matched firmware packages, compared by value.
 */
package com.lansaren.dimensionplus.model

/**
 *  匹配设备SN的升级模型
 */
class SNMatchUpgradeModel(
    val forceUpgrade: Boolean? = null,  // 是否强制升级
    val description: String? = null,
    val packages: List<ServerFirmwareVersionModel.FirmwareModel> = emptyList()
) {
    /**
     * Equal only when the force flag, description and package lists all match; FirmwareModel does
     * not override equals, so list elements match by identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SNMatchUpgradeModel) return false

        if (forceUpgrade != other.forceUpgrade) return false
        if (description != other.description) return false
        if (packages != other.packages) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field hashes as 0 through Kotlin's nullable hashCode extension, which keeps this
        // consistent with equals.
        var result = forceUpgrade.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + packages.hashCode()
        return result
    }

    override fun toString(): String {
        return "SNMatchUpgradeModel(forceUpgrade=$forceUpgrade, description=$description, packages=$packages)"
    }
}
