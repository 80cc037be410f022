// Every fifth line is solid; the others take deltaScale as their opacity, so they fade in and
// out between two spacings.
precision mediump float;
uniform vec4 uColor;
uniform float deltaScale;
varying vec2 vGrid;

void main() {
    // The coordinate that is whole along this line tells which line it is.
    float fx = abs(fract(vGrid.x + 0.5) - 0.5);
    float fy = abs(fract(vGrid.y + 0.5) - 0.5);
    float line = fy < fx ? vGrid.y : vGrid.x;
    float major = abs(mod(floor(line + 0.5), 5.0)) < 0.5 ? 1.0 : 0.0;
    gl_FragColor = vec4(uColor.rgb, uColor.a * max(major, 1.0 - deltaScale));
}
