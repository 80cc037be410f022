/*
 * Exposes a World as a Kotlin Function0: every invoke forwards to the world's onRotateEvent and
 * then returns null.
 */
package app.render.world.callback;

import com.lansaren.android.render.framework.World;

import kotlin.jvm.functions.Function0;

public final class RotateChangeUnitCallback implements Function0 {

  public final World world;

  public RotateChangeUnitCallback(World world) {
    this.world = world;
  }

  @Override
  public final Object invoke() {
    world.onRotateEvent();
    return null;
  }
}
