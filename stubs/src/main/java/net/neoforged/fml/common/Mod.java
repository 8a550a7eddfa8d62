// Stand-in for NeoForge's @Mod annotation (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks a mod's entry class; value is the mod id. The loader constructs it, passing the mod event bus.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
