// Stand-in for a Minecraft plant block.
package net.minecraft;

public class class_4951 extends class_2248 {
}
