/*
 * Stops the block-state method method_26199 from running when CobbleLagClearMod.shouldBlockGrowth
 * rejects the state's block. The check runs as a cancellable hook at the start of that method.
 */
package com.valredor.cobblelagclear.mixin;

import com.valredor.cobblelagclear.CobbleLagClearMod;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4970.class_4971.class)
public abstract class BlockStateBaseMixin {

    /**
     * Shadowed so the injected code can read which block this state belongs to.
     */
    @Shadow public abstract class_2248 method_26204();

    /**
     * Injecting at HEAD with cancellable set lets the callback stop the target before any of its
     * body executes.
     */
    @Inject(method = "method_26199", at = @At("HEAD"), cancellable = true)
    private void cobblelagclear$stopPlantGrowth(class_3218 world, class_2338 pos, class_5819 random, CallbackInfo ci) {
        // Cancel the random tick if growth is blocked for this block
        if (CobbleLagClearMod.shouldBlockGrowth(this.method_26204())) {
            // Cancelling returns from the void target at once. When the check is false, the
            // original method runs unchanged.
            ci.cancel();
        }
    }
}
