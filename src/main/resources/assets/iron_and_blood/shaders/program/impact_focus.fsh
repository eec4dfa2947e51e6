#version 150

uniform sampler2D DiffuseSampler;
uniform float intensity;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Radial blur toward the screen centre, stronger with intensity (0 leaves the image as it is).
    vec2 toCentre = vec2(0.5) - texCoord;
    float strength = clamp(intensity, 0.0, 1.0) * 0.08;
    vec3 color = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        color += texture(DiffuseSampler, texCoord + toCentre * strength * float(i) / 7.0).rgb;
    }
    fragColor = vec4(color / 8.0, 1.0);
}
