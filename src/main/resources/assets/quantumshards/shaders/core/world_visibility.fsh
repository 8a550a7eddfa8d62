#version 330

// Sampler0 is the GUI depth of the frame: a probe fragment under drawn GUI (depth above the cleared 0) is hidden.
uniform sampler2D Sampler0;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    if (texelFetch(Sampler0, ivec2(gl_FragCoord.xy), 0).r > 0.0) {
        discard;
    }
    fragColor = vertexColor;
}
