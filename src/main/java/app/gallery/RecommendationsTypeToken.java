/*
 * Supplies Gson with the Recommendations type through a TypeToken subclass.
 */
package app.gallery;

import com.google.gson.reflect.TypeToken;
import com.fenvidex.colouring.server.rest.data.Recommendations;

public class RecommendationsTypeToken extends TypeToken<Recommendations> {
    public RecommendationsTypeToken(ImageCache imageCache) {
        // The no-argument constructor reads Recommendations from this class's generic superclass.
        super();
    }
}
