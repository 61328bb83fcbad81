package app.gallery;

import com.google.gson.reflect.TypeToken;
import com.fenvidex.colouring.server.rest.data.Recommendations;

public class RecommendationsLoader extends TypeToken<Recommendations> {
    public RecommendationsLoader(ImageCache imageCache) {
        super();
    }
}
