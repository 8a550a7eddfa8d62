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
 * The mask's item model, the twin of NomaiStaffModel: one fixed mesh, baked fresh by create.
 */
public final class NomaiMaskModel extends Model<EntityRenderState> {

	public static final Identifier TEXTURE = QuantumShards.id("textures/item/nomai_mask.png");

	private NomaiMaskModel(ModelPart root) {
		// entityCutout discards fully transparent texels instead of blending them.
		super(root, RenderTypes::entityCutout);
	}

	public static NomaiMaskModel create() {
		// Each call bakes a new part tree, so no two models share parts.
		return new NomaiMaskModel(createBodyLayer().bakeRoot());
	}

	/**
	 * A face plate 12 wide and 14 tall with a brow ridge and a chin piece in front of it; units
	 * are model pixels with Y pointing down.
	 */
	private static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// The offset of 24 puts the bottom of every box (y 0) at y 24. The brow (z -3 to -1) and
		// the chin (z -2 to -1) stand in front of the plate (z -1 to 0).
		partdefinition.addOrReplaceChild("face", CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -14.0F, -1.0F, 12.0F, 14.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 16).addBox(-6.0F, -11.0F, -3.0F, 12.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(0, 20).addBox(-3.0F, -2.0F, -2.0F, 6.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 24.0F, 0.0F));
		// The UV blocks fit on the 32 by 32 texture. The face uses rows 0 to 14 and 26 columns,
		// the brow rows 16 to 19 and 28 columns, the chin rows 20 to 22.
		return LayerDefinition.create(meshdefinition, 32, 32);
	}
}
