/*
 * Adapts a World to a Kotlin no-argument function: each invoke calls the world's onEditEvent and
 * then returns null to its caller.
 */
package app.render.world.callback;

import com.lansaren.android.render.framework.World;

import kotlin.jvm.functions.Function0;

public final class EditChangeUnitCallback implements Function0 {

    public final World world;

    public EditChangeUnitCallback(World world) {
        this.world = world;
    }

    @Override
    public final Object invoke() {
        world.onEditEvent();
        return null;
    }
}
