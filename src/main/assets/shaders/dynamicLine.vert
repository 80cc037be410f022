// A trajectory line. Each vertex is a vec4: xyz, and w, read here as its index along the line.
attribute vec4 aPosition;
uniform mat4 uProjectionMatrix;
uniform mat4 uViewMatrix;
uniform mat4 uModelMatrix;
uniform int uFloorClipEnabled;
uniform float uFloorClipBottomY;
uniform float uFloorClipTopY;
varying float vIndex;
varying float vHidden;

void main() {
    gl_Position = uProjectionMatrix * uViewMatrix * uModelMatrix * vec4(aPosition.xyz, 1.0);
    vIndex = aPosition.w;
    vHidden = (uFloorClipEnabled == 1 && (aPosition.y < uFloorClipBottomY || aPosition.y > uFloorClipTopY)) ? 1.0 : 0.0;
}
