package com.obvilin.body;

/**
 * Applied treatment method, each backed by the dressing type it leaves on the
 * treated body part.
 */
public enum MedicalTreatmentType {
	/**
	 * Applicability is decided entirely by the backing dressing type.
	 */
	LINEN(DressingType.LINEN_BANDAGE),
	TOURNIQUET(DressingType.TOURNIQUET),
	HEALER_KIT(DressingType.TREATED);

	private final DressingType dressingType;

	MedicalTreatmentType(DressingType dressingType) {
		this.dressingType = dressingType;
	}

	public DressingType dressingType() {
		return dressingType;
	}

	public DressingType getDressingType() {
		return dressingType;
	}

	public boolean canApplyTo(BodyPart part) {
		return dressingType.canApplyTo(part);
	}

	/**
	 * Only the healer kit counts as formal treatment; linen and tourniquet do not.
	 */
	public boolean isFormalTreatment() {
		return this == HEALER_KIT;
	}
}
