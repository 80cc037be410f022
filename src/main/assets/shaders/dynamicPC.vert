// Streamed point cloud: position and an RGBA byte colour per point (normalized to 0..1).
attribute vec3 aPosition;
attribute vec4 aColor;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform float uPointSize;    // base size in pixels
uniform float uPointScale;   // size factor from the density settings
uniform float vertexScale;   // scales positions about (centX, centY)
uniform float centX;
uniform float centY;
uniform float renderYmin;    // points outside renderYmin..renderYmax are hidden
uniform float renderYmax;
uniform int uFloorClipEnabled;
uniform float uFloorClipBottomY;
uniform float uFloorClipTopY;
varying vec4 vColor;
varying float vHidden;

void main() {
    vec3 p = aPosition;
    p.x = centX + (p.x - centX) * vertexScale;
    p.y = centY + (p.y - centY) * vertexScale;
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(p, 1.0);
    gl_PointSize = max(1.0, uPointSize * uPointScale);
    float hidden = (aPosition.y < renderYmin || aPosition.y > renderYmax) ? 1.0 : 0.0;
    if (uFloorClipEnabled == 1 && (aPosition.y < uFloorClipBottomY || aPosition.y > uFloorClipTopY)) {
        hidden = 1.0;
    }
    vHidden = hidden;
    vColor = aColor;
}
