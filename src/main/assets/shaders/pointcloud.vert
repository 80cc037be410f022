// Point cloud points: position and an integer 0..255 RGB colour per point.
attribute vec3 aPosition;
attribute vec3 aColor;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform float uScale;        // camera zoom
uniform float uPointScale;   // point size factor, 1 = normal
uniform float uSelected;     // 1.5 when the cloud is touched, else 0.5
uniform int uDisplayModel;   // 3 when the cloud is drawn dimmed
uniform int dimension;       // 2 in the 2D view
varying vec4 vColor;

void main() {
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(aPosition, 1.0);
    // Points grow a little as the camera comes closer (a smaller zoom).
    float size = 3.0 * uPointScale * clamp(20.0 / max(uScale, 1.0), 0.6, 2.5);
    if (dimension == 2) {
        size = size * 0.8;
    }
    gl_PointSize = size;
    vec3 rgb = aColor / 255.0;
    if (uSelected > 1.0) {
        rgb = mix(rgb, vec3(0.17, 0.33, 0.97), 0.35);
    }
    vColor = vec4(rgb, uDisplayModel == 3 ? 0.3 : 1.0);
}
