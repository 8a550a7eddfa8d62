// Stand-in for Minecraft's InteractionResult (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world;

public sealed interface InteractionResult permits InteractionResult.Success, InteractionResult.Pass,
        InteractionResult.Fail, InteractionResult.TryEmptyHandInteraction {
    /** Succeeded; the client swings the arm. */
    Success SUCCESS = new Success(SwingSource.CLIENT);
    /** Succeeded; the server swings the arm. */
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    /** Succeeded without a swing. */
    Success CONSUME = new Success(SwingSource.NONE);
    Pass PASS = new Pass();
    Fail FAIL = new Fail();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    enum SwingSource {
        NONE,
        CLIENT,
        SERVER
    }

    record Success(SwingSource swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Pass() implements InteractionResult {
    }

    record Fail() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
