#version 300 es
// Eye-dome lighting: darkens each pixel by how much nearer its neighbours are, which outlines the
// shapes of a point cloud. uTexture holds the colour, uDeptexture the depth written by the scene
// in its red channel (0 where nothing was drawn). With edlfactor 0 the colour passes unchanged.
precision highp float;
uniform sampler2D uTexture;
uniform sampler2D uDeptexture;
uniform float edlfactor;
in vec2 vCoordinate;
out vec4 fragColor;

float logDepth(vec2 uv) {
    float d = texture(uDeptexture, uv).r;
    return d > 0.0 ? log2(d) : 0.0;
}

void main() {
    vec4 color = texture(uTexture, vCoordinate);
    if (edlfactor <= 0.0) {
        fragColor = color;
        return;
    }
    vec2 texel = 1.0 / vec2(textureSize(uDeptexture, 0));
    float center = logDepth(vCoordinate);
    if (center == 0.0) {
        fragColor = color;
        return;
    }
    float response = 0.0;
    response += max(0.0, center - logDepth(vCoordinate + vec2(texel.x, 0.0)));
    response += max(0.0, center - logDepth(vCoordinate - vec2(texel.x, 0.0)));
    response += max(0.0, center - logDepth(vCoordinate + vec2(0.0, texel.y)));
    response += max(0.0, center - logDepth(vCoordinate - vec2(0.0, texel.y)));
    float shade = exp(-response * 300.0 * edlfactor);
    fragColor = vec4(color.rgb * shade, color.a);
}
