// Textured quad or sphere: position through model, view and projection; texture coordinate as is.
attribute vec3 aPosition;
attribute vec2 aCoordinate;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
varying vec2 vCoordinate;

void main() {
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(aPosition, 1.0);
    vCoordinate = aCoordinate;
}
