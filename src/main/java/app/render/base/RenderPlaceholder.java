/*
 * Declares an empty, non-final public class with no members of its own.
 */
package app.render.base;

public class RenderPlaceholder {
}
