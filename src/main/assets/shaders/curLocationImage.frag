// The dot (uTexture1) over a halo (uTexture2) that grows and fades.
precision mediump float;
uniform sampler2D uTexture1;
uniform sampler2D uTexture2;
varying float vPulse;

void main() {
    vec2 c = gl_PointCoord - vec2(0.5);
    // The halo is sampled scaled by the pulse, so it spreads from the centre outwards.
    float haloScale = 0.3 + 0.7 * vPulse;
    vec2 haloCoord = c / haloScale + vec2(0.5);
    vec4 halo = vec4(0.0);
    if (haloCoord.x >= 0.0 && haloCoord.x <= 1.0 && haloCoord.y >= 0.0 && haloCoord.y <= 1.0) {
        halo = texture2D(uTexture2, haloCoord);
        halo.a *= 1.0 - vPulse;
    }
    // The dot fills the middle half of the sprite.
    vec2 dotCoord = c * 2.0 + vec2(0.5);
    vec4 marker = vec4(0.0);
    if (dotCoord.x >= 0.0 && dotCoord.x <= 1.0 && dotCoord.y >= 0.0 && dotCoord.y <= 1.0) {
        marker = texture2D(uTexture1, dotCoord);
    }
    gl_FragColor = mix(halo, marker, marker.a);
}
