package app.util;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import args.ArgumentChecks;

import compat.ViewAnimator;
import compat.ViewHelper;

import corner.CornerStyle;

import elevation.ElevationOverlay;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import runtime.BaseFragment;

import script.ArrayValue;
import script.ByteSequence;
import script.FunctionValue;
import script.NumberValue;
import script.UndefinedValue;
import script.Value;

import shape.AlternateCornerStyle;
import shape.DefaultCornerStyle;
import shape.DeviceChecks;
import shape.ShapeOptions;

public class CommonUtils {

    public static CornerStyle createStrategy(int i) {
        // Only 1 selects AlternateCornerStyle; 0 and every other value give DefaultCornerStyle.
        return i != 0 ? i != 1 ? new DefaultCornerStyle() : new AlternateCornerStyle() : new DefaultCornerStyle();
    }

    public static ShapeOptions createDefault() {
        return new ShapeOptions(0);
    }

    public static String interleave(String str, String str2) {
        // str must be as long as str2 or exactly one longer, so the result starts and ends with
        // str: "ace" and "bd" give "abcde". Two empty strings give "".
        if (str.length() - str2.length() < 0 || str.length() - str2.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder builder = new StringBuilder(str.length() + str2.length());
        for (int i = 0; i < str.length(); i++) {
            builder.append(str.charAt(i));
            if (str2.length() > i) {
                builder.append(str2.charAt(i));
            }
        }

        return builder.toString();
    }

    // ROT13 on letters, then swaps each digit with its paired symbol (and '_' with '?')
    public static String mapChars(String str) {
        String result = "";
        String str2 = "";

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            int ascii = (int) c;
            // Only ASCII letters rotate: A-M and a-m move up 13, and N-Z and n-z move down 13.
            // Every other character passes through.
            if ((ascii >= 65 && ascii <= 77) || (ascii >= 97 && ascii <= 109)) {
                str2 = StringAppender.appendChar(str2, (char) (ascii + 13));
            } else if ((ascii >= 78 && ascii <= 90) || (ascii >= 110 && ascii <= 122)) {
                str2 = StringAppender.appendChar(str2, (char) (ascii - 13));
            } else {
                str2 = StringAppender.appendChar(str2, c);
            }
        }

        // ROT13 leaves digits and these symbols alone, so the two passes do not interact. Each
        // mapping is its own inverse: "a1_" becomes "n@?", and "n@?" maps back to "a1_".
        for (int i = 0; i < str2.length(); i++) {
            char c = str2.charAt(i);
            switch (c) {
                case '1':
                    result = StringAppender.appendChar(result, '@');
                    break;
                case '2':
                    result = StringAppender.appendChar(result, '!');
                    break;
                case '3':
                    result = StringAppender.appendChar(result, '#');
                    break;
                case '4':
                    result = StringAppender.appendChar(result, '$');
                    break;
                case '5':
                    result = StringAppender.appendChar(result, '^');
                    break;
                case '6':
                    result = StringAppender.appendChar(result, '*');
                    break;
                case '7':
                    result = StringAppender.appendChar(result, ')');
                    break;
                case '8':
                    result = StringAppender.appendChar(result, '(');
                    break;
                case '9':
                    result = StringAppender.appendChar(result, '[');
                    break;
                case '0':
                    result = StringAppender.appendChar(result, ']');
                    break;
                case '@':
                    result = StringAppender.appendChar(result, '1');
                    break;
                case '!':
                    result = StringAppender.appendChar(result, '2');
                    break;
                case '#':
                    result = StringAppender.appendChar(result, '3');
                    break;
                case '$':
                    result = StringAppender.appendChar(result, '4');
                    break;
                case '^':
                    result = StringAppender.appendChar(result, '5');
                    break;
                case '*':
                    result = StringAppender.appendChar(result, '6');
                    break;
                case ')':
                    result = StringAppender.appendChar(result, '7');
                    break;
                case '(':
                    result = StringAppender.appendChar(result, '8');
                    break;
                case '[':
                    result = StringAppender.appendChar(result, '9');
                    break;
                case ']':
                    result = StringAppender.appendChar(result, '0');
                    break;
                case '?':
                    result = StringAppender.appendChar(result, '_');
                    break;
                case '_':
                    result = StringAppender.appendChar(result, '?');
                    break;
                default:
                    result = StringAppender.appendChar(result, c);
                    break;
            }
        }

        return result;
    }

    public static void setDepth(View view, float f) {
        Drawable background = view.getBackground();
        // Backgrounds of other types, or a null background, are left untouched.
        if (background instanceof DeviceChecks) {
            DeviceChecks materialShapeDrawable = (DeviceChecks) background;
            DeviceChecks.State drawableState = materialShapeDrawable.state;
            // Skips updateZ when the elevation already equals f.
            if (drawableState.elevation != f) {
                drawableState.elevation = f;
                materialShapeDrawable.updateZ();
            }
        }
    }

    // Sums the elevation of all ancestor views when the elevation overlay is enabled
    public static void updateParentElevation(View paramView, DeviceChecks paramMaterialShapeDrawable) {
        ElevationOverlay overlay = paramMaterialShapeDrawable.state.overlay;
        if (overlay != null && overlay.enabled) {
            ViewParent viewParent = paramView.getParent();
            float f = 0.0F;
            // Stops at the first parent that is not a View, such as the view root. The view's own
            // elevation is not included, and a detached view sums to 0.
            while (viewParent instanceof View) {
                View view = (View) viewParent;
                WeakHashMap<View, ViewAnimator> weakHashMap = ViewHelper.animatorMap;
                f += view.getElevation();
                viewParent = viewParent.getParent();
            }
            DeviceChecks.State drawableState = paramMaterialShapeDrawable.state;
            // updateZ runs only when the sum changes.
            if (drawableState.parentElevation != f) {
                drawableState.parentElevation = f;
                paramMaterialShapeDrawable.updateZ();
            }
        }
    }

    public static String escapeBytes(ByteSequence byteString) {
        StringBuilder builder = new StringBuilder(byteString.size());
        for (int i = 0; i < byteString.size(); i++) {
            byte b = byteString.byteAt(i);
            // 34, 39 and 92 are the double quote, apostrophe and backslash; each gets a backslash
            // prefix before the control-character cases are tried.
            if (b != 34) {
                if (b != 39) {
                    if (b != 92) {
                        switch (b) {
                            case 7:
                                builder.append("\\a");
                                break;
                            case 8:
                                builder.append("\\b");
                                break;
                            case 9:
                                builder.append("\\t");
                                break;
                            case 10:
                                builder.append("\\n");
                                break;
                            case 11:
                                builder.append("\\v");
                                break;
                            case 12:
                                builder.append("\\f");
                                break;
                            case 13:
                                builder.append("\\r");
                                break;
                            default:
                                // Bytes are signed, so 128 to 255 arrive negative and reach this
                                // branch through b < 32.
                                if (b < 32 || b > 126) {
                                    builder.append('\\');
                                    // Always three octal digits from the low eight bits, so a
                                    // following digit cannot extend the escape: 0 gives \000, 127
                                    // gives \177, 200 (stored as -56) gives \310.
                                    builder.append((char) (((b >>> 6) & 3) + 48));
                                    builder.append((char) (((b >>> 3) & 7) + 48));
                                    builder.append((char) ((b & 7) + 48));
                                } else {
                                    builder.append((char) b);
                                }
                                break;
                        }
                    } else {
                        builder.append("\\\\");
                    }
                } else {
                    builder.append("\\'");
                }
            } else {
                builder.append("\\\"");
            }
        }
        return builder.toString();
    }

    public static void putValue(Bundle bundle, Object obj) {
        // Only Double and Long keep their type; Integer, Float and all others are stored as
        // toString() under the same "value" key. A null obj throws NullPointerException.
        if (obj instanceof Double)
            bundle.putDouble("value", ((Double) obj).doubleValue());
        else if (obj instanceof Long)
            bundle.putLong("value", ((Long) obj).longValue());
        else
            bundle.putString("value", obj.toString());
    }


    // Folds the array from the left when z is true, otherwise from the right
    public static Value reduce(ArrayValue array, BaseFragment scope, List<Value> list, boolean z) {
        Value result;
        ArgumentChecks.requireAtLeast("reduce", 1, list);
        ArgumentChecks.requireAtMost("reduce", 2, list);
        Value f = scope.evaluate(list.get(0));
        if (f instanceof FunctionValue) {
            Value accumulator = null;
            if (list.size() == 2) {
                accumulator = scope.evaluate(list.get(1));
                if (accumulator instanceof UndefinedValue) {
                    throw new IllegalArgumentException("Failed to parse initial value");
                }
            } else if (array.length() == 0) {
                throw new IllegalStateException("Empty array with no initial value error");
            }
            FunctionValue callback = (FunctionValue) f;
            // Bounds are fixed here, so a callback that changes the array's length does not change
            // which indices are visited.
            int length = array.length();
            int i = z ? 0 : length - 1;
            int end = z ? length - 1 : 0;
            int step = z ? 1 : -1;
            // Without an initial value, the first element in fold order seeds the accumulator and
            // is never passed to the callback.
            if (accumulator == null) {
                accumulator = array.get(i);
                i += step;
            }
            // (end - i) * step stays non-negative until i passes end in either direction. A left
            // fold of length 3 visits 0, 1, 2, and a right fold visits 2, 1, 0. An empty array
            // with an initial value starts past end, so the loop never runs and the initial value
            // is returned.
            while ((end - i) * step >= 0) {
                // Indices the array reports as absent are skipped and leave the accumulator
                // unchanged.
                if (array.has(i)) {
                    // The callback receives the accumulator, element, index and array, in that
                    // order.
                    result = callback.call(scope, Arrays.asList(new Value[]{accumulator, array.get(i), new NumberValue((double) i), array}));
                    // An undefined callback result aborts the whole fold instead of becoming the
                    // accumulator.
                    if (result instanceof UndefinedValue) {
                        throw new IllegalStateException("Reduce operation failed");
                    }
                    accumulator = result;
                }
                i += step;
            }
            return accumulator;
        }
        throw new IllegalArgumentException("Callback should be a method");
    }

    public static <T> T getTyped(Bundle bundle, String paramString, Class<T> paramClass, T paramT) {
        Object object = bundle.get(paramString);
        // A missing key and a key mapped to null both return the default.
        if (object == null)
            return paramT;
        // isAssignableFrom also accepts subclasses; a stored Integer requested as Long throws.
        if (paramClass.isAssignableFrom(object.getClass()))
            return (T)object;
        throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]", new Object[]{paramString, paramClass.getCanonicalName(), object.getClass().getCanonicalName()}));
    }

    public static ArrayValue filter(ArrayValue array, BaseFragment scope, FunctionValue callback, Boolean stopValue, Boolean keepValue) {
        ArrayValue filtered = new ArrayValue();
        Iterator<Integer> it = array.indices();
        while (it.hasNext()) {
            int intValue = ((Integer) it.next()).intValue();
            // Indices the array reports as absent are skipped without calling the callback.
            if (array.has(intValue)) {
                Value result = callback.call(scope, Arrays.asList(new Value[]{array.get(intValue), new NumberValue((double) intValue), array}));
                // Checked before keepValue: the first result matching stopValue ends the scan and
                // is not stored. A null stopValue never matches, so the scan then runs to the end.
                if (result.toBoolean().equals(stopValue)) {
                    break;
                }
                // A null keepValue keeps every result.
                if (keepValue != null && !result.toBoolean().equals(keepValue)) {
                    continue;
                }
                // Stores the callback's result, not the element, at the element's original index.
                filtered.set(intValue, result);
            }
        }
        return filtered;
    }
}
