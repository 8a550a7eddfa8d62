#version 330

uniform sampler2D Sampler0;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// A blended element hides what is behind it only where it is fully opaque.
void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor;
    if (color.a < 1.0) {
        discard;
    }
    fragColor = color;
}
