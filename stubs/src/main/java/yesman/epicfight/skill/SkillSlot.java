// Stand-in for Epic Fight's yesman.epicfight.skill.SkillSlot: a slot a player equips one skill into.
package yesman.epicfight.skill;

public class SkillSlot {
    private final String name;

    public SkillSlot(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
