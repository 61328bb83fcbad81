/*
 * Builds a ColorStateList from a selector XML resource by walking each direct item child,
 * resolving its colour, scaling that colour's alpha by an optional alpha attribute, and turning
 * every other attribute of the item into a signed state id. A nested colour resource is followed
 * when the colour attribute points to one. createFromXml seeks to the root tag and hands off to
 * createFromXmlInner. createFromXmlInner gathers parallel colour and state-spec arrays, grows them
 * as items arrive and trims them to size at the end. A per-thread TypedValue is reused while
 * resolving resource ids.
 */
package app.colour.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import attrs.Styleable;

import com.fenvidex.coloring.R;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a {@link ColorStateList} from &lt;selector&gt; resources.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ColorStateListInflater {

    // One TypedValue per thread, created lazily on first need and reused for every later resource
    // lookup on that thread, so items parsed on different threads never share it.
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Create a ColorStateList from an XML document, given a set of {@link Resources}.
     */
    public static ColorStateList createFromXml(Resources r, XmlPullParser parser,
                                               Resources.Theme theme)
            throws IOException, XmlPullParserException {

        // Made before seeking because the AttributeSet is a live view of the parser, so once the
        // loop stops on the root tag it reports that tag's attributes.
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips text, comments and processing instructions, stopping on the first start tag or at
        // the end of the document.
        while ((type = parser.next()) != XmlPullParser.START_TAG &&
                type != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return createFromXmlInner(r, parser, attrs, theme);
    }
    /**
     * Create from inside an XML document. Called on a parser positioned at a
     * tag in an XML document, tries to create a ColorStateList from that tag.
     *
     * @throws XmlPullParserException if the current tag is not &lt;selector>
     * @return A new color state list for the current tag.
     */
    public static ColorStateList createFromXmlInner(Resources r, XmlPullParser parser,
                                                     AttributeSet attrs,
                                                     Resources.Theme theme) throws
            IOException, XmlPullParserException {

        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(
                    parser.getPositionDescription() + ": invalid color state list tag " + name);
        }

        ColorStateList colorStateList = null;

        // Items must be direct children of the selector, one level deeper than it; tags nested
        // deeper are ignored.
        final int innerDepth = parser.getDepth() + 1;
        int type;
        int depth;

        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;

        // Stops at the end of the document or at the first end tag shallower than the items, which
        // is the selector's own closing tag.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT &&
                ((depth=parser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                continue;
            }

            int[] attributeResourceId = Styleable.colorStateListItem;

            TypedArray a = (theme == null)
                    ? r.obtainAttributes(attrs, attributeResourceId)
                    : theme.obtainStyledAttributes(attrs, attributeResourceId, 0, 0);

            // Returns -1 when the colour attribute is a literal value rather than a resource
            // reference.
            int colorRes = a.getResourceId(0, -1);

            int color;
            if (colorRes != -1) {
                TypedValue value = typedValueCache.get();
                if (value == null) {
                    value = new TypedValue();
                    typedValueCache.set(value);
                }
                // Resolves reference chains so that value.type describes the final value rather
                // than an intermediate reference.
                r.getValue(colorRes, value, true);
                // if it's a color, then go with it, otherwise, try resolving it.
                if (!(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
                    // A non-colour value, such as a nested selector file, is parsed recursively
                    // and its default colour is used; any failure there falls back to the
                    // attribute's colour, or to magenta.
                    XmlResourceParser nested = r.getXml(colorRes);
                    try {
                        color = createFromXml(r, nested, theme).getDefaultColor();
                    } catch (Exception e) {
                        color = a.getColor(0, Color.MAGENTA);
                    } finally {
                        nested.close();
                    }
                } else {
                    color = a.getColor(0, Color.MAGENTA);
                }
            } else {
                color = a.getColor(0, Color.MAGENTA);
            }

            float alphaMod = 1.0F;
            // Index 1 wins over index 2 when both are set; with neither, alphaMod stays 1 and the
            // colour's alpha is kept unchanged.
            if (a.hasValue(1)) {
                alphaMod = a.getFloat(1, 1.0F);
            } else if (a.hasValue(2)) {
                alphaMod = a.getFloat(2, 1.0F);
            }

            // Recycled before the raw attributes are walked, because the TypedArray must not be
            // used after this point.
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            for (int i = 0; i < numAttrs; i++) {
                final int stateResId = attrs.getAttributeNameResource(i);
                // Each attribute other than the recognised colour and alpha ids becomes a state:
                // its resource id when its boolean value is true, the negated id when false. For
                // example, state_pressed="true" plus state_enabled="false" gives {pressed,
                // -enabled}.
                switch (stateResId) {
                    case android.R.attr.color:
                    case android.R.attr.alpha:
                    case R.attr.alpha:
                        // Recognized attribute, ignore.
                        break;
                    default:
                        // Unrecognized attribute, add to state set.
                        stateSpec[j++] = attrs.getAttributeBooleanValue(i, false)
                                ? stateResId : -stateResId;
                    }
            }
            // Cuts the array down to the j states actually stored.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // Scales the colour's own alpha: an opaque colour (255) with alpha 0.5 gives
            // round(127.5) = 128, so colorInt gets 0x80 in the top byte with RGB unchanged.
            final int alphaInt = Math.round(Color.alpha(color) * alphaMod);
            final int colorInt = alphaInt << 24 | (color & 0x00FFFFFF);

            int N = listSize + 1;
            if (N > colors.length) {
                // The arrays start at 20 slots, so growth first happens on the 21st item, doubling
                // the arrays to 40.
                int[] nc = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colors, 0, nc, 0, listSize);
                colors = nc;
            }
            colors[listSize] = colorInt;
            if (N > stateSpecs.length) {
                // Array.newInstance with the int[] component type yields a new int[][] of the
                // requested length.
                int[][] st = (int[][]) Array.newInstance(stateSpecs.getClass().getComponentType(),
                        listSize <= 4 ? 8 : listSize * 2);
                System.arraycopy(stateSpecs, 0, st, 0, listSize);
                stateSpecs = st;
            }
            stateSpecs[listSize] = stateSpec;
            listSize = N;
        }


        // Copies into exact-size arrays, so a selector without items gives an empty list. Item
        // order is kept, which means earlier items take precedence when ColorStateList matches a
        // state.
        int[] colorsTemp = new int[listSize];
        int[][] statesTemp = new int[listSize][];
        System.arraycopy(colors, 0, colorsTemp, 0, listSize);
        System.arraycopy(stateSpecs, 0, statesTemp, 0, listSize);

        colorStateList = new ColorStateList(statesTemp, colorsTemp);

        return colorStateList;
    }
}
