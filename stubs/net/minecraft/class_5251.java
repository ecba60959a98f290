// Stand-in for Minecraft's TextColor: an RGB value, parsed from "#RRGGBB".
package net.minecraft;

import com.mojang.serialization.DataResult;
import java.util.Optional;

public record class_5251(int rgb) {
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }

    public static DataResult<class_5251> method_27719(String color) {
        // Only exact #RRGGBB passes here; Minecraft's parse also accepts colour names.
        if (!color.matches("#[0-9A-Fa-f]{6}")) {
            return new DataResult<>(Optional.empty());
        }
        return new DataResult<>(Optional.of(new class_5251(Integer.parseInt(color.substring(1), 16))));
    }

    @Override
    public String toString() {
        return String.format("#%06X", rgb);
    }
}
