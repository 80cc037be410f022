#version 300 es
// A single triangle that covers the screen; positions come from the vertex index, so no vertex
// buffer is bound.
out vec2 vCoordinate;

void main() {
    vec2 p = vec2(float((gl_VertexID << 1) & 2), float(gl_VertexID & 2));
    vCoordinate = p;
    gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
}
