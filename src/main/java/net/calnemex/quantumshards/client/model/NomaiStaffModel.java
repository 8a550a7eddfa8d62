/*
 * Builds a fixed, unanimated staff model out of boxes and bakes it into a Model that draws with
 * the cutout entity render type. create() calls createBodyLayer, which attaches seven named parts
 * to one mesh root, then bakes that definition into a ModelPart tree and wraps it. The point and
 * the handle share the pose offset (0, 23.5, 0) and stack end to end along y. The triangle, both
 * supports and the tablet share the pivot (0, -409, 5.5), and the sextant's long bar resolves to
 * that same point. Every call builds a new mesh, so no state is shared between models.
 */
package net.calnemex.quantumshards.client.model;

import net.calnemex.quantumshards.QuantumShards;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * The only fields are the ones shown, and no pose-setting code appears here. Each part therefore
 * keeps the offsets and rotations it was given in createBodyLayer whenever the model is drawn.
 */
public final class NomaiStaffModel extends Model<EntityRenderState> {

	/**
	 * The texOffs values below are pixel origins in a 1024 by 1024 image, so the image at this
	 * location must follow that layout. If it does not, faces will sample the wrong regions.
	 */
	public static final Identifier TEXTURE = QuantumShards.id("textures/item/nomai_staff.png");

	/**
	 * The constructor is private, so create() is the only way to get an instance, and every
	 * instance is built from createBodyLayer.
	 */
	private NomaiStaffModel(ModelPart root) {
		// The Model superclass keeps this function and applies it to a texture identifier to get
		// the render type. entityCutout either draws a pixel fully or drops it, so texture alpha
		// acts as a hard mask, not a blend.
		super(root, RenderTypes::entityCutout);
	}

	/**
	 * Each call defines the whole mesh again and bakes it from scratch. Two returned models share
	 * no ModelPart objects.
	 */
	public static NomaiStaffModel create() {
		// The order is fixed: the layer must exist before bakeRoot turns it into live parts, and
		// the constructor needs the baked root.
		return new NomaiStaffModel(createBodyLayer().bakeRoot());
	}

	/**
	 * Sizes and positions are in model units, and rotations are in radians about the part's pivot.
	 * For example, 0.7854 is a quarter of pi (45 degrees), 1.5708 is half of pi (90 degrees), and
	 * 1.0472 is a third of pi (60 degrees).
	 */
	private static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		// addOrReplaceChild replaces an earlier child of the same name. Sibling names must
		// therefore stay distinct, or a part silently vanishes.
		PartDefinition partdefinition = meshdefinition.getRoot();
//the tapered point at the end of the staff
		partdefinition.addOrReplaceChild("point", CubeListBuilder.create().texOffs(530, 133).addBox(-0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(530, 127).addBox(-1.5F, -4.5F, -1.5F, 3.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(274, 609).addBox(-2.5F, -8.5F, -2.5F, 5.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(212, 460).addBox(-3.5F, -11.5F, -3.5F, 7.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(52, 605).addBox(-4.5F, -14.5F, -4.5F, 9.0F, 3.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(588, 253).addBox(-5.5F, -17.5F, -5.5F, 11.0F, 3.0F, 11.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 23.5F, 0.0F));

//the triangle
		PartDefinition the_triangle = partdefinition.addOrReplaceChild("the triangle", CubeListBuilder.create(), PartPose.offset(0.0F, -409.0F, 5.5F));

		// This is a stepped wedge of 11-wide, one-unit-thick rows running from y = -6 to y = 24,
		// with depth growing from 1 to 22. Rows from y -2 to 5 begin at z 61, not 59, which clears
		// the tablet frame's end bar that already fills z 59 to 61 over y -2 to 6. The -0.7854
		// tilt about a zero pivot matches the tablet and the support rails, so all three stay
		// aligned.
		the_triangle.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(610, 106).addBox(-5.5F, -5.0F, 59.0F, 11.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(426, 601).addBox(-5.5F, -4.0F, 59.0F, 11.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(426, 597).addBox(-5.5F, -3.0F, 59.0F, 11.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(530, 239).addBox(-5.5F, -2.0F, 61.0F, 11.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(426, 593).addBox(-5.5F, -1.0F, 61.0F, 11.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(588, 465).addBox(-5.5F, 0.0F, 61.0F, 11.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(580, 571).addBox(-5.5F, 1.0F, 61.0F, 11.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(580, 400).addBox(-5.5F, 2.0F, 61.0F, 11.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(578, 150).addBox(-5.5F, 3.0F, 61.0F, 11.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(544, 150).addBox(-5.5F, 4.0F, 61.0F, 11.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(530, 231).addBox(-5.5F, 5.0F, 61.0F, 11.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(170, 460).addBox(-5.5F, 6.0F, 59.0F, 11.0F, 1.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(128, 460).addBox(-5.5F, 7.0F, 59.0F, 11.0F, 1.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(588, 437).addBox(-5.5F, 8.0F, 59.0F, 11.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
		.texOffs(588, 240).addBox(-5.5F, 9.0F, 59.0F, 11.0F, 1.0F, 12.0F, new CubeDeformation(0.0F))
		.texOffs(584, 469).addBox(-5.5F, 10.0F, 59.0F, 11.0F, 1.0F, 13.0F, new CubeDeformation(0.0F))
		.texOffs(580, 557).addBox(-5.5F, 11.0F, 59.0F, 11.0F, 1.0F, 13.0F, new CubeDeformation(0.0F))
		.texOffs(496, 392).addBox(-5.5F, 12.0F, 59.0F, 11.0F, 1.0F, 14.0F, new CubeDeformation(0.0F))
		.texOffs(580, 525).addBox(-5.5F, 14.0F, 59.0F, 11.0F, 1.0F, 15.0F, new CubeDeformation(0.0F))
		.texOffs(580, 541).addBox(-5.5F, 13.0F, 59.0F, 11.0F, 1.0F, 15.0F, new CubeDeformation(0.0F))
		.texOffs(576, 196).addBox(-5.5F, 15.0F, 59.0F, 11.0F, 1.0F, 16.0F, new CubeDeformation(0.0F))
		.texOffs(576, 178).addBox(-5.5F, 16.0F, 59.0F, 11.0F, 1.0F, 17.0F, new CubeDeformation(0.0F))
		.texOffs(298, 574).addBox(-5.5F, 17.0F, 59.0F, 11.0F, 1.0F, 18.0F, new CubeDeformation(0.0F))
		.texOffs(240, 574).addBox(-5.5F, 18.0F, 59.0F, 11.0F, 1.0F, 18.0F, new CubeDeformation(0.0F))
		.texOffs(180, 574).addBox(-5.5F, 19.0F, 59.0F, 11.0F, 1.0F, 19.0F, new CubeDeformation(0.0F))
		.texOffs(118, 573).addBox(-5.5F, 20.0F, 59.0F, 11.0F, 1.0F, 20.0F, new CubeDeformation(0.0F))
		.texOffs(572, 335).addBox(-5.5F, 21.0F, 59.0F, 11.0F, 1.0F, 20.0F, new CubeDeformation(0.0F))
		.texOffs(572, 269).addBox(-5.5F, 22.0F, 59.0F, 11.0F, 1.0F, 21.0F, new CubeDeformation(0.0F))
		.texOffs(544, 127).addBox(-5.5F, 23.0F, 59.0F, 11.0F, 1.0F, 22.0F, new CubeDeformation(0.0F))
		.texOffs(488, 469).addBox(-5.5F, -6.0F, 59.0F, 11.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

//the sextant
		PartDefinition sextant = partdefinition.addOrReplaceChild("sextant", CubeListBuilder.create(), PartPose.offset(0.5F, -354.7974F, -46.9899F));

		// The sextant group sits at x 0.5. A child box spanning x -6 to 5 therefore lands at -5.5
		// to 5.5, and the 7-wide rods (-4 to 3) land at -3.5 to 3.5, both centred on the staff's
		// axis.
		sextant.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(218, 609).addBox(-5.0F, 5.0F, -1.0F, 9.0F, 9.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(484, 583).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 26.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.7418F, 0.0F, 0.0F));

		// This rod, cube_r11 and cube_r12 are 7 by 6 bars of length 71, 63 and 79. They are tilted
		// about X by about 48, 77.5 and 60 degrees from separate pivots, so changing one pivot
		// moves only that rod.
		sextant.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(356, 525).addBox(-4.0F, 0.0F, -6.0F, 7.0F, 71.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -25.2113F, 47.5402F, -0.8378F, 0.0F, 0.0F));

		// cube_r4 through cube_r9 form a chain of 11 by 6 segments. Their pivots step from y -8.87
		// to -64.10 while their X rotation turns from 0.48 to -0.48 radians, so the straight
		// pieces approximate a curve. Moving one pivot opens a gap in the curve.
		sextant.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(164, 594).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -8.8701F, -4.6175F, 0.48F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(96, 594).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(96, 578).addBox(-5.0F, -1.0F, -1.0F, 9.0F, 9.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -19.2067F, -8.3797F, 0.3491F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(130, 594).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 11.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -30.1649F, -9.3384F, 0.0873F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(240, 593).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 16.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(198, 609).addBox(-5.0F, 0.0F, -1.0F, 9.0F, 9.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -46.1496F, -8.6405F, -0.0436F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(314, 593).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 11.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -56.119F, -3.9917F, -0.4363F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(348, 602).addBox(-6.0F, 0.0F, 0.0F, 11.0F, 9.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -64.1021F, 0.164F, -0.48F, 0.0F, 0.0F));

		// The pivot cancels the group offset: 0.5 + -0.5 = 0, -354.7974 + -54.2026 = -409, and
		// -46.9899 + 52.4899 = 5.5. That is the tablet's origin, and with the same -0.7854 tilt
		// the 103-long bar runs beneath the slab's y = 21 face, from z -44 to the slab's edge at
		// 59.
		sextant.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(518, 606).addBox(-5.5F, 24.0F, -44.0F, 11.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(390, 0).addBox(-5.5F, 21.0F, -44.0F, 11.0F, 3.0F, 103.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.5F, -54.2026F, 52.4899F, -0.7854F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(458, 551).addBox(-4.0F, 0.0F, -6.0F, 7.0F, 63.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -46.4245F, 26.327F, -1.3526F, 0.0F, 0.0F));

		sextant.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(504, 157).addBox(-4.0F, 0.0F, -6.0F, 7.0F, 79.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -37.2321F, 35.5194F, -1.0472F, 0.0F, 0.0F));

//supports on either side
		PartDefinition right_support = partdefinition.addOrReplaceChild("right support", CubeListBuilder.create().texOffs(280, 525).addBox(4.5F, 94.0F, -17.0F, 15.0F, 4.0F, 23.0F, new CubeDeformation(0.0F))
		.texOffs(496, 365).addBox(3.5F, 92.0F, -18.0F, 17.0F, 2.0F, 25.0F, new CubeDeformation(0.0F))
		.texOffs(128, 525).addBox(4.5F, 87.0F, -17.0F, 15.0F, 5.0F, 23.0F, new CubeDeformation(0.0F))
		.texOffs(530, 178).addBox(7.5F, 48.0F, -12.0F, 9.0F, 39.0F, 14.0F, new CubeDeformation(0.0F))
		.texOffs(196, 553).addBox(16.5F, 48.0F, -12.0F, 19.0F, 7.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -409.0F, 5.5F));

		// The rails use the tablet's tilt about the shared origin. The middle rail spans y -2 to
		// 6, the same band as the tablet frame's side bars, and starts at x 37.5, the frame bar's
		// inner face. The rails therefore hug the frame, and the 12-long block sticks out past
		// them.
		right_support.addOrReplaceChild("cube_r13", CubeListBuilder.create().texOffs(128, 471).addBox(37.5F, -5.0F, -29.0F, 6.0F, 3.0F, 51.0F, new CubeDeformation(0.0F))
		.texOffs(242, 471).addBox(37.5F, 6.0F, -29.0F, 6.0F, 3.0F, 51.0F, new CubeDeformation(0.0F))
		.texOffs(240, 407).addBox(37.5F, -2.0F, -32.0F, 6.0F, 8.0F, 56.0F, new CubeDeformation(0.0F))
		.texOffs(588, 449).addBox(37.5F, 0.0F, -9.0F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// cube_r14 to cube_r22 are rotated only about Z, each about its own pivot, to form the
		// curved bracket beside the column. Each has a twin in the left support with its x values
		// and Z angle negated.
		right_support.addOrReplaceChild("cube_r14", CubeListBuilder.create().texOffs(496, 289).addBox(7.0F, -6.0F, -7.0F, 24.0F, 24.0F, 14.0F, new CubeDeformation(0.0F))
		.texOffs(584, 483).addBox(0.0F, -6.0F, -7.0F, 7.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(55.6279F, 16.6913F, -5.0F, 0.0F, 0.0F, -1.5708F));

		right_support.addOrReplaceChild("cube_r15", CubeListBuilder.create().texOffs(504, 269).addBox(0.0F, -6.0F, -7.0F, 20.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(53.8848F, 36.6152F, -5.0F, 0.0F, 0.0F, -1.4835F));

		right_support.addOrReplaceChild("cube_r16", CubeListBuilder.create().texOffs(280, 552).addBox(0.0F, -8.0F, -7.0F, 19.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(72.3867F, 42.3315F, -5.0F, 0.0F, 0.0F, -1.2217F));

		right_support.addOrReplaceChild("cube_r17", CubeListBuilder.create().texOffs(580, 378).addBox(0.0F, 0.0F, -7.0F, 10.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(60.4585F, 46.9918F, -5.0F, 0.0F, 0.0F, -1.0472F));

		right_support.addOrReplaceChild("cube_r18", CubeListBuilder.create().texOffs(528, 578).addBox(-7.0F, 0.0F, -7.0F, 7.0F, 14.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(54.2334F, 32.6304F, -5.0F, 0.0F, 0.0F, -0.8727F));

		right_support.addOrReplaceChild("cube_r19", CubeListBuilder.create().texOffs(530, 106).addBox(0.0F, -7.0F, -7.0F, 26.0F, 7.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(35.5F, 55.0F, -5.0F, 0.0F, 0.0F, -0.7854F));

		right_support.addOrReplaceChild("cube_r20", CubeListBuilder.create().texOffs(572, 291).addBox(-17.0F, 0.0F, -7.0F, 17.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(49.0707F, 59.6567F, -5.0F, 0.0F, 0.0F, -0.6109F));

		right_support.addOrReplaceChild("cube_r21", CubeListBuilder.create().texOffs(576, 213).addBox(-8.0F, 0.0F, -7.0F, 8.0F, 13.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(41.1568F, 49.3431F, -5.0F, 0.0F, 0.0F, -0.6545F));

		right_support.addOrReplaceChild("cube_r22", CubeListBuilder.create().texOffs(484, 551).addBox(-10.0F, 0.0F, -6.0F, 10.0F, 20.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(30.5F, 55.0F, -5.0F, 0.0F, 0.0F, 0.7854F));

		// This part mirrors the right support across x = 0: each box spans the negated x range,
		// and each child pivot x and Z rotation changes sign. For example, 7 to 31 becomes -31 to
		// -7 at 90 degrees the other way. The base's y of 94 to 98, plus the -409 offset, gives
		// -315 to -311, and -311 is where the handle's top plate ends.
		PartDefinition left_support = partdefinition.addOrReplaceChild("left support", CubeListBuilder.create().texOffs(382, 525).addBox(-19.5F, 94.0F, -17.0F, 15.0F, 4.0F, 23.0F, new CubeDeformation(0.0F))
		.texOffs(504, 242).addBox(-20.5F, 92.0F, -18.0F, 17.0F, 2.0F, 25.0F, new CubeDeformation(0.0F))
		.texOffs(204, 525).addBox(-19.5F, 87.0F, -17.0F, 15.0F, 5.0F, 23.0F, new CubeDeformation(0.0F))
		.texOffs(534, 525).addBox(-16.5F, 48.0F, -12.0F, 9.0F, 39.0F, 14.0F, new CubeDeformation(0.0F))
		.texOffs(52, 557).addBox(-35.5F, 48.0F, -12.0F, 19.0F, 7.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -409.0F, 5.5F));

		left_support.addOrReplaceChild("cube_r23", CubeListBuilder.create().texOffs(470, 471).addBox(-43.5F, -5.0F, -29.0F, 6.0F, 3.0F, 51.0F, new CubeDeformation(0.0F))
		.texOffs(356, 471).addBox(-43.5F, 6.0F, -29.0F, 6.0F, 3.0F, 51.0F, new CubeDeformation(0.0F))
		.texOffs(364, 407).addBox(-43.5F, -2.0F, -32.0F, 6.0F, 8.0F, 56.0F, new CubeDeformation(0.0F))
		.texOffs(274, 593).addBox(-49.5F, 0.0F, -9.0F, 12.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

		left_support.addOrReplaceChild("cube_r24", CubeListBuilder.create().texOffs(496, 327).addBox(-31.0F, -6.0F, -7.0F, 24.0F, 24.0F, 14.0F, new CubeDeformation(0.0F))
		.texOffs(584, 503).addBox(-7.0F, -6.0F, -7.0F, 7.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-55.6279F, 16.6913F, -5.0F, 0.0F, 0.0F, 1.5708F));

		left_support.addOrReplaceChild("cube_r25", CubeListBuilder.create().texOffs(128, 553).addBox(-20.0F, -6.0F, -7.0F, 20.0F, 6.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-53.8848F, 36.6152F, -5.0F, 0.0F, 0.0F, 1.4835F));

		left_support.addOrReplaceChild("cube_r26", CubeListBuilder.create().texOffs(382, 552).addBox(-19.0F, -8.0F, -7.0F, 19.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-72.3867F, 42.3315F, -5.0F, 0.0F, 0.0F, 1.2217F));

		left_support.addOrReplaceChild("cube_r27", CubeListBuilder.create().texOffs(580, 356).addBox(-10.0F, 0.0F, -7.0F, 10.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-60.4585F, 46.9918F, -5.0F, 0.0F, 0.0F, 1.0472F));

		left_support.addOrReplaceChild("cube_r28", CubeListBuilder.create().texOffs(570, 578).addBox(0.0F, 0.0F, -7.0F, 7.0F, 14.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-54.2334F, 32.6304F, -5.0F, 0.0F, 0.0F, 0.8727F));

		left_support.addOrReplaceChild("cube_r29", CubeListBuilder.create().texOffs(530, 157).addBox(-26.0F, -7.0F, -7.0F, 26.0F, 7.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-35.5F, 55.0F, -5.0F, 0.0F, 0.0F, 0.7854F));

		left_support.addOrReplaceChild("cube_r30", CubeListBuilder.create().texOffs(572, 313).addBox(0.0F, 0.0F, -7.0F, 17.0F, 8.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-49.0707F, 59.6567F, -5.0F, 0.0F, 0.0F, 0.6109F));

		left_support.addOrReplaceChild("cube_r31", CubeListBuilder.create().texOffs(52, 578).addBox(0.0F, 0.0F, -7.0F, 8.0F, 13.0F, 14.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-41.1568F, 49.3431F, -5.0F, 0.0F, 0.0F, 0.6545F));

		left_support.addOrReplaceChild("cube_r32", CubeListBuilder.create().texOffs(382, 574).addBox(0.0F, 0.0F, -6.0F, 10.0F, 20.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-30.5F, 55.0F, -5.0F, 0.0F, 0.0F, -0.7854F));

//the tablet and its frame
		PartDefinition tablet = partdefinition.addOrReplaceChild("tablet", CubeListBuilder.create(), PartPose.offset(0.0F, -409.0F, 5.5F));

		// The slab is 75 by 37 by 120, spanning z -61 to 59. A 2-thick frame rings it over y -2 to
		// 6, and 8-wide strips at y -18 to -16 edge its y = -16 face. The texture layout for a box
		// needs 2*(depth+width) by depth+height pixels, so the slab at (0, 0) claims 390 by 157.
		// That is why the next boxes start at u 390 and v 157.
		tablet.addOrReplaceChild("cube_r33", CubeListBuilder.create().texOffs(390, 147).addBox(-37.5F, -2.0F, 59.0F, 75.0F, 8.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(252, 157).addBox(-39.5F, -2.0F, -63.0F, 2.0F, 8.0F, 124.0F, new CubeDeformation(0.0F))
		.texOffs(488, 427).addBox(-27.5F, -18.0F, 48.0F, 55.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(0, 289).addBox(27.5F, -18.0F, -60.0F, 8.0F, 2.0F, 116.0F, new CubeDeformation(0.0F))
		.texOffs(248, 289).addBox(-35.5F, -18.0F, -60.0F, 8.0F, 2.0F, 116.0F, new CubeDeformation(0.0F))
		.texOffs(488, 407).addBox(-37.5F, -2.0F, -63.0F, 75.0F, 8.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 157).addBox(37.5F, -2.0F, -63.0F, 2.0F, 8.0F, 124.0F, new CubeDeformation(0.0F))
		.texOffs(488, 417).addBox(-27.5F, -18.0F, -60.0F, 55.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(0, 0).addBox(-37.5F, -16.0F, -61.0F, 75.0F, 37.0F, 120.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F));

		// The handle is a stack of centred boxes. The 47-wide plate covers y -334.5 to -328.5, the
		// 19-wide column ends at -244.5, and the 13-wide shaft runs from -230.5 to -17.5. The
		// shaft's end plus the shared 23.5 offset gives y 6, exactly where the point's widest box
		// begins (-17.5 + 23.5). Resizing either part shifts that joint.
		partdefinition.addOrReplaceChild("handle", CubeListBuilder.create().texOffs(52, 407).addBox(-23.5F, -334.5F, -23.5F, 47.0F, 6.0F, 47.0F, new CubeDeformation(0.0F))
		.texOffs(390, 106).addBox(-17.5F, -328.5F, -17.5F, 35.0F, 6.0F, 35.0F, new CubeDeformation(0.0F))
		.texOffs(198, 594).addBox(9.5F, -322.5F, -4.5F, 8.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(546, 392).addBox(-17.5F, -322.5F, -4.5F, 8.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(426, 574).addBox(-13.5F, -316.5F, -4.5F, 4.0F, 10.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(578, 606).addBox(-4.5F, -316.5F, -13.5F, 9.0F, 10.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(552, 606).addBox(9.5F, -316.5F, -4.5F, 4.0F, 10.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(52, 460).addBox(-9.5F, -322.5F, -9.5F, 19.0F, 78.0F, 19.0F, new CubeDeformation(0.0F))
		.texOffs(488, 437).addBox(-12.5F, -244.5F, -12.5F, 25.0F, 7.0F, 25.0F, new CubeDeformation(0.0F))
		.texOffs(458, 525).addBox(-9.5F, -237.5F, -9.5F, 19.0F, 7.0F, 19.0F, new CubeDeformation(0.0F))
		.texOffs(0, 407).addBox(-6.5F, -230.5F, -6.5F, 13.0F, 213.0F, 13.0F, new CubeDeformation(0.0F))
		.texOffs(382, 606).addBox(-4.5F, -322.5F, -17.5F, 9.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
		.texOffs(604, 606).addBox(-4.5F, -316.5F, 9.5F, 9.0F, 10.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(416, 606).addBox(-4.5F, -322.5F, 9.5F, 9.0F, 6.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 23.5F, 0.0F));

		// The 1024 size only sets how texOffs map to texture coordinates; it does not detect
		// overlap. Resizing a box widens its texture region and can spill into a neighbour's. For
		// example, the 11 by 3 by 103 bar at (390, 0) covers u 390 to 618 and v 0 to 106, so the
		// next region is placed at (390, 106).
		return LayerDefinition.create(meshdefinition, 1024, 1024);
	}
}
