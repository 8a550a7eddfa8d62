/*
 * Maps a slot locator from an inventory visibility payload back to a live server menu slot,
 * together with its slot key, group key and inventory location. Each player keeps a set of
 * recently seen menus, keyed by container id and held weakly, so a locator can still resolve for a
 * short time after that menu stops being open. menuOpened records menus, resolve expires old
 * entries and then looks one up, and clear drops the players of a given server.
 */
package net.calnemex.quantumshards.logic;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

final class QuantumInventoryMenuResolver {
	/**
	 * A remembered menu stays resolvable while no more than this many game ticks have passed since
	 * its last use. For example, a menu last used at tick 100 still resolves at tick 120 but is
	 * dropped at tick 121, because 21 is greater than 20.
	 */
	private static final long SESSION_LIFETIME_TICKS = 20;
	/**
	 * Weak keys let a player's entry go once the player object is no longer referenced elsewhere.
	 */
	private static final Map<ServerPlayer, Sessions> SESSIONS = new WeakHashMap<>();

	private QuantumInventoryMenuResolver() {
	}

	static void menuOpened(ServerPlayer player, AbstractContainerMenu menu) {
		SESSIONS.computeIfAbsent(player, ignored -> new Sessions())
				.remember(menu, player.level().getGameTime());
	}

	static void clear(MinecraftServer server) {
		SESSIONS.keySet().removeIf(player -> player.level().getServer() == server);
	}

	static Optional<MenuSlot> resolve(ServerPlayer player, InventoryVisibilityPayload.SlotLocator locator) {
		long tick = player.level().getGameTime();
		Sessions sessions = SESSIONS.computeIfAbsent(player, ignored -> new Sessions());
		// Expiring first stops old container ids that are never looked up again from piling up.
		sessions.expire(tick);
		AbstractContainerMenu menu = menu(player, locator.containerId(), sessions, tick);
		// An unknown, expired or collected menu, or a slot index past the end of the slot list,
		// gives an empty result.
		if (menu == null || locator.menuSlot() >= menu.slots.size()) {
			return Optional.empty();
		}
		var slot = menu.getSlot(locator.menuSlot());
		var group = QuantumShardContainerSlots.group(slot);
		return Optional.of(new MenuSlot(slot, QuantumShardContainerSlots.key(slot), group,
				QuantumShardInventoryLocation.from(player, menu, group)));
	}

	private static AbstractContainerMenu menu(ServerPlayer player, int containerId, Sessions sessions, long tick) {
		// The player's own inventory menu is returned directly without being remembered.
		if (player.inventoryMenu.containerId == containerId) {
			return player.inventoryMenu;
		}
		if (player.containerMenu.containerId == containerId) {
			// Resolving the currently open menu also records it and renews its time.
			sessions.remember(player.containerMenu, tick);
			return player.containerMenu;
		}
		return sessions.find(containerId, tick);
	}

	record MenuSlot(
			Slot slot,
			QuantumShardContainerSlots.SlotKey key,
			QuantumShardContainerSlots.GroupKey group,
			Optional<QuantumShardInventoryLocation> location) {
	}

	private static final class Sessions {
		private final Map<Integer, Session> menus = new HashMap<>();

		private void remember(AbstractContainerMenu menu, long tick) {
			menus.put(menu.containerId, new Session(menu, tick));
		}

		private AbstractContainerMenu find(int containerId, long tick) {
			Session session = menus.get(containerId);
			if (session == null || tick - session.lastUsed > SESSION_LIFETIME_TICKS) {
				menus.remove(containerId);
				return null;
			}
			AbstractContainerMenu menu = session.menu.get();
			// The menu may already have been garbage collected while its session is still recent,
			// because Session holds it only weakly.
			if (menu == null) {
				menus.remove(containerId);
				return null;
			}
			// Each successful lookup restarts the lifetime.
			session.lastUsed = tick;
			return menu;
		}

		private void expire(long tick) {
			menus.values().removeIf(session -> tick - session.lastUsed > SESSION_LIFETIME_TICKS);
		}
	}

	private static final class Session {
		private final WeakReference<AbstractContainerMenu> menu;
		private long lastUsed;

		private Session(AbstractContainerMenu menu, long lastUsed) {
			this.menu = new WeakReference<>(menu);
			this.lastUsed = lastUsed;
		}
	}
}
