package oblevan.greetingscards;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the image search service for a query off the UI thread, gathering up to the given number
 * of result pages by following each answer's __next address, and hands one BingSearchResults with
 * all of their results to the callback on the UI thread. A failed request or an answer with no
 * results comes back as a null response with an Error.
 * The service's address is the system property search.url.
 */
public class ImageSearcher extends AsyncTask<Void, Void, BingSearchResults> {
    public interface Callback {
        void onComplete(Object response, Error error);
    }

    private final String query;
    private final int pages;
    private final Callback callback;
    private Error error;

    public ImageSearcher(String query, int pages, Callback callback) {
        this.query = query;
        this.pages = pages;
        this.callback = callback;
    }

    @Override
    protected BingSearchResults doInBackground(Void... params) {
        try {
            String url = System.getProperty("search.url", "http://127.0.0.1:8080/search")
                    + "?q=" + URLEncoder.encode(query, "UTF-8");
            List<BingSearchResults.Result> results = new ArrayList<>();
            for (int i = 0; i < pages && url != null; i++) {
                BingSearchResults page;
                try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                    page = new Gson().fromJson(reader, BingSearchResults.class);
                }
                if (page.isEmpty())
                    break;
                results.addAll(Arrays.asList(page.getResults()));
                url = page.getNextUrl();
            }
            BingSearchResults all = new BingSearchResults();
            all.d = new BingSearchResults.ResultsContent();
            all.d.results = results.toArray(new BingSearchResults.Result[0]);
            if (all.isEmpty()) {
                error = new Error("no results for " + query);
                return null;
            }
            return all;
        } catch (Exception e) {
            error = new Error(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BingSearchResults results) {
        callback.onComplete(results, error);
    }
}
