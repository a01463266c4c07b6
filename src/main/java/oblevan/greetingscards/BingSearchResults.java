/*
 * Holds one page of search results wrapped in the object d, plus the link to the next page. The
 * accessors read through d, so they return null or zero when d or its result array is missing
 * instead of throwing.
 */
package oblevan.greetingscards;

public class BingSearchResults {
    public ResultsContent d;

    public Result[] getResults() {
        return d == null ? null : d.results;
    }
    public String getNextUrl() {
        return d == null ? null : d.__next;
    }
    /**
     * A missing wrapper, a missing array and a zero-length array all count as empty.
     */
    public boolean isEmpty() {
        return d == null || d.results == null || d.results.length == 0;
    }
    public int size() {
        return d == null || d.results == null ? 0 : d.results.length;
    }

    public static class ResultsContent {
        public Result[] results;
        public String __next;
    }

    public static class Result {
        public Metadata __metadata;
        public String ID;
        public String Title;
        public String MediaUrl;
        public String Description;
        public String DisplayUrl;
        public String Url;
    }

    public static class Metadata {
        public String type;
        public String uri;
    }
}
