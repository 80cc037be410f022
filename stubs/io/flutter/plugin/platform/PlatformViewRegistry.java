/* Stand-in for the Flutter embedding (io.flutter, not served by any registry): only the members the app calls; no Dart VM runs. */
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);

    /** Stand-in: the engine's registry; Dart would look the factory up by view type to create the view. */
    class Impl implements PlatformViewRegistry {
        private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            if (viewFactories.containsKey(viewTypeId)) {
                return false;
            }
            viewFactories.put(viewTypeId, factory);
            return true;
        }

        public PlatformViewFactory getFactory(String viewTypeId) {
            return viewFactories.get(viewTypeId);
        }
    }
}
