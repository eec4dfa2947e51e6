#version 150

uniform sampler2D DiffuseSampler;
uniform float desaturation;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    float grey = dot(color, vec3(0.299, 0.587, 0.114));
    fragColor = vec4(mix(color, vec3(grey), clamp(desaturation, 0.0, 1.0)), 1.0);
}
