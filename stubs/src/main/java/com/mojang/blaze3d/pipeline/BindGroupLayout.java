// Stand-in for Minecraft's BindGroupLayout (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.pipeline;

import java.util.List;

// A named group of resource bindings (uniform blocks and samplers) a pipeline uses.
public record BindGroupLayout(String name, List<String> bindings) {
}
