/*
 * Declares a public class with no fields, methods or declared constructor.
 */
package app.render.base;

public class RenderStub {
}
