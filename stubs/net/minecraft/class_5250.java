// Stand-in for Minecraft's MutableText: it renders as its colour and string, then its siblings, e.g. "[#F2B400]text".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style = new class_2583(null);
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        // With no colour set this prints "[null]"; Minecraft's MutableText does not render this
        // way.
        StringBuilder out = new StringBuilder("[" + style.color() + "]" + text);
        siblings.forEach(out::append);
        return out.toString();
    }
}
