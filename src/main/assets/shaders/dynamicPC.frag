// Points with their colour; blendFactor sets how opaque they are.
precision mediump float;
uniform float blendFactor;
varying vec4 vColor;
varying float vHidden;

void main() {
    if (vHidden > 0.5) {
        discard;
    }
    gl_FragColor = vec4(vColor.rgb, clamp(blendFactor, 0.0, 1.0));
}
