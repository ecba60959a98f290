// Stand-in for a Minecraft plant block.
package net.minecraft;

public class class_4776 extends class_2248 {
}
