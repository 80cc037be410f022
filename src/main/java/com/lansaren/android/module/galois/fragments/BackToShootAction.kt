package com.lansaren.android.module.galois.fragments

class BackToShootAction(private val fragment: FloorAlignFragGalois) : ()->Unit{
    override fun invoke() {
        // Passes true, as RestoreFloorAction and DeleteScanAction do.
        fragment.backToShoot(true)
    }
}
