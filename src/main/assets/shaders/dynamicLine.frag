// The line runs from pale to full blue along its length, with a band moving along it over time.
precision mediump float;
uniform float allCount;
uniform float utime;
uniform float mapScale;
varying float vIndex;
varying float vHidden;

void main() {
    if (vHidden > 0.5) {
        discard;
    }
    float t = allCount > 1.0 ? vIndex / allCount : 1.0;
    float band = 0.5 + 0.5 * sin(vIndex * 0.2 - utime);
    vec3 color = mix(vec3(0.6, 0.7, 1.0), vec3(0.17, 0.33, 0.97), t);
    gl_FragColor = vec4(color, 0.6 + 0.4 * band);
}
