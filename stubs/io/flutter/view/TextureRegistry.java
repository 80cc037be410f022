/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.view;

import android.graphics.SurfaceTexture;
import java.util.concurrent.atomic.AtomicLong;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }

    /** Stand-in: hands out detached SurfaceTextures with increasing ids; nothing composites them. */
    class Impl implements TextureRegistry {
        private final AtomicLong nextTextureId = new AtomicLong(0L);

        @Override
        public SurfaceTextureEntry createSurfaceTexture() {
            final SurfaceTexture texture = new SurfaceTexture(0);
            texture.detachFromGLContext();
            final long id = nextTextureId.getAndIncrement();
            return new SurfaceTextureEntry() {
                private boolean released;

                @Override
                public SurfaceTexture surfaceTexture() {
                    return texture;
                }

                @Override
                public long id() {
                    return id;
                }

                @Override
                public void release() {
                    if (!released) {
                        released = true;
                        texture.release();
                    }
                }
            };
        }
    }
}
