// Grid lines in uColor. On the dark theme the lines fade as the camera zooms out (scale grows).
precision mediump float;
uniform vec4 uColor;
uniform float scale;
uniform int isBlackTheme;

void main() {
    float alpha = uColor.a;
    if (isBlackTheme == 1) {
        alpha = uColor.a * clamp(40.0 / max(scale, 1.0), 0.3, 1.0);
    }
    gl_FragColor = vec4(uColor.rgb, alpha);
}
