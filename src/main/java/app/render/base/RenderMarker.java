/*
 * Declares an empty public class that adds no fields or methods.
 */
package app.render.base;

public class RenderMarker {
}
