#version 330

in vec4 vertexColor;

out vec4 fragColor;

// A blended element hides what is behind it only where it is fully opaque.
void main() {
    if (vertexColor.a < 1.0) {
        discard;
    }
    fragColor = vertexColor;
}
