// Stand-in for a Minecraft plant block.
package net.minecraft;

public class class_2473 extends class_2248 {
}
