/*
 * Wraps a World as a Kotlin no-argument function, so that each invoke runs the world's
 * onPressEvent once and returns null.
 */
package app.render.world.callback;

import com.lansaren.android.render.framework.World;

import kotlin.jvm.functions.Function0;

public final class PressChangeUnitCallback implements Function0 {

    public final World world;

    public PressChangeUnitCallback(World world) {
        this.world = world;
    }

    @Override
    public final Object invoke() {
        world.onPressEvent();
        return null;
    }
}
