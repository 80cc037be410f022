// InfiniteLineShader's grid lines, spaced `scale` apart and kept centred on the camera centre
// (centerX, centerY are the negated camera centre x and z).
attribute vec3 aPosition;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform float centerX;
uniform float centerY;
uniform float scale;
varying vec2 vGrid;

void main() {
    // Snap the grid origin to a multiple of the spacing so lines don't slide with the camera.
    vec2 origin = floor(vec2(-centerX, -centerY) / scale) * scale;
    vec3 p = vec3(aPosition.x * scale + origin.x, aPosition.y * scale + origin.y, aPosition.z);
    vGrid = p.xy / scale;
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(p, 1.0);
}
