// Round points in their colour, with the cloud's alpha.
precision mediump float;
uniform float uAlpha;
varying vec4 vColor;

void main() {
    if (length(gl_PointCoord - vec2(0.5)) > 0.5) {
        discard;
    }
    gl_FragColor = vec4(vColor.rgb, vColor.a * uAlpha);
}
