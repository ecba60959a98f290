// Stand-in for Minecraft's AbstractBlock and its block state, whose random tick counts the times it ran.
package net.minecraft;

public abstract class class_4970 {
    public static class class_4971 {
        private final class_2248 block;
        public int randomTicks;

        public class_4971(class_2248 block) {
            this.block = block;
        }

        public class_2248 method_26204() {
            return block;
        }

        public void method_26199(class_3218 world, class_2338 pos, class_5819 random) {
            randomTicks++;
        }
    }
}
