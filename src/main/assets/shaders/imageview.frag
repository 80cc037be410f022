// Samples the texture and applies the alpha. A premultiplied texture has its colour scaled too.
precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform int uIsPremultiplied;
varying vec2 vCoordinate;

void main() {
    vec4 color = texture2D(uTexture, vCoordinate);
    if (uIsPremultiplied == 1) {
        gl_FragColor = color * uAlpha;
    } else {
        gl_FragColor = vec4(color.rgb, color.a * uAlpha);
    }
}
