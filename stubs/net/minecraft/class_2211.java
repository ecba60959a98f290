// Stand-in for a Minecraft plant block.
package net.minecraft;

public class class_2211 extends class_2248 {
}
