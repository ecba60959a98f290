// Stand-in for Minecraft's bonemealable-block interface.
package net.minecraft;

public interface class_2256 {
}
