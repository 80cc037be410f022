// The current-location marker: one point at the model's origin.
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform float utime;
varying float vPulse;

void main() {
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(0.0, 0.0, 0.0, 1.0);
    // utime runs 0..125 over ten seconds; the halo grows and fades once per 2π.
    vPulse = fract(utime / 6.2831853);
    gl_PointSize = 96.0;
}
