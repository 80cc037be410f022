// One textured sprite per marker position.
attribute vec3 aPosition;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform float utime;

void main() {
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(aPosition, 1.0);
    // The sprite pulses gently: utime runs 0..31.4 and wraps, so sin completes five cycles.
    gl_PointSize = 48.0 + 6.0 * sin(utime);
}
