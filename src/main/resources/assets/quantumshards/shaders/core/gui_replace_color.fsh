#version 330

in vec4 vertexColor;

out vec4 fragColor;

// An unblended element replaces whatever it draws, as the game's gui shader draws it.
void main() {
    if (vertexColor.a == 0.0) {
        discard;
    }
    fragColor = vertexColor;
}
