// Stand-in for Minecraft's Entity: it joins its world when made and leaves it when discarded.
package net.minecraft;

public class class_1297 {
    private final class_3218 world;
    public int age;
    public boolean customName;

    public class_1297(class_3218 world) {
        this.world = world;
        world.entities.add(this);
    }

    public boolean method_16914() {
        return customName;
    }

    public void method_31472() {
        world.entities.remove(this);
    }
}
