/*
 * Lists the six body parts, each with a category and a treatment priority, and offers category and
 * side predicates plus lenient parsing from a name.
 */
package com.obvilin.body;

import java.util.Locale;

public enum BodyPart {
    HEAD(Category.HEAD, 1),
    /**
     * TORSO holds the largest treatment priority, 3, and HEAD the smallest, 1; the four limbs
     * share 2.
     */
    TORSO(Category.TORSO, 3),
    LEFT_ARM(Category.ARM, 2),
    RIGHT_ARM(Category.ARM, 2),
    LEFT_LEG(Category.LEG, 2),
    RIGHT_LEG(Category.LEG, 2);

    private final Category category;
    private final int treatmentPriority;

    BodyPart(Category category, int treatmentPriority) {
        this.category = category;
        this.treatmentPriority = treatmentPriority;
    }

    public Category category() {
        return this.category;
    }

    public Category getCategory() {
        return this.category;
    }

    public int treatmentPriority() {
        return this.treatmentPriority;
    }

    public int getTreatmentPriority() {
        return this.treatmentPriority;
    }

    public boolean isHead() {
        return this.category == Category.HEAD;
    }

    public boolean isTorso() {
        return this.category == Category.TORSO;
    }

    public boolean isArm() {
        return this.category == Category.ARM;
    }

    public boolean isLeg() {
        return this.category == Category.LEG;
    }

    /**
     * Only limbs have a side; HEAD and TORSO return false for both isLeft and isRight.
     */
    public boolean isLeft() {
        return this == LEFT_ARM || this == LEFT_LEG;
    }

    public boolean isRight() {
        return this == RIGHT_ARM || this == RIGHT_LEG;
    }

    public boolean isExtremity() {
        return this.isArm() || this.isLeg();
    }

    /**
     * Covers the same four parts as isExtremity.
     */
    public boolean isTourniquetEligible() {
        return this.isArm() || this.isLeg();
    }

    /**
     * Trims and upper-cases the name before matching, so " left_arm " gives LEFT_ARM. Null, blank
     * or unknown text such as "elbow" returns fallback, which may itself be null.
     */
    public static BodyPart fromName(String name, BodyPart fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        try {
            return BodyPart.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public static enum Category {
        HEAD,
        TORSO,
        ARM,
        LEG;

    }
}
