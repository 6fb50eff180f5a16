/*
 * Declares a Compose modifier element that offers a value under a ProvidableModifierLocal key,
 * exposed through getKey and getValue. The nested DefaultImpls class holds deprecated static
 * helpers for the element's all, any, foldIn, foldOut and then operations. Each helper passes its
 * arguments unchanged to a static method in androidx.compose.ui and returns the result, casting it
 * to R for the two folds.
 */
package androidx.compose.ui.modifier;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.Modifier;

import functions.UnaryFunction;
import functions.BinaryFunction;

@Stable
public interface ModifierLocalProvider<T> extends Modifier.Element {
    /**
     * The key under which this element provides its value.
     */
    ProvidableModifierLocal<T> getKey();

    /**
     * The value offered under getKey.
     */
    T getValue();

    public static final class DefaultImpls {
        @Deprecated
        public static <T> boolean all(ModifierLocalProvider<T> modifierLocalProvider, UnaryFunction predicate) {
            return androidx.compose.ui.b_2.a(modifierLocalProvider, predicate);
        }

        @Deprecated
        public static <T> boolean any(ModifierLocalProvider<T> modifierLocalProvider, UnaryFunction predicate) {
            return androidx.compose.ui.b_2.b(modifierLocalProvider, predicate);
        }

        @Deprecated
        public static <T, R> R foldIn(ModifierLocalProvider<T> modifierLocalProvider, R initial, BinaryFunction operation) {
            return (R) androidx.compose.ui.b_2.c(modifierLocalProvider, initial, operation);
        }

        @Deprecated
        public static <T, R> R foldOut(ModifierLocalProvider<T> modifierLocalProvider, R initial, BinaryFunction operation) {
            return (R) androidx.compose.ui.b_2.d(modifierLocalProvider, initial, operation);
        }

        @Deprecated
        public static <T> Modifier then(ModifierLocalProvider<T> modifierLocalProvider, Modifier modifier) {
            return androidx.compose.ui.a_2.a(modifierLocalProvider, modifier);
        }
    }
}
