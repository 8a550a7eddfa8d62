// Stand-in for Minecraft's ProblemReporter (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

/** Receives problems met while reading or writing saved values, such as a field that did not decode. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
