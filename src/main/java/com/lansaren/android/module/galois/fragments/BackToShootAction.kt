package com.lansaren.android.module.galois.fragments

class BackToShootAction(private val fragment: FloorAlignFragGalois) : ()->Unit{
    override fun invoke() {
        // Passes true, as RestoreFloorAction and FloorAlignDeleteScanAction do.
        fragment.backToShoot(true)
    }
}
