// Stand-in for the app packer's runtime class (sulpnoisnemid.eeslaer.moc.StubApp). The packer's
// native library, which registers the native methods of packed classes, is not part of this
// build, so the hooks below do nothing; a packed class's native methods then stay unlinked.
package sulpnoisnemid.eeslaer.moc;

public final class StubApp {

    private StubApp() {
    }

    /**
     * Called from a packed class's static initializer with its id, to register its natives.
     */
    public static void interface11(int classId) {
    }

    /**
     * Hands a permission request result to the packer.
     */
    public static void interface22(int requestCode, String[] permissions, int[] grantResults) {
    }
}
