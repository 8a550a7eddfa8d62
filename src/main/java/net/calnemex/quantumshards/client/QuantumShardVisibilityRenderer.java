/*
 * Uses GPU occlusion queries to measure whether tracked shard probes in the world, item icons in
 * the GUI, and the screen as a whole stay visible once the GUI has been drawn. captureWorld runs
 * during world rendering: it polls earlier query slots, and at most once per client tick it
 * snapshots the main depth buffer and records the camera state in worldFrame. renderAfterGui then
 * draws the GUI elements into a private depth target. Against that target and the world depth
 * snapshot it draws world probe geometry, item icons and one full-screen quad, each inside its own
 * occlusion query. Results come back asynchronously through up to three query slots, which later
 * captureWorld calls poll. Each result is applied under a sequence number, and the observer runs
 * whenever any apply reports a change.
 */
package net.calnemex.quantumshards.client;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.client.gpu.OcclusionQueries;
import net.calnemex.quantumshards.client.gpu.OcclusionQueryPass;
import net.calnemex.quantumshards.client.gpu.OcclusionQueryPool;
import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.state.WindowRenderState;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static, and the methods that touch GPU state assert that they run on the render
 * thread; beginClientTick is expected before captureWorld, which is expected before renderAfterGui
 * in each frame.
 */
final class QuantumShardVisibilityRenderer {
	private static final Logger LOGGER = LoggerFactory.getLogger("quantumshards/visibility");

	/**
	 * Caps the number of query slots; when every slot is busy and none is free, acquireQuerySlot
	 * returns null and that frame submits no queries.
	 */
	private static final int MAX_QUERIES_IN_FLIGHT = 3;
	/**
	 * Passed as both depth-bias values of WORLD_QUERY_PIPELINE, so it shifts how close to the
	 * copied world depth a probe quad may lie and still pass.
	 */
	private static final float SELF_OCCLUSION_DEPTH_BIAS = 1.0F;
	/**
	 * GUI elements are spread between this depth and GUI_NEAR_Z in draw order, and the coverage
	 * quad sits at this one, behind every element.
	 */
	private static final float GUI_FAR_Z = -10999.0F;
	private static final float GUI_NEAR_Z = -1001.0F;
	/**
	 * Every pipeline here writes colour through this single-channel target; the passes read back
	 * only depth and query sample counts, never the mask colour.
	 */
	private static final ColorTargetState INVISIBLE_R8 =
			new ColorTargetState(Optional.empty(), GpuFormat.R8_UNORM, 0);
	/**
	 * Tests probe quads against the world depth snapshot without writing depth, and has the GUI
	 * depth bound as Sampler0 in renderWorldQueries so its fragment shader can consult it.
	 */
	private static final RenderPipeline WORLD_QUERY_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/world_visibility_query"))
			.withVertexShader("core/position_color")
			.withFragmentShader(QuantumShards.id("core/world_visibility"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false, SELF_OCCLUSION_DEPTH_BIAS, SELF_OCCLUSION_DEPTH_BIAS))
			.withCull(false)
			.build();
	/**
	 * Used for alpha-blended GUI elements (see coveragePipeline); it always passes and writes
	 * depth, so every covered pixel takes the element's z.
	 */
	private static final RenderPipeline GUI_OPAQUE_COLOR_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_opaque_color"))
			.withVertexShader("core/gui")
			.withFragmentShader(QuantumShards.id("core/gui_opaque_color"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, true))
			.withCull(false)
			.build();
	private static final RenderPipeline GUI_OPAQUE_TEXTURED_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_opaque_textured"))
			.withVertexShader("core/position_tex_color")
			.withFragmentShader(QuantumShards.id("core/gui_opaque_textured"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, true))
			.withCull(false)
			.build();
	/**
	 * Used for GUI elements whose colour target has no blend function, with the same always-pass,
	 * depth-writing state as the opaque pipelines.
	 */
	private static final RenderPipeline GUI_REPLACE_COLOR_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_replace_color"))
			.withVertexShader("core/gui")
			.withFragmentShader(QuantumShards.id("core/gui_replace_color"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, true))
			.withCull(false)
			.build();
	private static final RenderPipeline GUI_REPLACE_TEXTURED_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_replace_textured"))
			.withVertexShader("core/position_tex_color")
			.withFragmentShader(QuantumShards.id("core/gui_replace_textured"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS, true))
			.withCull(false)
			.build();
	/**
	 * Redraws an item icon at its own z against the finished GUI depth without writing; pixels
	 * later overwritten by a nearer element fail, so a nonzero count means part of the icon
	 * remains uncovered.
	 */
	private static final RenderPipeline GUI_ITEM_QUERY_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_item_visibility_query"))
			.withVertexShader("core/position_tex_color")
			.withFragmentShader(QuantumShards.id("core/gui_item_visibility"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
			.withCull(false)
			.build();
	/**
	 * The full-screen quad is drawn at GUI_FAR_Z with a strict test against GUI depth cleared to
	 * 0.0, so it fails wherever any GUI element wrote depth and passes only on bare pixels.
	 */
	private static final RenderPipeline GUI_COVERAGE_QUERY_PIPELINE = RenderPipeline.builder()
			.withLocation(QuantumShards.id("pipeline/gui_coverage_query"))
			.withVertexShader("core/gui")
			.withFragmentShader(QuantumShards.id("core/gui_replace_color"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
			.withColorTargetState(INVISIBLE_R8)
			.withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN, false))
			.withCull(false)
			.build();

	/**
	 * Filled, uploaded and ended once per renderAfterGui submission; endFrame runs in the finally
	 * block even when building fails.
	 */
	private static final StagedVertexBuffer WORLD_VERTICES =
			new StagedVertexBuffer(() -> "Quantum Shards world visibility vertices", 4096);
	private static final StagedVertexBuffer GUI_VERTICES =
			new StagedVertexBuffer(() -> "Quantum Shards GUI visibility vertices", 4096);
	/**
	 * Grows to at most MAX_QUERIES_IN_FLIGHT entries and is emptied on a level change or reset.
	 */
	private static final List<QuerySlot> QUERY_SLOTS = new ArrayList<>();
	private static final QuantumVisibilityTargets TARGETS = new QuantumVisibilityTargets();

	/**
	 * Each submission, and each no-work apply, takes a higher value than the last, which stamps
	 * the results it produces.
	 */
	private static long sequence;
	private static long clientTick;
	/**
	 * These two keep capture and submission to at most once per client tick; Long.MIN_VALUE means
	 * nothing has been captured or submitted yet. For example, once tick 5 is captured and
	 * submitted, further frames in tick 5 skip both.
	 */
	private static long capturedClientTick = Long.MIN_VALUE;
	private static long submittedClientTick = Long.MIN_VALUE;
	/**
	 * Compared with the current level to detect a level change, so slots holding results for the
	 * old level are dropped.
	 */
	private static ClientLevel lastLevel;
	private static WorldFrame worldFrame;
	/**
	 * Starts as a no-op so callers need not register one before rendering begins.
	 */
	private static Runnable resultObserver = () -> {};

	private QuantumShardVisibilityRenderer() {
	}

	/**
	 * Advances the counter that gates captureWorld and renderAfterGui; it does no GPU work.
	 */
	static void beginClientTick() {
		clientTick++;
	}

	static void setResultObserver(Runnable observer) {
		resultObserver = Objects.requireNonNull(observer, "observer");
	}

	/**
	 * Frees every query slot and the render targets and clears downstream results; putting both
	 * tick markers back to Long.MIN_VALUE lets the next captureWorld capture again immediately.
	 */
	static void reset() {
		RenderSystem.assertOnRenderThread();
		closeQuerySlots();
		TARGETS.close();
		QuantumShardInventoryVisibility.clear();
		QuantumGuiCoverage.clear();
		QuantumShardGuiVisibility.endFrame();
		lastLevel = null;
		worldFrame = null;
		capturedClientTick = Long.MIN_VALUE;
		submittedClientTick = Long.MIN_VALUE;
	}

	/**
	 * Called during world rendering with the current model-view matrix and camera position;
	 * returns quietly when there is no level.
	 */
	static void captureWorld(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
		RenderSystem.assertOnRenderThread();
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null) {
			return;
		}

		// Slots submitted for another level can no longer be mapped to its probes, so they are
		// closed before results are cleared.
		if (lastLevel != level) {
			closeQuerySlots();
			lastLevel = level;
			QuantumShardVisibility.clearResults();
			QuantumShardInventoryVisibility.clear();
		}
		// Polling runs on every call, even when this tick was already captured, so finished
		// queries are picked up as soon as they are ready.
		if (pollQueries(level)) {
			resultObserver.run();
		}
		if (capturedClientTick == clientTick) {
			return;
		}
		capturedClientTick = clientTick;

		GpuBufferSlice projection = RenderSystem.getProjectionMatrixBuffer();
		// The frame is stored without depth first, so renderAfterGui can still issue GUI and
		// coverage queries when the depth copy below is skipped.
		worldFrame = new WorldFrame(level, new Matrix4f(modelViewMatrix), cameraPosition, projection, false);
		// With no tracked probes, or no projection buffer, the depth copy is skipped and world
		// queries stay off.
		if (QuantumShardVisibility.trackedProbes().isEmpty() || projection == null) {
			return;
		}

		RenderTarget mainTarget = minecraft.gameRenderer.mainRenderTarget();
		GpuTexture sourceDepth = mainTarget.getDepthTexture();
		if (sourceDepth == null || mainTarget.width <= 0 || mainTarget.height <= 0) {
			return;
		}
		// World queries run after the GUI has been drawn, so they test against this snapshot of
		// the main depth taken now rather than the live depth buffer.
		TARGETS.ensure(mainTarget.width, mainTarget.height);
		RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
				sourceDepth, TARGETS.worldDepth(), 0, 0, 0, 0, 0, mainTarget.width, mainTarget.height);
		// Setting depthReady is what lets renderAfterGui collect and query world probes.
		worldFrame = worldFrame.withDepth();
	}

	/**
	 * Called after the GUI render state is built; it issues at most one batch of queries per
	 * captured tick and ends the GUI visibility frame on every path.
	 */
	static void renderAfterGui(GuiRenderState renderState) {
		RenderSystem.assertOnRenderThread();
		WorldFrame frame = worldFrame;
		Minecraft minecraft = Minecraft.getInstance();
		// Skips when nothing was captured, the level changed since capture, or this capture was
		// already submitted.
		if (frame == null || frame.level != minecraft.level || submittedClientTick == capturedClientTick) {
			QuantumShardGuiVisibility.endFrame();
			return;
		}
		submittedClientTick = capturedClientTick;

		List<QuantumShardProbe> tracked = QuantumShardVisibility.trackedProbes();
		Map<QuantumShardVisibility.BatchKey, Set<QuantumShardProbe>> trackedBatches =
				QuantumShardVisibility.trackedBatches();
		QuantumShardGuiVisibility.InventoryFrame inventoryFrame = QuantumShardGuiVisibility.frame();
		// With nothing to track, empty bitsets are applied under a new sequence instead of issuing
		// queries, and the observer runs only if either apply reports a change.
		if (tracked.isEmpty() && trackedBatches.isEmpty() && !QuantumShardGuiVisibility.hasSources()) {
			long nextSequence = ++sequence;
			boolean changed = QuantumShardVisibility.apply(
					nextSequence, tracked, new BitSet(), new BitSet());
			changed |= QuantumShardInventoryVisibility.apply(
					nextSequence, inventoryFrame, List.of(), new BitSet());
			QuantumShardGuiVisibility.endFrame();
			if (changed) {
				resultObserver.run();
			}
			return;
		}

		RenderTarget mainTarget = minecraft.gameRenderer.mainRenderTarget();
		if (mainTarget.width <= 0 || mainTarget.height <= 0) {
			QuantumShardGuiVisibility.endFrame();
			return;
		}
		// Resizes the shared targets to the main target before any GUI depth is drawn into them.
		TARGETS.ensure(mainTarget.width, mainTarget.height);
		QuerySlot querySlot = null;
		try {
			List<GuiElementRenderState> elements = collectGuiElements(renderState);
			GuiFrame guiFrame = buildGuiDraws(elements);
			List<GuiDraw> guiDraws = guiFrame.draws();
			// GUI depth must be complete before any query pass, because world queries sample it
			// and item and coverage queries test against it.
			renderGuiDepth(guiDraws);

			Map<UUID, ItemEntity> itemEntities = collectItemEntities(frame.level, tracked);
			// Without a depth snapshot no probes are collected, so only item and coverage queries
			// run.
			List<QuantumShardProbe> probes = frame.depthReady
					? collectLoadedProbes(frame.level, tracked, itemEntities)
					: List.of();
			List<WorldDraw> worldDraws = buildWorldDraws(probes, frame.cameraPosition, itemEntities);
			List<WorldQuery> worldQueries = buildWorldQueries(worldDraws, trackedBatches);
			// Only draws for which an item appearance was recognised get an item query.
			List<GuiDraw> itemDraws = guiDraws.stream().filter(draw -> draw.appearance != null).toList();
			// World queries first, then item queries, then one full-screen coverage query.
			int queryCount = worldQueries.size() + itemDraws.size() + 1;
			querySlot = acquireQuerySlot(queryCount);
			// No free slot means this frame is skipped; the finally block still ends the vertex
			// buffers and GUI frame.
			if (querySlot == null) {
				return;
			}
			querySlot.pool.reset(queryCount);
			renderWorldQueries(querySlot, worldQueries, frame);
			renderItemQueries(querySlot, itemDraws, worldQueries.size());
			renderGuiCoverageQuery(querySlot, guiFrame.coverage(), worldQueries.size() + itemDraws.size());
			// The slot snapshots everything needed to map query bits back later; coverage only
			// counts when at least one GUI draw was made.
			querySlot.submit(++sequence,
					tracked,
					worldQueries,
					List.copyOf(trackedBatches.keySet()),
					inventoryFrame,
					itemDraws.stream().map(GuiDraw::appearance).toList(),
					frame.level,
					frame.depthReady,
					!guiDraws.isEmpty());
		} catch (RuntimeException exception) {
			// After a failure the pool's query state is unknown, so it is closed and all results
			// are cleared and reported.
			if (querySlot != null) {
				querySlot.discardPool();
			}
			invalidateResults();
			resultObserver.run();
			LOGGER.error("Could not submit quantum shard visibility queries", exception);
		} finally {
			WORLD_VERTICES.endFrame();
			GUI_VERTICES.endFrame();
			QuantumShardGuiVisibility.endFrame();
		}
	}

	/**
	 * Before-blur elements come first, then after-blur ones; this order sets each element's depth
	 * in buildGuiDraws.
	 */
	private static List<GuiElementRenderState> collectGuiElements(GuiRenderState renderState) {
		List<GuiElementRenderState> elements = new ArrayList<>();
		renderState.forEachElement(elements::add, GuiRenderState.TraverseRange.BEFORE_BLUR);
		renderState.forEachElement(elements::add, GuiRenderState.TraverseRange.AFTER_BLUR);
		return elements;
	}

	/**
	 * Appends vertices for every eligible element, uploads once, and then resolves draw info;
	 * elements for which the buffer returns no execute info are dropped.
	 */
	private static GuiFrame buildGuiDraws(List<GuiElementRenderState> elements) {
		List<PendingGuiDraw> pending = new ArrayList<>();
		for (int i = 0; i < elements.size(); i++) {
			GuiElementRenderState element = elements.get(i);
			VertexFormat format = element.pipeline().getVertexFormatBinding(0);
			RenderPipeline pipeline = coveragePipeline(element, format);
			if (pipeline == null) {
				continue;
			}
			StagedVertexBuffer.Draw draw = GUI_VERTICES.appendDraw(format, element.pipeline().getPrimitiveTopology());
			element.buildVertices(GUI_VERTICES.getVertexBuilder(draw));
			// Later elements get a nearer depth so draw order is kept in the depth buffer.
			float progress = (i + 1.0F) / (elements.size() + 1.0F);
			float z = GUI_FAR_Z + (GUI_NEAR_Z - GUI_FAR_Z) * progress;
			GpuBufferSlice transform = RenderSystem.getDynamicUniforms()
					.writeTransform(new Matrix4f().translation(0.0F, 0.0F, z));
			// Only blits can carry an item appearance, and even those may yield null.
			QuantumShardGuiVisibility.ItemAppearance appearance = element instanceof BlitRenderState blit
					? QuantumShardGuiVisibility.appearance(blit)
					: null;
			pending.add(new PendingGuiDraw(element, draw, pipeline, transform, appearance));
		}

		// The coverage quad spans the GUI-scaled screen, for example 640 by 360 for a 1920 by 1080
		// window at scale 3; its depth comes from the GUI_FAR_Z transform below, not from the zero
		// vertex z.
		StagedVertexBuffer.Draw coverage = GUI_VERTICES.appendDraw(
				DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);
		WindowRenderState window = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState;
		float width = (float)window.width / window.guiScale;
		float height = (float)window.height / window.guiScale;
		VertexConsumer builder = GUI_VERTICES.getVertexBuilder(coverage);
		builder.addVertex(0.0F, 0.0F, 0.0F).setColor(-1);
		builder.addVertex(0.0F, height, 0.0F).setColor(-1);
		builder.addVertex(width, height, 0.0F).setColor(-1);
		builder.addVertex(width, 0.0F, 0.0F).setColor(-1);

		// Execute info is only valid after this single upload, which is why resolution happens in
		// a second loop.
		GUI_VERTICES.upload();
		List<GuiDraw> draws = new ArrayList<>(pending.size());
		for (PendingGuiDraw pendingDraw : pending) {
			StagedVertexBuffer.ExecuteInfo executeInfo = GUI_VERTICES.getExecuteInfo(pendingDraw.draw);
			if (executeInfo != null) {
				draws.add(new GuiDraw(
						pendingDraw.element,
						executeInfo,
						pendingDraw.pipeline,
						pendingDraw.transform,
						pendingDraw.appearance));
			}
		}
		StagedVertexBuffer.ExecuteInfo coverageInfo = GUI_VERTICES.getExecuteInfo(coverage);
		GpuBufferSlice coverageTransform = RenderSystem.getDynamicUniforms()
				.writeTransform(new Matrix4f().translation(0.0F, 0.0F, GUI_FAR_Z));
		// A missing coverage draw throws here, and renderAfterGui catches the exception and
		// invalidates results.
		return new GuiFrame(draws, new CoverageDraw(
				Objects.requireNonNull(coverageInfo, "GUI coverage geometry was not uploaded"),
				coverageTransform));
	}

	/**
	 * Picks the depth-writing pipeline that stands in for an element, or null when the element
	 * should not occlude anything. Only quads qualify: no blend maps to a replace pipeline, the
	 * two translucent blends map to an opaque pipeline, and any other blend or vertex format, or a
	 * textured element without texure0, is skipped.
	 */
	private static RenderPipeline coveragePipeline(GuiElementRenderState element, VertexFormat format) {
		if (element.pipeline().getPrimitiveTopology() != PrimitiveTopology.QUADS) {
			return null;
		}
		ColorTargetState target = element.pipeline().getColorTargetState();
		boolean replacesDestination = target != null && target.blendFunction().isEmpty();
		boolean alphaBlends = target != null && target.blendFunction()
				.map(blend -> blend.equals(BlendFunction.TRANSLUCENT)
						|| blend.equals(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
				.orElse(false);
		if (!replacesDestination && !alphaBlends) {
			return null;
		}
		if (DefaultVertexFormat.POSITION_COLOR.equals(format)) {
			return replacesDestination ? GUI_REPLACE_COLOR_PIPELINE : GUI_OPAQUE_COLOR_PIPELINE;
		}
		if (DefaultVertexFormat.POSITION_TEX_COLOR.equals(format)
				&& element.textureSetup().texure0() != null) {
			return replacesDestination ? GUI_REPLACE_TEXTURED_PIPELINE : GUI_OPAQUE_TEXTURED_PIPELINE;
		}
		return null;
	}

	/**
	 * Clears GUI depth to 0.0, the value the coverage query compares against, and then draws each
	 * element in list order with its own z transform, scissor and texture.
	 */
	private static void renderGuiDepth(List<GuiDraw> draws) {
		try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Quantum Shards GUI coverage",
				TARGETS.maskView(), Optional.empty(),
				TARGETS.guiDepthView(), OptionalDouble.of(0.0))) {
			RenderSystem.bindDefaultUniforms(renderPass);
			for (GuiDraw draw : draws) {
				renderPass.setPipeline(draw.coveragePipeline);
				renderPass.setUniform("DynamicTransforms", draw.transform);
				bindScissor(renderPass, draw.element.scissorArea());
				bindTexture(renderPass, draw.element.textureSetup());
				renderPass.setVertexBuffer(0, draw.executeInfo.vertexBuffer().slice());
				renderPass.setIndexBuffer(draw.executeInfo.indexBuffer(), draw.executeInfo.indexType());
				renderPass.drawIndexed(
						draw.executeInfo.indexCount(), 1, draw.executeInfo.firstIndex(), draw.executeInfo.baseVertex(), 0);
			}
		}
	}

	/**
	 * Builds one draw per probe from QuantumShardProbeGeometry using the camera position, item
	 * entities and the current partial tick, then uploads once and keeps the draws that received
	 * execute info.
	 */
	private static List<WorldDraw> buildWorldDraws(List<QuantumShardProbe> probes,
			Vec3 cameraPosition,
			Map<UUID, ItemEntity> itemEntities) {
		float partialTick = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
		List<PendingWorldDraw> pending = new ArrayList<>(probes.size());
		for (QuantumShardProbe probe : probes) {
			StagedVertexBuffer.Draw draw =
					WORLD_VERTICES.appendDraw(DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);
			QuantumShardProbeGeometry.add(WORLD_VERTICES.getVertexBuilder(draw), probe, cameraPosition, itemEntities, partialTick);
			pending.add(new PendingWorldDraw(probe, draw));
		}
		WORLD_VERTICES.upload();

		List<WorldDraw> draws = new ArrayList<>(pending.size());
		for (PendingWorldDraw pendingDraw : pending) {
			StagedVertexBuffer.ExecuteInfo executeInfo = WORLD_VERTICES.getExecuteInfo(pendingDraw.draw);
			if (executeInfo != null) {
				draws.add(new WorldDraw(pendingDraw.probe, executeInfo));
			}
		}
		return draws;
	}

	/**
	 * Batch queries come first, one per batch key with at least one drawn probe, then one query
	 * for each drawn probe that is in no batch or is also individually tracked. For example, batch
	 * K of {a, b}, draws a, b, c and only a individually tracked give [K], [a], [c].
	 */
	private static List<WorldQuery> buildWorldQueries(List<WorldDraw> draws,
			Map<QuantumShardVisibility.BatchKey, Set<QuantumShardProbe>> batches) {
		Map<QuantumShardProbe, WorldDraw> byProbe = HashMap.newHashMap(draws.size());
		draws.forEach(draw -> byProbe.put(draw.probe, draw));
		Set<QuantumShardProbe> batched = new HashSet<>();
		List<WorldQuery> queries = new ArrayList<>();
		batches.forEach((key, probes) -> {
			batched.addAll(probes);
			List<WorldDraw> batchDraws = probes.stream()
					.map(byProbe::get)
					.filter(Objects::nonNull)
					.toList();
			if (!batchDraws.isEmpty()) {
				queries.add(new WorldQuery(key, null, batchDraws));
			}
		});
		for (WorldDraw draw : draws) {
			if (batched.contains(draw.probe) && !QuantumShardVisibility.individuallyTracked(draw.probe)) {
				continue;
			}
			queries.add(new WorldQuery(null, draw.probe, List.of(draw)));
		}
		return queries;
	}

	/**
	 * Query i wraps every draw of world query i, so one visible pixel anywhere in a batch marks
	 * the whole batch visible; depth is loaded rather than cleared to keep the snapshot.
	 */
	private static void renderWorldQueries(QuerySlot querySlot, List<WorldQuery> queries, WorldFrame frame) {
		if (queries.isEmpty()) {
			return;
		}
		GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(frame.modelViewMatrix);
		try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Quantum Shards world visibility queries",
				TARGETS.maskView(), Optional.empty(),
				TARGETS.worldDepthView(), OptionalDouble.empty())) {
			renderPass.setPipeline(WORLD_QUERY_PIPELINE);
			RenderSystem.bindDefaultUniforms(renderPass);
			renderPass.setUniform("Projection", frame.projection);
			renderPass.setUniform("DynamicTransforms", dynamicTransforms);
			renderPass.bindTexture("Sampler0", TARGETS.guiDepthView(),
					RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
			// The render pass is cast to the interface that exposes begin and end for occlusion
			// queries on the slot's pool.
			OcclusionQueryPass queryRenderPass = (OcclusionQueryPass)renderPass;
			for (int i = 0; i < queries.size(); i++) {
				WorldQuery query = queries.get(i);
				queryRenderPass.quantumShards$beginOcclusionQuery(querySlot.pool, i);
				try {
					for (WorldDraw draw : query.draws) {
						renderPass.setVertexBuffer(0, draw.executeInfo.vertexBuffer().slice());
						renderPass.setIndexBuffer(draw.executeInfo.indexBuffer(), draw.executeInfo.indexType());
						renderPass.drawIndexed(
								draw.executeInfo.indexCount(), 1, draw.executeInfo.firstIndex(), draw.executeInfo.baseVertex(), 0);
					}
				} finally {
					// Ending in finally keeps begin and end paired when a draw throws.
					queryRenderPass.quantumShards$endOcclusionQuery(querySlot.pool, i);
				}
			}
		}
	}

	/**
	 * Item queries take indices right after the world queries, and each icon is redrawn with the
	 * transform and scissor it had in renderGuiDepth.
	 */
	private static void renderItemQueries(QuerySlot querySlot, List<GuiDraw> draws, int queryOffset) {
		if (draws.isEmpty()) {
			return;
		}
		try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Quantum Shards inventory visibility queries",
				TARGETS.maskView(), Optional.empty(),
				TARGETS.guiDepthView(), OptionalDouble.empty())) {
			renderPass.setPipeline(GUI_ITEM_QUERY_PIPELINE);
			RenderSystem.bindDefaultUniforms(renderPass);
			OcclusionQueryPass queryRenderPass = (OcclusionQueryPass)renderPass;
			for (int i = 0; i < draws.size(); i++) {
				GuiDraw draw = draws.get(i);
				renderPass.setUniform("DynamicTransforms", draw.transform);
				bindScissor(renderPass, draw.element.scissorArea());
				bindTexture(renderPass, draw.element.textureSetup());
				queryRenderPass.quantumShards$beginOcclusionQuery(querySlot.pool, queryOffset + i);
				try {
					renderPass.setVertexBuffer(0, draw.executeInfo.vertexBuffer().slice());
					renderPass.setIndexBuffer(draw.executeInfo.indexBuffer(), draw.executeInfo.indexType());
					renderPass.drawIndexed(draw.executeInfo.indexCount(), 1,
							draw.executeInfo.firstIndex(), draw.executeInfo.baseVertex(), 0);
				} finally {
					queryRenderPass.quantumShards$endOcclusionQuery(querySlot.pool, queryOffset + i);
				}
			}
		}
	}

	/**
	 * The scissor is disabled so the whole screen quad is tested, whatever scissor an earlier GUI
	 * draw left.
	 */
	private static void renderGuiCoverageQuery(QuerySlot querySlot, CoverageDraw draw, int queryIndex) {
		try (RenderPass renderPass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "Quantum Shards GUI full coverage query",
				TARGETS.maskView(), Optional.empty(),
				TARGETS.guiDepthView(), OptionalDouble.empty())) {
			renderPass.setPipeline(GUI_COVERAGE_QUERY_PIPELINE);
			RenderSystem.bindDefaultUniforms(renderPass);
			renderPass.setUniform("DynamicTransforms", draw.transform());
			renderPass.disableScissor();
			renderPass.setVertexBuffer(0, draw.executeInfo().vertexBuffer().slice());
			renderPass.setIndexBuffer(draw.executeInfo().indexBuffer(), draw.executeInfo().indexType());
			OcclusionQueryPass queryRenderPass = (OcclusionQueryPass)renderPass;
			queryRenderPass.quantumShards$beginOcclusionQuery(querySlot.pool, queryIndex);
			try {
				renderPass.drawIndexed(draw.executeInfo().indexCount(), 1,
						draw.executeInfo().firstIndex(), draw.executeInfo().baseVertex(), 0);
			} finally {
				queryRenderPass.quantumShards$endOcclusionQuery(querySlot.pool, queryIndex);
			}
		}
	}

	private static void bindTexture(RenderPass renderPass, TextureSetup textureSetup) {
		// Binds only when both texture and sampler are present; otherwise whatever is bound stays.
		if (textureSetup.texure0() != null && textureSetup.sampler0() != null) {
			renderPass.bindTexture("Sampler0", textureSetup.texure0(), textureSetup.sampler0());
		}
	}

	/**
	 * Converts a GUI-scaled rectangle to window pixels with a bottom-left origin. At scale 2, a
	 * rectangle from (10, 20) to (50, 40) in a window 480 high becomes enableScissor(20, 400, 80,
	 * 40); right and bottom clamp to the window, and negative sizes become 0.
	 */
	private static void bindScissor(RenderPass renderPass, ScreenRectangle rectangle) {
		if (rectangle == null) {
			renderPass.disableScissor();
			return;
		}
		WindowRenderState window = Minecraft.getInstance().gameRenderer.gameRenderState().windowRenderState;
		int scale = window.guiScale;
		int left = rectangle.left() * scale;
		int top = rectangle.top() * scale;
		int right = Math.min(rectangle.right() * scale, window.width);
		int bottom = Math.min(rectangle.bottom() * scale, window.height);
		renderPass.enableScissor(left, window.height - bottom, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	/**
	 * Reads each busy slot without blocking; an empty result means the GPU is not done yet. A
	 * finished slot is freed even when its level is stale, and a read failure discards the pool
	 * and counts as a change.
	 */
	private static boolean pollQueries(ClientLevel currentLevel) {
		boolean changed = false;
		for (QuerySlot querySlot : QUERY_SLOTS) {
			if (!querySlot.busy) {
				continue;
			}
			try {
				Optional<BitSet> result = querySlot.pool.tryRead(querySlot.queryCount);
				if (result.isEmpty()) {
					continue;
				}
				querySlot.busy = false;
				if (querySlot.level == currentLevel) {
					changed |= applyQueryResult(querySlot, result.get());
				}
			} catch (RuntimeException exception) {
				querySlot.discardPool();
				invalidateResults();
				changed = true;
				LOGGER.error("Could not read quantum shard visibility queries", exception);
			}
		}
		return changed;
	}

	private static void invalidateResults() {
		QuantumShardVisibility.clearResults();
		QuantumShardInventoryVisibility.clear();
		QuantumGuiCoverage.clear();
	}

	/**
	 * Maps query bits back to tracked probes, batch keys, item appearances and coverage using the
	 * snapshot stored at submit time.
	 */
	private static boolean applyQueryResult(QuerySlot querySlot, BitSet visibleQueries) {
		BitSet known = new BitSet(querySlot.tracked.size());
		BitSet visible = new BitSet(querySlot.tracked.size());
		Map<QuantumShardProbe, Integer> trackedIndices = HashMap.newHashMap(querySlot.tracked.size());
		for (int i = 0; i < querySlot.tracked.size(); i++) {
			trackedIndices.put(querySlot.tracked.get(i), i);
		}
		BitSet batchKnown = new BitSet(querySlot.batchKeys.size());
		BitSet batchVisible = new BitSet(querySlot.batchKeys.size());
		if (querySlot.worldReady) {
			// When the world depth was not ready no world queries ran, so batches stay unknown
			// instead of being reported hidden.
			batchKnown.set(0, querySlot.batchKeys.size());
		}
		Map<QuantumShardVisibility.BatchKey, Integer> batchIndices = HashMap.newHashMap(querySlot.batchKeys.size());
		for (int i = 0; i < querySlot.batchKeys.size(); i++) {
			batchIndices.put(querySlot.batchKeys.get(i), i);
		}
		for (int i = 0; i < querySlot.worldQueries.size(); i++) {
			WorldQuery query = querySlot.worldQueries.get(i);
			if (query.batch != null) {
				Integer batchIndex = batchIndices.get(query.batch);
				if (batchIndex != null && visibleQueries.get(i)) {
					batchVisible.set(batchIndex);
				}
				continue;
			}
			if (query.probe == null) {
				continue;
			}
			// Probes missing from the submitted tracked list are ignored and stay unknown.
			Integer trackedIndex = trackedIndices.get(query.probe);
			if (trackedIndex == null) {
				continue;
			}
			known.set(trackedIndex);
			if (visibleQueries.get(i)) {
				visible.set(trackedIndex);
			}
		}
		boolean changed = QuantumShardVisibility.apply(querySlot.sequence,
				querySlot.tracked, known, visible, querySlot.batchKeys, batchKnown, batchVisible);

		// BitSet.get returns the range re-indexed from 0, so with 4 world queries and 2
		// appearances, bits 4 and 5 become item bits 0 and 1.
		BitSet visibleItems = visibleQueries.get(querySlot.worldQueries.size(),
				querySlot.worldQueries.size() + querySlot.appearances.size());
		changed |= QuantumShardInventoryVisibility.apply(querySlot.sequence,
				querySlot.inventoryFrame, querySlot.appearances, visibleItems);
		// The GUI fully covers the screen when no pixel of the coverage quad passed the depth test.
		int coverageQuery = querySlot.worldQueries.size() + querySlot.appearances.size();
		// When coveragePossible is false the GUI is never reported as covering the screen.
		changed |= QuantumGuiCoverage.apply(querySlot.sequence,
				querySlot.coveragePossible && !visibleQueries.get(coverageQuery));
		return changed;
	}

	/**
	 * Keeps probes whose chunk is loaded and, for item probes, whose entity was found among the
	 * rendered entities.
	 */
	private static List<QuantumShardProbe> collectLoadedProbes(ClientLevel level,
			List<QuantumShardProbe> tracked,
			Map<UUID, ItemEntity> itemEntities) {
		return tracked.stream()
				.filter(probe -> level.isLoaded(probe.chunkPosition()))
				.filter(probe -> !(probe instanceof QuantumShardProbe.Item item)
						|| itemEntities.containsKey(item.entityUuid()))
				.toList();
	}

	/**
	 * Scans rendered entities only when some tracked probe is an item; a later entity with the
	 * same UUID replaces an earlier one.
	 */
	private static Map<UUID, ItemEntity> collectItemEntities(ClientLevel level, List<QuantumShardProbe> tracked) {
		if (tracked.stream().noneMatch(QuantumShardProbe.Item.class::isInstance)) {
			return Map.of();
		}
		Map<UUID, ItemEntity> items = new HashMap<>();
		for (Entity entity : level.entitiesForRendering()) {
			if (entity instanceof ItemEntity item) {
				items.put(item.getUUID(), item);
			}
		}
		return items;
	}

	/**
	 * Closes every slot's pool and forgets the slots, so acquireQuerySlot starts again from an
	 * empty list.
	 */
	private static void closeQuerySlots() {
		for (QuerySlot querySlot : QUERY_SLOTS) {
			querySlot.close();
		}
		QUERY_SLOTS.clear();
	}

	/**
	 * Prefers an idle slot whose pool already fits, then any idle slot, including one whose pool
	 * was discarded, with a fresh pool, then a new slot while under the cap; otherwise returns
	 * null.
	 */
	private static QuerySlot acquireQuerySlot(int queryCount) {
		for (QuerySlot querySlot : QUERY_SLOTS) {
			if (!querySlot.busy && querySlot.pool != null && querySlot.pool.capacity() >= queryCount) {
				return querySlot;
			}
		}
		for (QuerySlot querySlot : QUERY_SLOTS) {
			if (!querySlot.busy) {
				querySlot.replacePool(createQueryPool(queryCount));
				return querySlot;
			}
		}
		if (QUERY_SLOTS.size() >= MAX_QUERIES_IN_FLIGHT) {
			return null;
		}
		QuerySlot querySlot = new QuerySlot(createQueryPool(queryCount));
		QUERY_SLOTS.add(querySlot);
		return querySlot;
	}

	/**
	 * Rounds capacity up to a power of two starting at 16, so 40 queries get a pool of 64; the
	 * overflow guard stops doubling and falls back to the exact count.
	 */
	private static OcclusionQueryPool createQueryPool(int queryCount) {
		int capacity = 16;
		while (capacity < queryCount && capacity <= Integer.MAX_VALUE / 2) {
			capacity *= 2;
		}
		if (capacity < queryCount) {
			capacity = queryCount;
		}
		return OcclusionQueries.create(RenderSystem.getDevice(), capacity);
	}

	/**
	 * Camera state captured once per tick; withDepth marks that the world depth snapshot was
	 * taken.
	 */
	private record WorldFrame(ClientLevel level, Matrix4f modelViewMatrix, Vec3 cameraPosition,
			GpuBufferSlice projection, boolean depthReady) {
		private WorldFrame withDepth() {
			return new WorldFrame(level, modelViewMatrix, cameraPosition, projection, true);
		}
	}

	private record PendingWorldDraw(QuantumShardProbe probe, StagedVertexBuffer.Draw draw) {
	}

	private record WorldDraw(QuantumShardProbe probe, StagedVertexBuffer.ExecuteInfo executeInfo) {
	}

	/**
	 * buildWorldQueries sets exactly one of batch or probe, and applyQueryResult reads the batch
	 * first.
	 */
	private record WorldQuery(QuantumShardVisibility.BatchKey batch,
			QuantumShardProbe probe, List<WorldDraw> draws) {
	}

	private record PendingGuiDraw(GuiElementRenderState element, StagedVertexBuffer.Draw draw,
			RenderPipeline pipeline, GpuBufferSlice transform, QuantumShardGuiVisibility.ItemAppearance appearance) {
	}

	private record GuiDraw(GuiElementRenderState element, StagedVertexBuffer.ExecuteInfo executeInfo,
			RenderPipeline coveragePipeline, GpuBufferSlice transform,
			QuantumShardGuiVisibility.ItemAppearance appearance) {
	}

	private record GuiFrame(List<GuiDraw> draws, CoverageDraw coverage) {
	}

	private record CoverageDraw(StagedVertexBuffer.ExecuteInfo executeInfo, GpuBufferSlice transform) {
	}

	/**
	 * Owns one query pool plus a snapshot of what was submitted into it; busy holds from submit
	 * until the result is read or the pool discarded.
	 */
	private static final class QuerySlot {
		private OcclusionQueryPool pool;
		private boolean busy;
		private int queryCount;
		private long sequence;
		private List<QuantumShardProbe> tracked;
		private List<WorldQuery> worldQueries;
		private List<QuantumShardVisibility.BatchKey> batchKeys;
		private QuantumShardGuiVisibility.InventoryFrame inventoryFrame;
		private List<QuantumShardGuiVisibility.ItemAppearance> appearances;
		private ClientLevel level;
		private boolean worldReady;
		private boolean coveragePossible;

		private QuerySlot(OcclusionQueryPool pool) {
			this.pool = pool;
		}

		private void submit(long sequence, List<QuantumShardProbe> tracked, List<WorldQuery> worldQueries,
				List<QuantumShardVisibility.BatchKey> batchKeys,
				QuantumShardGuiVisibility.InventoryFrame inventoryFrame,
				List<QuantumShardGuiVisibility.ItemAppearance> appearances,
				ClientLevel level, boolean worldReady, boolean coveragePossible) {
			this.busy = true;
			// Matches the count used in renderAfterGui, so tryRead reads exactly the queries that
			// were issued.
			this.queryCount = worldQueries.size() + appearances.size() + 1;
			this.sequence = sequence;
			// Copies are kept so later changes to the caller's lists cannot shift the indices used
			// to map results.
			this.tracked = List.copyOf(tracked);
			this.worldQueries = List.copyOf(worldQueries);
			this.batchKeys = List.copyOf(batchKeys);
			this.inventoryFrame = inventoryFrame;
			this.appearances = List.copyOf(appearances);
			this.level = level;
			this.worldReady = worldReady;
			this.coveragePossible = coveragePossible;
		}

		/**
		 * Closes the previous pool before replacing it, so each slot holds at most one live pool.
		 */
		private void replacePool(OcclusionQueryPool pool) {
			if (this.pool != null) {
				this.pool.close();
			}
			this.pool = pool;
		}

		/**
		 * Leaves the slot in the list with no pool; acquireQuerySlot gives it a new pool when it
		 * is next chosen.
		 */
		private void discardPool() {
			busy = false;
			if (pool != null) {
				pool.close();
				pool = null;
			}
		}

		/**
		 * Also drops the snapshot references so a closed slot keeps no level or probe alive.
		 */
		private void close() {
			discardPool();
			tracked = null;
			worldQueries = null;
			batchKeys = null;
			inventoryFrame = null;
			appearances = null;
			level = null;
		}
	}
}
