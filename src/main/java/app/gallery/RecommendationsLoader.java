package app.gallery;

import com.fenvidex.colouring.server.rest.data.Recommendations;

public class RecommendationsLoader extends x7.a_2<Recommendations> {
    public RecommendationsLoader(ImageCache imageCache) {
        super();
    }
}
