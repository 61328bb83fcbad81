/*
 * Reads a colour XML resource by id and turns it into one of two forms. A gradient root becomes a
 * linear, radial or sweep Shader built from its attributes or its item children. A selector root
 * becomes a ColorStateList via ColorStateListInflater. The instance then keeps a current colour in
 * defaultColor, which updateState moves to the selector's colour for a given view state while
 * reporting whether it changed; gradients carry no state and start with a default colour of 0.
 */
package app.colour.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;

import attrs.Styleable;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ComplexColour {

    // Non-null only for a gradient resource, in which case colorStateList is null.
    public final Shader shader;
    // Non-null only for a selector resource, in which case shader is null.
    public final ColorStateList colorStateList;
    // Current colour: the selector's default at creation or 0 for a gradient, later replaced by
    // updateState.
    public int defaultColor;

    public ComplexColour(Shader shader, ColorStateList colorStateList, int defaultColor){
        this.shader = shader;
        this.colorStateList = colorStateList;
        this.defaultColor = defaultColor;
    }

    public static ComplexColour createFromXml(Resources res, int resId, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // The AttributeSet is a live view of this parser, so each obtainAttributes call below
        // reads the tag the parser is on at that moment.
        XmlPullParser parser = res.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Seek parser to start tag.
        while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        ColorStateList colorStateList;
        Shader shader;

        // Must call getName() to validate XML
        switch (parser.getName()) {
            // The root tag's name picks the form; any root other than gradient or selector is
            // rejected.
            case "gradient":
            final String name = parser.getName();
            if (name.equals("gradient")) {
                // Each value below is read only when TypedArrayHelper.hasAttribute finds an
                // attribute of the matching name; otherwise it stays 0, so a gradient without
                // startColor starts from colour 0.
                TypedArray a = TypedArrayHelper.obtainAttributes(res, theme, attrs, Styleable.gradientColor);

                float startX = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "startX")) {
                    startX = a.getFloat(8, 0.0F);
                }
                float startY = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "startY")) {
                    startY = a.getFloat(9, 0.0F);
                }
                float endX = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "endX")) {
                    endX = a.getFloat(10, 0.0F);
                }
                float endY = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "endY")) {
                    endY = a.getFloat(11, 0.0F);
                }
                float centerX = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "centerX")) {
                    centerX = a.getFloat(3, 0.0F);
                }
                float centerY = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "centerY")) {
                    centerY = a.getFloat(4, 0.0F);
                }
                int type2 = 0;
                if (TypedArrayHelper.hasAttribute(parser, "type")) {
                    type2 = a.getInt(2, 0);
                }
                int startColor = 0;
                if (TypedArrayHelper.hasAttribute(parser, "startColor")) {
                    startColor = a.getColor(0, 0);
                }
                // Kept separately so that a centre colour that really is set to 0 still yields
                // three stops.
                boolean hasCenterColor = TypedArrayHelper.hasAttribute(parser, "centerColor");
                int centerColor = 0;
                if (TypedArrayHelper.hasAttribute(parser, "centerColor")) {
                    centerColor = a.getColor(7, 0);
                }
                int endColor = 0;
                if (TypedArrayHelper.hasAttribute(parser, "endColor")) {
                    endColor = a.getColor(1, 0);
                }
                int tileMode = 0;
                if (TypedArrayHelper.hasAttribute(parser, "tileMode")) {
                    tileMode = a.getInt(6, 0);
                }
                float gradientRadius = 0.0F;
                if (TypedArrayHelper.hasAttribute(parser, "gradientRadius")) {
                    gradientRadius = a.getFloat(5, 0.0F);
                }
                a.recycle();

                // As in the selector parser, only item tags exactly one level below the gradient
                // count, and the loop ends at the gradient's closing tag.
                final int innerDepth = parser.getDepth() + 1;
                int depth;

                ArrayList<Float> offsets = new ArrayList<>(20);
                ArrayList<Integer> colors = new ArrayList<>(20);
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                        && ((depth = parser.getDepth()) >= innerDepth
                        || type != XmlPullParser.END_TAG)) {
                    if (type != XmlPullParser.START_TAG || depth > innerDepth
                            || !parser.getName().equals("item")) {
                        continue;
                    }

                    // attrs now reflects the current item tag, so this reads that item's
                    // attributes.
                    a = TypedArrayHelper.obtainAttributes(res, theme, attrs, Styleable.gradientColorItem);

                    final boolean hasColor = a.hasValue(0);

                    final boolean hasOffset = a.hasValue(1);

                    // Both values are required on every item; a single missing one aborts the
                    // whole parse.
                    if (!hasColor || !hasOffset) {
                        throw new XmlPullParserException(parser.getPositionDescription() +
                                ": <item> tag requires a 'color' attribute and a " +
                                "'offset' attribute!");
                    }

                    final int color = a.getColor(0, 0);

                    final float offset = a.getFloat(1, 0.0f);

                    a.recycle();
                    colors.add(color);
                    offsets.add(offset);
                }

                ColourStops colourStops = null;

                // Item children, when present, replace the start, centre and end colours entirely.
                // For example, three items at offsets 0, 0.3 and 1 give three stops, and any
                // startColor is ignored.
                if (colors.size() > 0) {
                    colourStops = new ColourStops(colors, offsets);
                }

                if (colourStops == null) {
                    if (hasCenterColor) {
                        colourStops = new ColourStops(
                                startColor,
                                centerColor,
                                endColor);
                    } else {
                        colourStops = new ColourStops(startColor, endColor);
                    }
                }
                final Shader.TileMode shaderTilemode;
                // Tile mode 1 repeats and 2 mirrors; any other value, including the default 0,
                // clamps.
                switch (tileMode) {
                    case 1:
                        shaderTilemode = Shader.TileMode.REPEAT;
                        break;
                    case 2:
                        shaderTilemode = Shader.TileMode.MIRROR;
                        break;
                    default:
                        shaderTilemode = Shader.TileMode.CLAMP;
                }
                // Gradient type 1 is radial, 2 is sweep and any other value is linear; the sweep
                // gradient takes no tile mode.
                switch (type2) {
                    case 1:
                        // A radial gradient needs a positive radius, and the radius stays 0 when
                        // the attribute is absent, so that case fails here.
                        if (gradientRadius <= 0) {
                            throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' " +
                                    "attribute with radial type");
                        }

                        shader = new RadialGradient(
                                centerX,
                                centerY,
                                gradientRadius,
                                colourStops.colors,
                                colourStops.positions,
                                shaderTilemode);

                        break;
                    case 2:
                        shader = new SweepGradient(centerX, centerY,
                                colourStops.colors, colourStops.positions);
                        break;
                    default:
                        shader = new LinearGradient(startX, startY, endX, endY,
                                colourStops.colors, colourStops.positions, shaderTilemode);
                        break;
                }
                return new ComplexColour(shader, null, 0);
            }
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": invalid gradient color tag " + name);
            case "selector":
                // The parser already sits on the selector tag, so the inner method is called
                // directly instead of seeking again.
                colorStateList =
                        ColorStateListInflater.createFromXmlInner(res, parser, attrs, theme);
                // The stateless starting colour is the list's default colour.
                return new ComplexColour(null, colorStateList, colorStateList.getDefaultColor());
            default:
                throw new XmlPullParserException(parser.getPositionDescription() +
                        ": unsupported complex color tag " + parser.getName());
        }
    }

    // True only for instances built from a gradient resource.
    public boolean hasShader()  {
        return this.shader != null;
    }

    public boolean isStateful() {
        // Gradients are never stateful; a selector counts as stateful only when its list reports
        // so.
        return this.shader == null
                && colorStateList != null
                && colorStateList.isStateful();
    }

    // Looks up the colour for the given state, falling back to the list's default, and stores it
    // only when it differs. If defaultColor is red and the pressed state maps to blue, it becomes
    // blue and true is returned, while a second identical call returns false. Non-stateful
    // instances return false without change.
    public boolean updateState(final int[] state) {
        if (!isStateful()) {
            return false;
        }
        final int color = colorStateList.getColorForState(state,
                colorStateList.getDefaultColor());
        if (color != defaultColor) {
            defaultColor = color;
            return true;
        }
        return false;
    }
}
