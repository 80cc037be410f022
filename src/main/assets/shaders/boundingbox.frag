// Bounding box edges in a light blue.
precision mediump float;

void main() {
    gl_FragColor = vec4(0.17, 0.33, 0.97, 0.8);
}
