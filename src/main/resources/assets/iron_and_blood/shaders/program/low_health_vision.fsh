#version 150

uniform sampler2D DiffuseSampler;
uniform float desaturation;
uniform float blurRadius;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

void main() {
    // 5x5 box blur whose taps spread out to blurRadius pixels.
    vec2 spread = oneTexel * max(blurRadius, 0.0) * 0.5;
    vec3 color = vec3(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            color += texture(DiffuseSampler, texCoord + vec2(x, y) * spread).rgb;
        }
    }
    color /= 25.0;
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    fragColor = vec4(mix(color, vec3(grey), clamp(desaturation, 0.0, 1.0)), 1.0);
}
