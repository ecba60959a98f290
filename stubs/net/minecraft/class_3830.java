// Stand-in for a Minecraft plant block.
package net.minecraft;

public class class_3830 extends class_2248 {
}
